/*
 * Keeps one lazily created, process-wide holder for the image disk cache and the voice cache
 * directory, both resolved by init from directory names against the application context. Callers
 * must run init before getImageCache returns a cache. getVoiceCacheDirFile creates the voice
 * directory when first needed, and logs and returns null if init never set it or creation fails.
 */
package com.yy.mobile.richtext.media;

import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.http.Cache;
import com.yy.mobile.http.DiskCache;
import com.yy.mobile.util.log.MLog;

import java.io.File;

/**
 * 图片下载缓存地址
 */
public class ImCacheSetting {

    protected static ImCacheSetting mInstance;
    protected Cache mCache;
    protected File mVoiceCacheDirFile;

    protected ImCacheSetting() {
    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized ImCacheSetting instance() {
        if (mInstance == null) {
            mInstance = new ImCacheSetting();
        }
        return mInstance;
    }


    /**
     * 图片缓存目录,语音缓存目录
     */
    public void init(String imageCacheDir, String voiceCacheDir) {

        File cacheDirFile = DiskCache.getCacheDir(BasicConfig.getInstance().getAppContext(), imageCacheDir);
        if (!MLog.isLogLevelAboveVerbose())
            MLog.verbose("ImCacheSetting", "Init Image Filter, cache = %s", cacheDirFile);

        mCache = new DiskCache(cacheDirFile, Integer.MAX_VALUE, 1.0F);

        // Each init call builds and initializes a new cache, replacing the one held before.
        mCache.initialize();

        mVoiceCacheDirFile = DiskCache.getCacheDir(BasicConfig.getInstance().getAppContext(), voiceCacheDir);
    }


    public Cache getImageCache() {
        return mCache;
    }

    public File getVoiceCacheDirFile() {

        if (mVoiceCacheDirFile == null) {
            MLog.error("ImCacheSetting", "create voice cache dir failed");
            return null;
        }
        if (!mVoiceCacheDirFile.exists()) {
            boolean result = mVoiceCacheDirFile.mkdirs();
            if (!result) {
                MLog.error("ImCacheSetting", "create voice cache dir failed");
                return null;
            }
        }
        return mVoiceCacheDirFile;
    }

}
