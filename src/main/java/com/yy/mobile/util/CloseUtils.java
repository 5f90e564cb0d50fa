/*
 * Closes a Closeable without throwing: null is ignored, and any Exception from close is logged
 * through MLog and swallowed.
 */
package com.yy.mobile.util;

import com.yy.mobile.util.log.MLog;

import java.io.Closeable;

public class CloseUtils {

    public static void safeClose(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            MLog.error("CloseUtils", "safeClose", e);
        }
    }
}
