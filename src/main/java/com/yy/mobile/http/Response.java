/*
 * Instances come only from success or error, because the constructor is private. isSuccess just
 * checks that the error is null, so success with a null result still counts as success.
 */
package com.yy.mobile.http;

/**
 * A parsed response for delivery: a result or an error.
 */
public class Response<T> {
    public final T result;
    public final Cache.Entry cacheEntry;
    public final RequestError error;

    private Response(T result, Cache.Entry cacheEntry, RequestError error) {
        this.result = result;
        this.cacheEntry = cacheEntry;
        this.error = error;
    }

    public static <T> Response<T> success(T result, Cache.Entry cacheEntry) {
        return new Response<T>(result, cacheEntry, null);
    }

    public static <T> Response<T> error(RequestError error) {
        return new Response<T>(null, null, error);
    }

    public boolean isSuccess() {
        return error == null;
    }
}
