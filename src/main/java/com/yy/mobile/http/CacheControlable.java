/*
 * Holds the CacheController that sets how long cached responses stay fresh.
 */
package com.yy.mobile.http;

public interface CacheControlable {

    void setCacheController(CacheController cacheController);

    CacheController getCacheController();
}
