/*
 * Process-wide singleton that turns URLs, parameters and listeners into request objects and hands
 * each one to a single IHttpNet for asynchronous sending. Call init with a config first: it
 * creates the disk cache once and configures the network layer. Query requests get their own
 * parameters and any global parameters from the installed appender appended to the URL. POST,
 * multipart, JSON and download requests carry their parameters inside the request instead. get and
 * post wrap a request in an RxJava Single that sends on subscription and maps the raw result
 * through a parser, while the submit methods take listeners directly.
 */
package com.yy.mobile.http;

import android.support.annotation.NonNull;

import com.yy.mobile.http.config.IHttpNetConfig;
import com.yy.mobile.http.net.HttpNetImp;
import com.yy.mobile.http.net.IHttpNet;
import com.yy.mobile.util.taskexecutor.YYTaskExecutor;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.functions.Function;

public class RequestManager {
    /**
     * Created lazily under the class lock by instance(); never reset.
     */
    private static RequestManager sInstance;
    /**
     * Set by init and cleared by deInit, but only isInit reads it, so sending does not depend on
     * it.
     */
    private boolean mInit = false;
    /**
     * Null until init runs, and passed as null to query, clean and shrink requests built before
     * then.
     */
    public Cache mCache;
    private IHttpNet mHttpNet = new HttpNetImp();
    /**
     * Read each time a query URL is built; null means no global parameters are appended.
     */
    public GlobalRequestParameterAppender mGlobalRequestParameterAppender;
    /**
     * Default thread choice for delivering results, applied only to requests that never chose one
     * themselves.
     */
    private boolean mRunOnUI = true;

    private RequestManager() {

    }

    /**
     * Synchronized so two threads racing on first use cannot create two instances.
     */
    public synchronized static RequestManager instance() {
        if (sInstance == null) {
            sInstance = new RequestManager();
        }
        return sInstance;
    }

    /**
     * The cache is built only on the first call because of the null check, but the network layer
     * is re-initialised on every call. A second init with a different cache directory therefore
     * changes the network config yet keeps the first cache. The cache receives 5242880L (5 × 1024
     * × 1024) and 0.2f.
     */
    public synchronized void init(IHttpNetConfig config) {
        if (mCache == null) {
            mCache = new DiskCache(DiskCache.getCacheDir(config.getContext(), config.getCacheDir()), 5242880L, 0.2f);
            // initialize runs right after construction, before any request can use the cache.
            mCache.initialize();
        }
        mHttpNet.init(config);
        mInit = true;
    }

    /**
     * A null interceptor is silently ignored rather than passed on.
     */
    public void addRequestIntercepter(RequestIntercepter interceptor) {
        if (interceptor != null) {
            mHttpNet.addRequestIntercepter(interceptor);
        }
    }

    public void cancel(Object tag) {
        mHttpNet.cancel(tag);
    }

    /**
     * Only clears the flag; the cache and network layer stay set up, and a later init reuses the
     * existing cache.
     */
    public synchronized void deInit() {
        mInit = false;
    }

    public Cache getCache() {
        return mCache;
    }

    /**
     * Lazy: nothing is sent until the Single is subscribed, and each subscription builds and sends
     * a fresh request. A RequestError reaches the subscriber as an error. An exception thrown by
     * parser.parse inside map also ends the Single with an error.
     */
    public <T, R> Single<R> get(final String url, final RequestParam param, final ResponseParser<T, R> parser) {
        return Single.<T>create(new SingleOnSubscribe<T>() {

            @Override
            public void subscribe(@NonNull final SingleEmitter<T> e) throws Exception {
                // The URL, global parameters included, is built at subscription time, so an
                // appender installed after get returns still takes effect.
                String newUrl = getUrlWithQueryString(url, param, mGlobalRequestParameterAppender == null ? null : mGlobalRequestParameterAppender.getGlobalAppendRequestParam());
                StringQueryRequest<T> req = new StringQueryRequest<T>(mCache, newUrl, new ResponseListener<T>() {
                    @Override
                    public void onResponse(T response) {
                        e.onSuccess(response);
                    }
                }, new ResponseErrorListener() {
                    @Override
                    public void onErrorResponse(RequestError error) {
                        e.onError(error);
                    }
                });
                // The controller is copied only when the param supplies one; otherwise the request
                // keeps its own default.
                if (param != null && param.getCacheController() != null) {
                    req.setCacheController(param.getCacheController());
                }
                // Goes through submitRequest so the shared run-on-UI default applies.
                submitRequest(req);
            }
        }).map(new Function<T, R>() {
            @Override
            public R apply(@NonNull T s) throws Exception {
                return parser.parse(s);
            }
        });
    }

    /**
     * Unlike get, the param goes into the request rather than the URL, no global parameters are
     * added, and no cache controller is copied.
     */
    public <T, R> Single<R> post(final String url, final RequestParam param, final ResponseParser<T, R> parser) {
        return Single.<T>create(new SingleOnSubscribe<T>() {

            @Override
            public void subscribe(@NonNull final SingleEmitter<T> e) throws Exception {
                PostRequest<T> req = new PostRequest<T>(url, param, new ResponseListener<T>() {
                    @Override
                    public void onResponse(T response) {
                        e.onSuccess(response);
                    }
                }, new ResponseErrorListener() {
                    @Override
                    public void onErrorResponse(RequestError error) {
                        e.onError(error);
                    }
                });
                submitRequest(req);
            }
        }).map(new Function<T, R>() {
            @Override
            public R apply(@NonNull T s) throws Exception {
                return parser.parse(s);
            }
        });
    }

    /**
     * Overloads default highPriority to false and runOnUI to the shared mRunOnUI.
     */
    public void submitStringQueryRequest(String url, RequestParam param, ResponseListener<String> successListener,
                                         ResponseErrorListener errorListener) {
        submitStringQueryRequest(url, param, false, successListener, errorListener, mRunOnUI);
    }

    public void submitStringQueryRequest(String url, RequestParam param, ResponseListener<String> successListener,
                                         ResponseErrorListener errorListener, boolean runOnUI) {
        submitStringQueryRequest(url, param, false, successListener, errorListener, runOnUI);
    }

    public void submitStringQueryRequest(String url, RequestParam param, boolean highPriority, ResponseListener<String> successListener,
                                         ResponseErrorListener errorListener) {
        submitStringQueryRequest(url, param, highPriority, successListener, errorListener, mRunOnUI);
    }

    /**
     * A null url, success listener or error listener makes the call return silently, and neither
     * listener fires. A null param is tolerated, because the URL helper skips null entries.
     */
    public void submitStringQueryRequest(@NonNull String url, @NonNull RequestParam param, boolean highPriority,
                                         @NonNull ResponseListener<String> successListener, @NonNull ResponseErrorListener errorListener, boolean runOnUI) {
        if (null == url || null == successListener) {
            return;
        }
        if (null == errorListener) {
            return;
        }
        // Example: url "/a", param string "y=2", global string "z=3" gives "/a?y=2", then
        // "/a?y=2&z=3".
        url = getUrlWithQueryString(url, param, mGlobalRequestParameterAppender == null ? null : mGlobalRequestParameterAppender.getGlobalAppendRequestParam());
        StringQueryRequest request = new StringQueryRequest(mCache, url, successListener,
                errorListener);
        // runOnUI is always set explicitly here, and the request goes straight to mHttpNet,
        // bypassing submitRequest.
        request.setRunOnUIThread(runOnUI);
        mHttpNet.asySend(request);
    }

    /**
     * Looks for "?" anywhere in the URL to choose between starting a query and extending one. A
     * null or empty param string leaves the URL unchanged.
     */
    public static String getUrlWithQueryString(final String url, final RequestParam params) {
        String newUrl = url;
        if (params != null) {
            String paramString = params.getParamString();
            if (paramString != null && paramString.length() > 0) {
                if (url.indexOf("?") == -1)
                    newUrl = newUrl + "?" + paramString;
                else
                    newUrl = newUrl + "&" + paramString;
            }
        }

        return newUrl;
    }

    /**
     * Applies each param left to right through the two-argument overload. A null array or null
     * entries leave the URL untouched. A call with exactly one RequestParam binds to the
     * non-varargs overload above.
     */
    public static String getUrlWithQueryString(final String url, final RequestParam... params) {
        String newUrl = url;
        if (null != params && params.length > 0) {
            for (RequestParam requestParam : params) {
                newUrl = getUrlWithQueryString(newUrl, requestParam);
            }
        }

        return newUrl;
    }

    /**
     * Any null among url, param or the two listeners drops the request silently. progressListener
     * may be null, as the shorter overloads pass null. No global parameters are added.
     */
    public void submitMultipartPostRequest(@NonNull String url, @NonNull RequestParam param,
                                           @NonNull ResponseListener<String> successListener, @NonNull ResponseErrorListener errorListener, ProgressListener progressListener, boolean runOnUI) {
        if (null == url)
            return;
        if (null == param)
            return;
        if (null == successListener)
            return;
        if (null == errorListener)
            return;
        MultipartPostRequest multipartPostRequest = new MultipartPostRequest(url, param,
                successListener, errorListener, progressListener);
        multipartPostRequest.setRunOnUIThread(runOnUI);
        mHttpNet.asySend(multipartPostRequest);
    }

    public void submitMultipartPostRequest(String url, RequestParam param, ResponseListener<String> successListener,
                                           ResponseErrorListener errorListener, ProgressListener progressListener) {
        submitMultipartPostRequest(url, param, successListener, errorListener, progressListener, mRunOnUI);
    }

    public void submitMultipartPostRequest(String url, RequestParam param, ResponseListener<String> successListener,
                                           ResponseErrorListener errorListener) {
        submitMultipartPostRequest(url, param, successListener, errorListener, null, mRunOnUI);
    }

    public void submitMultipartPostRequest(String url, RequestParam param, ResponseListener<String> successListener,
                                           ResponseErrorListener errorListener, boolean runOnUI) {
        submitMultipartPostRequest(url, param, successListener, errorListener, null, runOnUI);
    }

    /**
     * Same null checks as the multipart path, but runOnUI is never set and submitRequest is
     * bypassed, so mRunOnUI is not applied.
     */
    public void submitCrashReportRequest(@NonNull String url, @NonNull RequestParam param,
                                         @NonNull ResponseListener<String> successListener, @NonNull ResponseErrorListener errorListener, boolean onStartSubmit) {
        if (null == url)
            return;
        if (null == param)
            return;
        if (null == successListener)
            return;
        if (null == errorListener)
            return;
        MultipartPostRequest multipartPostRequest = new MultipartPostRequest(url, param,
                successListener, errorListener);
        mHttpNet.asySend(multipartPostRequest);
    }


    /**
     * Defaults useContinueDownload to false and runOnUI to mRunOnUI.
     */
    public void submitDownloadRequest(String url, String downloadFilePath,
                                      ResponseListener<String> successListener, ResponseErrorListener errorListener,
                                      ProgressListener progressListener) {
        submitDownloadRequest(url, downloadFilePath, successListener, errorListener, progressListener, false);
    }

    public void submitDownloadGiftRequest(String url, String downloadFilePath,
                                          ResponseListener<String> successListener, ResponseErrorListener errorListener,
                                          ProgressListener progressListener) {
        submitDownloadGiftRequest(url, downloadFilePath, successListener, errorListener, progressListener, false, mRunOnUI);
    }

    public void submitDownloadRequest(String url, String downloadFilePath,
                                      ResponseListener<String> successListener, ResponseErrorListener errorListener,
                                      ProgressListener progressListener, boolean useContinueDownload) {
        submitDownloadRequest(url, downloadFilePath, successListener, errorListener, progressListener, useContinueDownload, mRunOnUI);
    }

    /**
     * Unlike multipart, progressListener is required here: a null one drops the request silently,
     * as do the other null checks.
     */
    public void submitDownloadRequest(@NonNull String url, @NonNull String downloadFilePath,
                                      @NonNull ResponseListener<String> successListener, @NonNull ResponseErrorListener errorListener,
                                      @NonNull ProgressListener progressListener, boolean useContinueDownload, boolean runOnUI) {
        if (null == url)
            return;
        if (null == downloadFilePath)
            return;
        if (null == successListener)
            return;
        if (null == errorListener)
            return;
        if (null == progressListener)
            return;
        DownloadRequest downloadRequest = new DownloadRequest(url, downloadFilePath,
                successListener, errorListener, progressListener, useContinueDownload);
        downloadRequest.setRunOnUIThread(runOnUI);
        // Sent with task type IO instead of the default used by asySend(request).
        mHttpNet.asySend(downloadRequest, YYTaskExecutor.TaskType.IO);
    }

    /**
     * Identical to submitDownloadRequest except that asySend receives task type GIFT.
     */
    public void submitDownloadGiftRequest(@NonNull String url, @NonNull String downloadFilePath,
                                          @NonNull ResponseListener<String> successListener, @NonNull ResponseErrorListener errorListener,
                                          @NonNull ProgressListener progressListener, boolean useContinueDownload, boolean runOnUI) {
        if (null == url)
            return;
        if (null == downloadFilePath)
            return;
        if (null == successListener)
            return;
        if (null == errorListener)
            return;
        if (null == progressListener)
            return;
        DownloadRequest downloadRequest = new DownloadRequest(url, downloadFilePath,
                successListener, errorListener, progressListener, useContinueDownload);
        downloadRequest.setRunOnUIThread(runOnUI);
        mHttpNet.asySend(downloadRequest, YYTaskExecutor.TaskType.GIFT);
    }

    /**
     * Built with mCache as it stands, which is null before init.
     */
    public void submitCacheCleanRequest(ResponseListener<Object> successListener,
                                        ResponseErrorListener errorListener) {
        CacheCleanRequest cacheCleanRequest = new CacheCleanRequest(mCache, successListener,
                errorListener);
        mHttpNet.asySend(cacheCleanRequest);
    }

    public void submitCacheShrinkRequest(ResponseListener<Object> successListener,
                                         ResponseErrorListener errorListener) {
        CacheShrinkRequest cacheShrinkRequest = new CacheShrinkRequest(mCache, successListener,
                errorListener);
        mHttpNet.asySend(cacheShrinkRequest);
    }


    /**
     * url, param and both listeners are required, and a null one drops the request silently. The
     * contentType set here is overridden whenever the request carries a non-empty Content-Type
     * header.
     */
    public void submitStringPostJsonRequest(@NonNull String url, String toJson, String contentType, @NonNull RequestParam param,
                                            @NonNull ResponseListener<String> successListener, @NonNull ResponseErrorListener errorListener, boolean runOnUI) {
        if (null == url)
            return;
        if (null == param)
            return;
        if (null == successListener)
            return;
        if (null == errorListener)
            return;
        StringPostRequest stringPostRequest = new StringPostRequest(url, param,
                successListener, errorListener);
        stringPostRequest.setRunOnUIThread(runOnUI);
        stringPostRequest.setContentType(contentType);
        stringPostRequest.setString(toJson);
        mHttpNet.asySend(stringPostRequest);
    }

    /**
     * These overloads default contentType to "application/json" and runOnUI to mRunOnUI.
     */
    public void submitStringPostJsonRequest(@NonNull String url, String toJson, @NonNull RequestParam param,
                                            @NonNull ResponseListener<String> successListener, @NonNull ResponseErrorListener errorListener) {
        submitStringPostJsonRequest(url, toJson, "application/json", param, successListener, errorListener, mRunOnUI);
    }

    public void submitStringPostJsonRequest(@NonNull String url, String toJson, @NonNull RequestParam param,
                                            @NonNull ResponseListener<String> successListener, @NonNull ResponseErrorListener errorListener, boolean runOnUI) {
        submitStringPostJsonRequest(url, toJson, "application/json", param, successListener, errorListener, runOnUI);
    }

    public void submitStringPostJsonRequest(@NonNull String url, @NonNull String toJson, String contentType, RequestParam param,
                                            @NonNull ResponseListener<String> successListener, @NonNull ResponseErrorListener errorListener) {
        submitStringPostJsonRequest(url, toJson, contentType, param, successListener, errorListener, mRunOnUI);
    }

    /**
     * Fills in mRunOnUI only when the caller has not already chosen, then sends on the default
     * task type.
     */
    public void submitRequest(Request req) {
        if (!req.hasSetRunOnUIThread()) {
            req.setRunOnUIThread(mRunOnUI);
        }
        mHttpNet.asySend(req);
    }

    public void setGlobalRequestParameterAppender(GlobalRequestParameterAppender appender) {
        mGlobalRequestParameterAppender = appender;
    }

    /**
     * The returned param is appended after the request's own params on every query submission; a
     * null return appends nothing.
     */
    public static interface GlobalRequestParameterAppender {
        RequestParam getGlobalAppendRequestParam();
    }

    public boolean isInit() {
        return mInit;
    }

    /**
     * Affects only requests submitted afterwards; requests already sent keep the value they were
     * given.
     */
    public void setRunOnUI(boolean flag) {
        mRunOnUI = flag;
    }
}
