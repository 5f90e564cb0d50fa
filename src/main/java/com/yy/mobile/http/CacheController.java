package com.yy.mobile.http;

/**
 * Decides how long a response stays fresh in the cache, instead of its HTTP cache headers.
 */
public interface CacheController {
    /**
     * @return time (ms) the response stays fresh
     */
    long getMaxAge();
}
