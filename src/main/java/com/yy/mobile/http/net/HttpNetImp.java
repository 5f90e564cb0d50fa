/*
 * asySend records each request in a concurrent set so that cancel(tag) can reach it while it runs.
 * When perform ends, its removal is queued to the main thread. perform checks cancellation before
 * the cache lookup and again after the network call, and turns any exception, RequestError or not,
 * into postError. Intercepters sit in a copy-on-write list, so adding one while requests run does
 * not disturb their iteration.
 */
package com.yy.mobile.http.net;

import com.yy.mobile.http.Cache;
import com.yy.mobile.http.HttpLog;
import com.yy.mobile.http.Request;
import com.yy.mobile.http.RequestError;
import com.yy.mobile.http.RequestIntercepter;
import com.yy.mobile.http.Response;
import com.yy.mobile.http.ResponseData;
import com.yy.mobile.http.config.IHttpNetConfig;
import com.yy.mobile.util.taskexecutor.YYTaskExecutor;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs each request on YYTaskExecutor: intercepters, then a fresh cache entry or the network, then parse,
 * cache and deliver.
 */
public class HttpNetImp implements IHttpNet {
    private final List<RequestIntercepter> mIntercepters = new CopyOnWriteArrayList<>();
    /**
     * A concurrent set, because asySend adds from the caller's thread, removal runs on the main
     * thread and cancel iterates it.
     */
    private final Set<Request> mRequests = ConcurrentHashMap.newKeySet();

    @Override
    public void init(IHttpNetConfig config) {
        // Only logs the cache dir name; no cache is created here.
        HttpLog.i("HttpNetImp init cacheDir=%s", config.getCacheDir());
    }

    @Override
    public void asySend(Request request) {
        asySend(request, YYTaskExecutor.TaskType.NORMAL);
    }

    @Override
    public void asySend(final Request request, YYTaskExecutor.TaskType taskType) {
        mRequests.add(request);
        YYTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    perform(request);
                } finally {
                    // behind a delivery queued for the main thread, so that cancel(tag) still finds it
                    YYTaskExecutor.postToMainThread(() -> mRequests.remove(request));
                }
            }
        }, taskType);
    }

    private void perform(Request<?> request) {
        try {
            // Intercepters run before the cancel check, so one of them can cancel the request
            // before anything is sent.
            for (RequestIntercepter intercepter : mIntercepters) {
                intercepter.intercept(request);
            }
            if (request.isCanceled()) {
                request.postCancel("canceled-before-start");
                return;
            }
            Cache cache = request.getCache();
            if (request.shouldCache() && cache != null) {
                Cache.Entry entry = cache.get(request.getKey());
                // A stale or missing entry falls through to the network; a fresh one is parsed as
                // a 200 response with its stored headers.
                if (entry != null && !entry.isExpired()) {
                    HttpLog.v("cache hit url=%s", request.getUrl());
                    request.setCacheEntry(entry);
                    request.parseDataToResponse(new ResponseData(200, entry.data, entry.responseHeaders));
                    request.postResponse();
                    return;
                }
            }
            ResponseData data = request.getNetwork().performRequest(request);
            // A request cancelled while the network call ran is neither parsed nor cached.
            if (request.isCanceled()) {
                request.postCancel("canceled-after-network");
                return;
            }
            request.parseDataToResponse(data);
            Response<?> response = request.getResponse();
            // Only entries still fresh right after parsing are stored; a null entry means caching
            // was refused.
            if (request.shouldCache() && cache != null && response.cacheEntry != null && !response.cacheEntry.isExpired()) {
                cache.put(request.getKey(), response.cacheEntry);
            }
            request.postResponse();
        } catch (RequestError e) {
            HttpLog.e(e, "request error url=%s", request.getUrl());
            request.postError(e);
        } catch (Exception e) {
            HttpLog.e(e, "request failed url=%s", request.getUrl());
            request.postError(new RequestError(e));
        }
    }

    @Override
    public void addRequestIntercepter(RequestIntercepter intercepter) {
        mIntercepters.add(intercepter);
    }

    @Override
    public void cancel(Object tag) {
        // Only requests sent through asySend and not yet removed can match, and a null tag cancels
        // nothing.
        for (Request request : mRequests) {
            if (tag != null && tag.equals(request.getTag())) {
                request.cancel();
            }
        }
    }
}
