/*
 * Clears a cache through the normal request path: the swapped-in Network calls cache.clear and
 * returns an empty 200 without sending anything, and parsing always yields a success with a null
 * result, so the success listener receives null.
 */
package com.yy.mobile.http;

import java.util.Collections;

/**
 * A request that empties the cache instead of going to the network.
 */
public class CacheCleanRequest extends BaseRequest<Object> {

    public CacheCleanRequest(final Cache cache, ResponseListener<Object> successListener, ResponseErrorListener errorListener) {
        // The URL is null, so getKey and getHost both return null.
        super(cache, null, successListener, errorListener);
        setShouldCache(false);
        mNetwork = new Network() {
            @Override
            public ResponseData performRequest(Request<?> request) {
                cache.clear();
                return new ResponseData(200, new byte[0], Collections.<String, String>emptyMap());
            }
        };
    }

    @Override
    public void parseDataToResponse(ResponseData data) {
        mResponse = Response.success(null, null);
    }
}
