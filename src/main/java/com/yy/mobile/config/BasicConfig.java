/*
 * Holds process-wide settings in one eagerly created instance: the app Context and a debug flag
 * behind plain accessors, plus the public phoneType field, with no synchronization on any of them.
 */
package com.yy.mobile.config;

import android.content.Context;
import android.os.Environment;

/**
 * 应用的基本配置：全局 Context、调试开关、机型等
 */
public class BasicConfig {

    private static final BasicConfig sInstance = new BasicConfig();

    private Context mContext;

    private boolean mIsDebuggable;

    /**
     * 机型档次，0 为低端机
     */
    public int phoneType;

    private BasicConfig() {
    }

    public static BasicConfig getInstance() {
        return sInstance;
    }

    public Context getAppContext() {
        return mContext;
    }

    /**
     * Until this is called, getAppContext returns null.
     */
    public void setAppContext(Context context) {
        mContext = context;
    }

    public boolean isDebuggable() {
        return mIsDebuggable;
    }

    public void setDebuggable(boolean debuggable) {
        mIsDebuggable = debuggable;
    }

    /**
     * True only when the storage state string equals MEDIA_MOUNTED, so a read-only mount gives
     * false.
     */
    public boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
