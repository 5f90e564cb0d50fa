/*
 * Delivers the raw response body wrapped in BytesWrapper, with cache headers parsed by
 * HttpHeaderParser using the request's CacheController. The progress listener passed to the
 * constructor is what lets BaseNetwork post download progress.
 */
package com.yy.mobile.http;

/**
 * GET whose body is delivered as bytes.
 */
public class BytesQueryRequest extends BaseRequest<BytesQueryRequest.BytesWrapper> {

    public BytesQueryRequest(Cache cache, String url, ResponseListener<BytesWrapper> successListener,
                             ResponseErrorListener errorListener, ProgressListener progressListener) {
        super(cache, url, successListener, errorListener);
        mProgressListener = progressListener;
    }

    @Override
    public void parseDataToResponse(ResponseData response) {
        mResponse = Response.success(new BytesWrapper(response.data),
                HttpHeaderParser.parseCacheHeaders(response, mCacheController, this));
    }

    public static class BytesWrapper {
        /**
         * Holds the same array that the ResponseData carried, with no copy.
         */
        public final byte[] data;

        public BytesWrapper(byte[] data) {
            this.data = data;
        }
    }
}
