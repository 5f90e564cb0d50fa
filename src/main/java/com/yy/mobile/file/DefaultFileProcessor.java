/*
 * Queues file requests for a fixed number of FileDispatcher workers that share one
 * PriorityBlockingQueue. add binds a request to this processor, records it in mCurrentRequests,
 * stamps it with an increasing sequence number and enqueues it. finish removes the request from
 * that set, and cancelAll walks the set under its lock to cancel matching requests. start creates
 * the dispatchers and hands each one the shared queue and this processor, but first calls stop so
 * dispatchers from an earlier start are quit. The handler and byte pool are exposed to requests
 * through the getters.
 */
package com.yy.mobile.file;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.ArrayMap;

import com.yy.mobile.http.ByteArrayPool;
import com.yy.mobile.util.SafeDispatchHandler;
import com.yy.mobile.util.log.MLog;

import java.util.HashSet;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Default processor for performing file requests.
 */
public class DefaultFileProcessor implements FileProcessor {
    protected final String mName;
    protected final Context mContext;
    protected final Map<String, Queue<FileRequest>> mWaitingRequests =
            new ArrayMap<String, Queue<FileRequest>>(3);

    /**
     * Holds requests that were added and not yet finished; every access locks on the set itself.
     */
    protected final Set<FileRequest> mCurrentRequests = new HashSet<FileRequest>(3);
    /**
     * Shared by every dispatcher; its ordering comes from FileRequest.compareTo.
     */
    protected final PriorityBlockingQueue<FileRequest> mRequestQueue = new PriorityBlockingQueue<>(5);

    protected final ByteArrayPool mPool;
    protected FileDispatcher[] mFileDispatchers;

    protected AtomicInteger mSequenceGenerator = new AtomicInteger();

    protected static int DEFAULT_POOL_SIZE = 4096;
    protected Handler mHandler;

    /**
     * @param handler 用户自定义handler
     */
    public DefaultFileProcessor(int threadPoolSize, Handler handler, String name, Context context) {
        // Array length is fixed by threadPoolSize and slots stay null until start; a size of 0
        // gives no dispatchers, and a negative size throws NegativeArraySizeException.
        mFileDispatchers = new FileDispatcher[threadPoolSize];
        mHandler = handler;
        mPool = new ByteArrayPool(DEFAULT_POOL_SIZE);
        mName = name;
        mContext = context;
    }

    public DefaultFileProcessor(int threadPoolSize, String name, Context context) {
        this(threadPoolSize, new SafeDispatchHandler(Looper.getMainLooper()), name, context);
    }

    /**
     * Starts the dispatchers in this queue.
     */
    public void start() {
        // Quits dispatchers from an earlier start before their slots are overwritten, so a restart
        // leaves no old ones running.
        stop();

        for (int i = 0; i < mFileDispatchers.length; i++) {
            FileDispatcher networkDispatcher = new FileDispatcher(mRequestQueue, mName, this);
            mFileDispatchers[i] = networkDispatcher;
            networkDispatcher.start();
        }

    }

    public void stop() {
        for (int i = 0; i < mFileDispatchers.length; i++) {
            if (mFileDispatchers[i] != null) {
                mFileDispatchers[i].quit();
            }
        }
    }

    public int getSequenceNumber() {
        // The first value is 1, and each later call returns one more.
        return mSequenceGenerator.incrementAndGet();
    }


    ///////////////////////////////////////
    // setter and getter ,etc
    ///////////////////////////////////////

    @Override
    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    @Override
    public Handler getHandler() {
        return mHandler;
    }

    @Override
    public ByteArrayPool getByteArrayPool() {
        return mPool;
    }

    ///////////////////////////////////////
    // FileProcessor
    ///////////////////////////////////////

    @Override
    public void cancelAll(FileRequestFilter filter) {
        if (filter == null) return;
        // Holding the lock keeps add and finish from changing the set mid-iteration, which would
        // make the HashSet iterator throw ConcurrentModificationException.
        synchronized (mCurrentRequests) {
            for (FileRequest<?> request : mCurrentRequests) {
                if (filter.apply(request)) {
                    request.cancel();
                }
            }
        }
    }

    @Override
    public void cancelAll(final Object tag) {
        if (tag == null) return;
        cancelAll(new FileRequestFilter() {
            @Override
            public boolean apply(FileRequest<?> request) {
                // Identity comparison, so only the same tag object matches, not an equal one.
                return request.getTag() == tag;
            }
        });
    }

    @Override
    public FileRequest add(FileRequest request) {
        if(request == null){
            // A null request is returned as is and nothing is queued.
            return request;
        }
        // Tag the request as belonging to this queue and add it to the set of current requests.
        request.setRequestProcessor(this);
        synchronized (mCurrentRequests) {
            mCurrentRequests.add(request);
        }

        // Process requests in the order they are added.
        request.setSequence(getSequenceNumber());
        if (!MLog.isLogLevelAboveVerbose()) {
            MLog.verbose(FileRequest.class.getSimpleName(), "Add to queue");
        }

        // Queued last, after the processor and sequence are set, so a dispatcher never takes a
        // request without them.
        mRequestQueue.add(request);
        return request;
    }

    @Override
    public void finish(FileRequest request) {
        if (!MLog.isLogLevelAboveVerbose()) {
            MLog.verbose(FileRequest.class.getSimpleName(), "finish");
        }
        if (request == null) {
            return;
        }
        // Remove from the set of requests currently being processed.
        synchronized (mCurrentRequests) {
            // After removal, cancelAll no longer reaches the request.
            mCurrentRequests.remove(request);
        }
    }

    @Override
    public Context getContext() {
        return mContext;
    }

}
