/*
 * Keeps decoded images in an in-memory LRU map keyed by string and measured in bytes. Each entry
 * costs its bitmap's allocation size from ImageUtil.getBitmapSize, and trimming or eviction drops
 * the least recently used entries first.
 */
package com.yy.mobile.image;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

import com.yy.mobile.imageloader.ImageUtil;

/**
 * 图片内存缓存(LRU)，容量为应用可用内存的1/8，按位图字节数计算
 */
public class ImageCache {

    private final LruCache<String, BitmapDrawable> mMemCache;

    public ImageCache(Context context) {
        int memoryClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        // The memory class is in megabytes, so 64 gives 64 * 1024 * 1024 / 8 = 8,388,608 bytes.
        mMemCache = new LruCache<String, BitmapDrawable>(memoryClass * 1024 * 1024 / 8) {
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                // A null bitmap sizes to 0 in getBitmapSize, so the floor of 1 still makes every
                // entry count.
                return Math.max(1, ImageUtil.getBitmapSize(value.getBitmap()));
            }
        };
    }

    public void addBitmapToCache(String key, BitmapDrawable drawable) {
        // Null drawables are skipped because LruCache.put throws on a null value.
        if (drawable == null) {
            return;
        }
        mMemCache.put(key, drawable);
    }

    public BitmapDrawable getBitmapFromMemCache(String key) {
        return mMemCache.get(key);
    }

    public void removeBitmapFromCache(String key) {
        mMemCache.remove(key);
    }

    public void cleanMemCache() {
        mMemCache.evictAll();
    }

    public void cleanHalfMemCache() {
        // size() is in bytes here, so 6 MB held trims to at most 3 MB.
        mMemCache.trimToSize(mMemCache.size() / 2);
    }
}
