package com.yy.mobile.http;

/**
 * Sees (and may change: url, headers, tag...) every request before it is sent.
 */
public interface RequestIntercepter {
    /**
     * Runs on the worker thread before the cancel check and the cache lookup.
     */
    void intercept(Request<?> request);
}
