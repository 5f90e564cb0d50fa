/*
 * Glide LRU memory resource cache whose constructor only forwards the size limit to
 * LruResourceCache.
 */
package com.yy.mobile.imageloader.customcache;

import com.bumptech.glide.load.engine.cache.LruResourceCache;

/**
 * ImageLoader管理的Glide资源lru缓存
 */
public class YYLruResourceCache extends LruResourceCache {

    public YYLruResourceCache(long size) {
        super(size);
    }
}
