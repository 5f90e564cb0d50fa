/*
 * Its max age is Long.MAX_VALUE, which parseCacheHeaders clamps to a ttl of Long.MAX_VALUE.
 */
package com.yy.mobile.http;

/**
 * 永久缓存
 */
public class CacheForeverCacheController implements CacheController {
    @Override
    public long getMaxAge() {
        return Long.MAX_VALUE;
    }
}
