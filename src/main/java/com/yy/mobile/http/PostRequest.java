/*
 * Builds the form body from getUrlParams in the params' own order. FormBody.Builder URL-encodes
 * each name and value, so callers pass raw strings.
 */
package com.yy.mobile.http;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.RequestBody;

/**
 * POST of the string params as a form (application/x-www-form-urlencoded).
 */
public class PostRequest<T> extends AbstractUploadRequest<T> {

    public PostRequest(String url, RequestParam params, ResponseListener<T> listener, ResponseErrorListener errorListener) {
        super(url, params, listener, errorListener);
    }

    @Override
    public RequestBody getRequestBody() {
        FormBody.Builder builder = new FormBody.Builder();
        // Without params the form is sent empty instead of failing.
        if (mRequestParam != null) {
            for (Map.Entry<String, String> entry : mRequestParam.getUrlParams().entrySet()) {
                builder.add(entry.getKey(), entry.getValue());
            }
        }
        return builder.build();
    }
}
