/*
 * Holds the mutable state of one HTTP request and turns its outcome into listener calls. mResponse
 * is set by a subclass's parseDataToResponse or by postError. postResponse then marks it delivered
 * and runs the listener call, either on the main thread or directly on the caller, as
 * mRunOnUIThread says. The timeouts come from the RetryPolicy, the cache key is the URL, and each
 * request starts with its own BaseNetwork.
 */
package com.yy.mobile.http;

import com.yy.mobile.util.taskexecutor.YYTaskExecutor;

import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.RequestBody;

/**
 * Base of the requests: holds url, method, headers, listeners, cache and retry settings, and delivers the
 * result, the error and the progress (on the main thread when asked).
 */
public abstract class BaseRequest<T> implements Request<T> {
    protected String mUrl;
    /** 0 GET, 1 POST */
    protected int mMethod = 0;
    protected Response<T> mResponse;
    protected CacheController mCacheController;
    /**
     * setNetwork can replace this; CacheCleanRequest swaps in a Network that never sends anything.
     */
    protected Network mNetwork = new BaseNetwork();
    protected ProgressListener mProgressListener;

    private final Cache mCache;
    private ResponseListener mSuccessListener;
    private ResponseErrorListener mErrorListener;
    private final Map<String, String> mHeaders = new HashMap<>();
    private final Map<String, Object> mHttpParams = new HashMap<>();
    private Object mTag;
    private String mHost;
    /**
     * getTimeoutMs, and getConnectTimeoutMs unless it is set separately, read from this policy, so
     * setRetryPolicy changes both.
     */
    private RetryPolicy mRetryPolicy = new DefaultRetryPolicy(10 * 1000, 1, 1.0f);
    /**
     * 0 means unset, and getConnectTimeoutMs then falls back to getTimeoutMs.
     */
    private int mConnectTimeoutMs;
    private Cache.Entry mCacheEntry;
    private boolean mShouldCache = true;
    private boolean mRunOnUIThread = true;
    /**
     * Records whether a caller chose explicitly, so hasSetRunOnUIThread can tell the default true
     * apart from a chosen true.
     */
    private boolean mHasSetRunOnUIThread;
    /**
     * volatile, so a cancel made on one thread is seen by the delivery Runnable on another.
     */
    private volatile boolean mCanceled;
    private boolean mResponseDelivered;

    public BaseRequest(Cache cache, String url, ResponseListener<T> successListener, ResponseErrorListener errorListener) {
        mCache = cache;
        mUrl = url;
        mSuccessListener = successListener;
        mErrorListener = errorListener;
    }

    @Override
    public void setMethod(int method) {
        mMethod = method;
    }

    @Override
    public int getMethod() {
        return mMethod;
    }

    @Override
    public void setRunOnUIThread(boolean run) {
        mRunOnUIThread = run;
        mHasSetRunOnUIThread = true;
    }

    @Override
    public boolean hasSetRunOnUIThread() {
        return mHasSetRunOnUIThread;
    }

    @Override
    public boolean isRunOnUIThread() {
        return mRunOnUIThread;
    }

    @Override
    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    @Override
    public Map<String, Object> getHttpParams() {
        return mHttpParams;
    }

    @Override
    public void setTag(Object tag) {
        mTag = tag;
    }

    @Override
    public Object getTag() {
        return mTag;
    }

    @Override
    public void setRetryPolicy(RetryPolicy retryPolicy) {
        mRetryPolicy = retryPolicy;
    }

    @Override
    public RetryPolicy getRetryPolicy() {
        return mRetryPolicy;
    }

    @Override
    public void finish(String tag) {
        HttpLog.v("finish %s url=%s", tag, mUrl);
    }

    @Override
    public String getUrl() {
        return mUrl;
    }

    @Override
    public void setUrl(String url) {
        mUrl = url;
    }

    @Override
    public String getHost() {
        // A host set through setHost wins. Otherwise the host is parsed from the URL on each call
        // without being stored, and a URL HttpUrl cannot parse gives null, as does a null URL.
        if (mHost == null && mUrl != null) {
            HttpUrl url = HttpUrl.parse(mUrl);
            return url == null ? null : url.host();
        }
        return mHost;
    }

    @Override
    public void setHost(String host) {
        mHost = host;
    }

    @Override
    public String getKey() {
        // The URL alone is the cache key, so two requests to the same URL with different bodies or
        // headers share one entry.
        return mUrl;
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
    public String getParamsEncoding() {
        return "UTF-8";
    }

    @Override
    public void setShouldCache(boolean shouldCache) {
        mShouldCache = shouldCache;
    }

    @Override
    public boolean shouldCache() {
        return mShouldCache;
    }

    @Override
    public int getTimeoutMs() {
        // Reads the policy on each call, so a timeout the policy changes between attempts applies
        // to the next send.
        return mRetryPolicy.getCurrentTimeout();
    }

    @Override
    public int getConnectTimeoutMs() {
        // For example, unset (0) with a policy timeout of 10000 gives 10000, while
        // setConnectTimeoutMs(3000) gives 3000.
        return mConnectTimeoutMs > 0 ? mConnectTimeoutMs : getTimeoutMs();
    }

    @Override
    public void setConnectTimeoutMs(int timeout) {
        mConnectTimeoutMs = timeout;
    }

    @Override
    public Response<T> getResponse() {
        return mResponse;
    }

    @Override
    public void postResponse() {
        postResponse(null);
    }

    @Override
    public void postResponse(final Runnable result) {
        // Marked before the Runnable runs, so hasHadResponseDelivered is true even if delivery is
        // then skipped because of a cancel.
        markDelivered();
        deliver(new Runnable() {
            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                // Checked when the Runnable runs, so a cancel made after posting but before the
                // main thread gets here still suppresses both listeners.
                if (isCanceled()) {
                    finish("canceled-at-delivery");
                    return;
                }
                // mResponse has to be set before posting; if it is null, this throws
                // NullPointerException inside the Runnable.
                if (mResponse.isSuccess()) {
                    if (mSuccessListener != null) {
                        mSuccessListener.onResponse(mResponse.result);
                    }
                } else if (mErrorListener != null) {
                    mErrorListener.onErrorResponse(mResponse.error);
                }
                // Unlike BaseFileRequest, the extra runnable here runs before finish.
                if (result != null) {
                    result.run();
                }
                finish("done");
            }
        });
    }

    @Override
    public void postError(RequestError error) {
        // Any parsed response is replaced, so the error travels through the same postResponse
        // path, inside mResponse.
        mResponse = Response.error(error);
        postResponse(null);
    }

    @Override
    public void postProgress(ProgressInfo info) {
        // Progress always goes to the main thread, whatever mRunOnUIThread says, and the listener
        // is read now rather than when the Runnable runs.
        YYTaskExecutor.postToMainThread(new ProgressDeliveryRunnable(this, getProgressListener(), info));
    }

    @Override
    public void postCancel(String tag) {
        finish(tag);
    }

    private void deliver(Runnable runnable) {
        if (mRunOnUIThread) {
            YYTaskExecutor.postToMainThread(runnable);
        } else {
            // With run-on-UI off, the listeners run synchronously on the thread that called
            // postResponse.
            runnable.run();
        }
    }

    @Override
    public Network getNetwork() {
        return mNetwork;
    }

    @Override
    public void setNetwork(Network network) {
        mNetwork = network;
    }

    @Override
    public Cache getCache() {
        return mCache;
    }

    @Override
    public void markDelivered() {
        mResponseDelivered = true;
    }

    @Override
    public boolean hasHadResponseDelivered() {
        return mResponseDelivered;
    }

    @Override
    public Cache.Entry getCacheEntry() {
        return mCacheEntry;
    }

    @Override
    public void setCacheEntry(Cache.Entry entry) {
        mCacheEntry = entry;
    }

    @Override
    public ResponseListener getSuccessListener() {
        return mSuccessListener;
    }

    @Override
    public ResponseErrorListener getErrorListener() {
        return mErrorListener;
    }

    @Override
    public ProgressListener getProgressListener() {
        return mProgressListener;
    }

    @Override
    public void setSuccessListener(ResponseListener responseListener) {
        mSuccessListener = responseListener;
    }

    @Override
    public void setErrorListener(ResponseErrorListener errorListener) {
        mErrorListener = errorListener;
    }

    @Override
    public void setProgressListener(ProgressListener progressListener) {
        mProgressListener = progressListener;
    }

    @Override
    public RequestBody getRequestBody() {
        // BaseNetwork passes this straight to OkHttp's post for method 1, so a POST subclass
        // overrides it.
        return null;
    }

    @Override
    public void setUseGzip(boolean useGzip) {
        // OkHttp asks for gzip and unzips by itself unless the request names its own encoding
        if (useGzip) {
            // mHeaders is a case-sensitive HashMap, so only the key spelled exactly
            // Accept-Encoding is removed.
            mHeaders.remove("Accept-Encoding");
        } else {
            mHeaders.put("Accept-Encoding", "identity");
        }
    }

    @Override
    public void setCacheController(CacheController cacheController) {
        mCacheController = cacheController;
    }

    @Override
    public CacheController getCacheController() {
        return mCacheController;
    }

    @Override
    public String getThresholdType() {
        return "NormalTraffic";
    }

    @Override
    public int getThreshold() {
        return 0;
    }
}
