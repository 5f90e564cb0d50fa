/*
 * Posts a single string body, by default typed application/octet-stream with charset utf-8.
 * getRequestBody builds the body from the stored string, content type and charset. A non-empty
 * Content-Type header takes precedence over setContentType.
 */
package com.yy.mobile.http;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class StringPostRequest<T> extends AbstractUploadRequest {
    protected String mJsonString = "";

    protected String mContentType = "application/octet-stream";
    protected String mCharset = "utf-8";

    public StringPostRequest(String url, RequestParam param, ResponseListener successListener, ResponseErrorListener errorListener) {
        this (url, param, successListener, errorListener, null);
    }

    public StringPostRequest(String url, RequestParam param, ResponseListener successListener, ResponseErrorListener errorListener, ProgressListener progressListener) {
        super(url, param, successListener, errorListener, progressListener);
    }

    @Override
    public RequestBody getRequestBody() {
        // The header check runs each time the body is built and overwrites mContentType. The
        // charset is always appended, so "application/json" becomes
        // "application/json;charset=utf-8".
        if (getHeaders().get("Content-Type") != null && !getHeaders().get("Content-Type").toString().isEmpty()) {
            mContentType = getHeaders().get("Content-Type").toString();
        }
        return RequestBody.create(MediaType.parse(mContentType + ";charset=" + mCharset), mJsonString);
    }

    public void setString(String json) {
        mJsonString = json;
    }

    public void setContentType(String contentType) {
        mContentType = contentType;
    }

    public void setCharset(String charset) {
        mCharset = charset;
    }
}
