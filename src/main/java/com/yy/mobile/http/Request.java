/*
 * Defines the contract for a request object that moves through the HTTP stack. It carries the URL,
 * headers, parameters, body, cache entry and retry policy. It also carries the network that
 * executes it and the listeners that receive success, error, progress and cancel callbacks. The
 * shown subclasses set the network, caching flag and retry policy in their constructors and supply
 * their own body.
 */
package com.yy.mobile.http;

import java.util.Map;

import okhttp3.RequestBody;

/**
 * An HTTP request.
 *
 */
public interface Request<T> extends CacheControlable, Thresholdable {
    public interface Method {
    }

    void setMethod(int method);

    int getMethod();

    /**
     * 需要跑在UI线程上利用此接口
     */
    void setRunOnUIThread(boolean run);

    /**
     * 是否是设置跑在UI线程上的结果
     */
    boolean hasSetRunOnUIThread();

    /**
     * 是否在UI线程上运行
     */
    boolean isRunOnUIThread();

    /**
     * FileUploadRequest reads "Content-Type" from this map to override its body media type.
     */
    Map<String, String> getHeaders();

    Map<String, Object> getHttpParams();

    void setTag(Object tag);

    Object getTag();

    void setRetryPolicy(RetryPolicy retryPolicy);

    void finish(String tag);

    String getUrl();

    String getHost();

    void setHost(String host);

    void setUrl(String url);

    String getKey();

    void cancel();

    boolean isCanceled();

    @Deprecated
    String getParamsEncoding();

    void setShouldCache(boolean shouldCache);

    boolean shouldCache();

    int getTimeoutMs();

    int getConnectTimeoutMs();

    void setConnectTimeoutMs(int timeout);

    RetryPolicy getRetryPolicy();

    Response<T> getResponse();

    /**
     * Turns the raw response data into the value that getResponse returns and postResponse
     * delivers.
     */
    void parseDataToResponse(ResponseData data);

    void postResponse();

    void postResponse(Runnable result);

    void postError(RequestError error);

    void postProgress(ProgressInfo info);

    void postCancel(String tag);

    Network getNetwork();

    void setNetwork(Network network);

    Cache getCache();

    /**
     * Marks delivery so that hasHadResponseDelivered can report whether a response already reached
     * the listeners.
     */
    void markDelivered();

    boolean hasHadResponseDelivered();

    Cache.Entry getCacheEntry();

    void setCacheEntry(Cache.Entry entry);

    ResponseListener getSuccessListener();

    ResponseErrorListener getErrorListener();

    ProgressListener getProgressListener();

    void setSuccessListener(ResponseListener responseListener);

    void setErrorListener(ResponseErrorListener errorListener);

    void setProgressListener(ProgressListener progressListener);

    /**
     * The shown upload implementation returns null when the body cannot be built.
     */
    RequestBody getRequestBody();

    void setUseGzip(boolean useGzip);
}
