/*
 * Exposes one shared AtomicBoolean, initially false, which callers read or set themselves through
 * isInstalled.
 */
package com.yy.mobile.util;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 记录 SDK 是否已初始化（由初始化方置 true）
 */
public class SdkInitStatusRecorder {

    private static final AtomicBoolean sInstalled = new AtomicBoolean(false);

    public static AtomicBoolean isInstalled() {
        return sInstalled;
    }
}
