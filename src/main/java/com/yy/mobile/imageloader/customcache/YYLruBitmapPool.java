/*
 * Glide LRU bitmap pool that adds no behavior and passes its byte limit straight to LruBitmapPool.
 */
package com.yy.mobile.imageloader.customcache;

import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;

/**
 * ImageLoader管理的Glide位图池
 */
public class YYLruBitmapPool extends LruBitmapPool {

    public YYLruBitmapPool(long maxSize) {
        super(maxSize);
    }
}
