/*
 * Decodes the body with the Content-Type charset and falls back to the platform default when that
 * charset name is unsupported.
 */
package com.yy.mobile.http;

import java.io.UnsupportedEncodingException;

/**
 * GET whose body is delivered as a String.
 */
public class StringQueryRequest<T> extends BaseRequest<T> {

    public StringQueryRequest(Cache cache, String url, ResponseListener<T> successListener, ResponseErrorListener errorListener) {
        super(cache, url, successListener, errorListener);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void parseDataToResponse(ResponseData response) {
        String parsed;
        try {
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        // The entry is null when caching is off or the headers forbid it, and HttpNetImp then
        // stores nothing.
        mResponse = (Response<T>) Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response, mCacheController, this));
    }
}
