package com.yy.mobile.http.config;

import android.content.Context;

/**
 * Settings for IHttpNet.init; HttpNetImp only logs the cache dir name.
 */
public interface IHttpNetConfig {
    Context getContext();

    /**
     * @return name of the http cache dir, see DiskCache.getCacheDir
     */
    String getCacheDir();
}
