/*
 * Base class for upload requests that POST with no caching and deliver the response body as a
 * String. The constructors fix mMethod to 1 and use a NoCache store. They set either
 * DefaultRetryPolicy(6000, 3, 0.4f) or a retry policy supplied by the caller, and they keep the
 * parameters and an optional progress listener. Subclasses report transfer progress through
 * pushProgress, which posts each update to the main thread.
 */
package com.yy.mobile.http;

import com.yy.mobile.util.taskexecutor.YYTaskExecutor;

import java.io.UnsupportedEncodingException;

public class AbstractUploadRequest<T> extends BaseRequest<T>{
    protected ProgressListener mProgressListener;
    protected RequestParam mRequestParam;

    public AbstractUploadRequest(String url, RequestParam params, ResponseListener<T> listener, ResponseErrorListener errorListener) {
        this(url, params, listener, errorListener, null);
    }

    public AbstractUploadRequest(String url, RequestParam params, ResponseListener<T> listener, ResponseErrorListener errorListener,
                                 ProgressListener progressListener) {
        super(new NoCache(), url, listener, errorListener);
        // POST
        mMethod = 1;
        mProgressListener = progressListener;
        if (mRequestParam == null) {
            mRequestParam = new DefaultRequestParam();
        }
        // params is stored as given, so a null argument leaves mRequestParam null.
        mRequestParam = params;
        setShouldCache(false);
        setRetryPolicy(new DefaultRetryPolicy(6000, 3, 0.4f));
    }


    /**
     * Same as the five-argument constructor, but it uses the caller's retry policy instead of the
     * default one.
     */
    public AbstractUploadRequest(String url, RequestParam params, ResponseListener<T> listener, ResponseErrorListener errorListener,
                                 ProgressListener progressListener, RetryPolicy retryPolicy ) {
        super(new NoCache(), url, listener, errorListener);
        // POST
        mMethod = 1;
        mProgressListener = progressListener;
        if (mRequestParam == null) {
            mRequestParam = new DefaultRequestParam();
        }
        mRequestParam = params;
        setShouldCache(false);
        setRetryPolicy(retryPolicy);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void parseDataToResponse(ResponseData response) {
        HttpLog.v(this.getClass().getName() + " parse network response url=" + mUrl);
        String parsed;
        try {
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        mResponse = (Response<T>) Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response, mCacheController, this));
    }

    @Override
    public String getThresholdType() {
        return "UploadTraffic";
    }

    @Override
    public int getThreshold() {
        return 1;
    }

    /**
     * Each call posts a new ProgressDeliveryRunnable with a new ProgressInfo, for example (512,
     * 2048) when a quarter is done. mProgressListener is null when the four-argument constructor
     * was used.
     */
    public void pushProgress(long current, long total) {
        YYTaskExecutor.postToMainThread(new ProgressDeliveryRunnable(this, mProgressListener, new ProgressInfo(current,total)));
    }

}
