/*
 * Keeps the state shared by file requests and turns their outcome into listener calls. A worker
 * calls postResponse, postError or postProgress, and each of these posts a Runnable to the handler
 * of the attached FileProcessor, so listeners run on that handler's thread. Result and error
 * delivery end with finish, which passes the request to the processor's finish. compareTo lets a
 * priority queue order requests by priority, then by sequence.
 */
package com.yy.mobile.file;

import com.yy.mobile.util.log.MLog;

/**
 * Common state of a file request; results, errors and progress reach the listeners
 * through the handler of its processor, unless the request was cancelled.
 */
public abstract class BaseFileRequest<T> implements FileRequest<T> {
    protected Object mTag;
    protected FileProcessor mProcessor;
    /**
     * Set through setSequence and used by compareTo to break ties between equal priorities; the
     * lower value sorts first.
     */
    protected int mSequence;
    /**
     * volatile, so a cancel set on one thread is seen by the dispatcher thread and by the handler
     * thread, both of which check it.
     */
    protected volatile boolean mCanceled;
    protected volatile boolean mDelivered;
    /**
     * Stays NORMAL if setPriority is never called.
     */
    protected Priority mPriority = Priority.NORMAL;
    /**
     * If nothing assigns this, postResponse skips the success listener but still finishes the
     * request.
     */
    protected FileResponse<T> mResponse;
    protected FileResponseListener<T> mSuccessListener;
    protected FileResponseErrorListener mErrorListener;
    protected FileProgressListener mProgressListener;

    @Override
    public void setTag(Object tag) {
        mTag = tag;
    }

    @Override
    public Object getTag() {
        return mTag;
    }

    @Override
    public void finish(String tag) {
        // The message is built only when verbose logging is enabled, which avoids the string
        // concatenation otherwise.
        if (!MLog.isLogLevelAboveVerbose()) {
            MLog.verbose("FileRequest", "finish " + tag + " " + this);
        }
        // A request never attached to a processor has none, so finishing it only logs.
        if (mProcessor != null) {
            mProcessor.finish(this);
        }
    }

    @Override
    public void setRequestProcessor(FileProcessor processor) {
        mProcessor = processor;
    }

    @Override
    public FileProcessor getRequestProcessor() {
        return mProcessor;
    }

    @Override
    public void setSequence(int sequence) {
        mSequence = sequence;
    }

    @Override
    public int getSequence() {
        return mSequence;
    }

    @Override
    public void cancel() {
        mCanceled = true;
    }

    @Override
    public boolean isCanceled() {
        return mCanceled;
    }

    @Override
    public Priority getPriority() {
        return mPriority;
    }

    @Override
    public void setPriority(Priority priority) {
        mPriority = priority;
    }

    @Override
    public FileResponse<T> getResponse() {
        return mResponse;
    }

    @Override
    public void postResponse() {
        postResponse(null);
    }

    @Override
    public void postResponse(final Runnable runnable) {
        // A processor must be attached first, because the handler comes from it; with mProcessor
        // null, this throws NullPointerException on the calling thread.
        mProcessor.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // The cancel check runs inside the Runnable rather than before posting, so a
                // cancel made between posting and running still suppresses the callback.
                if (isCanceled()) {
                    finish("canceled-at-delivery");
                    return;
                }
                if (mSuccessListener != null && mResponse != null) {
                    mSuccessListener.onResponse(mResponse.result);
                }
                // finish runs before the extra runnable, so that runnable sees the request already
                // passed back to the processor.
                finish("done");
                if (runnable != null) {
                    runnable.run();
                }
            }
        });
    }

    @Override
    public void postError(final FileRequestException error) {
        mProcessor.getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (isCanceled()) {
                    finish("canceled-at-delivery");
                    return;
                }
                // An error with no listener is dropped, but the request is still finished below.
                if (mErrorListener != null) {
                    mErrorListener.onErrorResponse(error);
                }
                finish("error");
            }
        });
    }

    @Override
    public void postProgress(final FileProgressInfo info) {
        mProcessor.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Progress never calls finish; only a result, an error or a cancel seen at
                // delivery ends the request.
                if (!isCanceled() && mProgressListener != null) {
                    mProgressListener.onProgress(info);
                }
            }
        });
    }

    @Override
    public void markDelivered() {
        // This only records that a response was produced; the dispatcher calls it just before
        // postResponse.
        mDelivered = true;
    }

    @Override
    public boolean hasHadResponseDelivered() {
        return mDelivered;
    }

    @Override
    public FileResponseListener getSuccessListener() {
        return mSuccessListener;
    }

    @Override
    public void setSuccessListener(FileResponseListener<T> successListener) {
        mSuccessListener = successListener;
    }

    @Override
    public FileResponseErrorListener getErrorListener() {
        return mErrorListener;
    }

    @Override
    public void setErrorListener(FileResponseErrorListener errorListener) {
        mErrorListener = errorListener;
    }

    @Override
    public FileProgressListener getProgressListener() {
        return mProgressListener;
    }

    @Override
    public void setProgressListener(FileProgressListener progressListener) {
        mProgressListener = progressListener;
    }

    /**
     * Higher priority first, then the order of adding.
     */
    @Override
    public int compareTo(FileRequest<T> other) {
        // The larger ordinal sorts first. If this request has ordinal 2 and the other 1, the
        // result is 1 - 2 = -1, which puts this request ahead.
        if (getPriority() != other.getPriority()) {
            return other.getPriority().ordinal() - getPriority().ordinal();
        }
        // With equal priority, sequence 3 sorts before sequence 5, keeping the order in which
        // requests were added.
        return getSequence() - other.getSequence();
    }
}
