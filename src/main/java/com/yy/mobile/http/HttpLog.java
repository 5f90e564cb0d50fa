/*
 * Static logging front for the HTTP code that sends everything to MLog under the tag "HttpLog".
 * The debug flag comes from BasicConfig. The verbose switch changes how v() calls are emitted.
 */
package com.yy.mobile.http;

import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.util.log.MLog;

public class HttpLog {
    private static boolean verboseLogEnable = false;
    
    public static boolean isDebug() {
        return BasicConfig.getInstance().isDebuggable();
    }
    
    /**
     * With verbose logging enabled, v() writes at debug level, gated by isLogLevelAboveDebug.
     * Otherwise it writes at verbose level only while the level is not above verbose.
     */
    public static void v(final String content, final Object... args) {
        if (verboseLogEnable) {
            if (MLog.isLogLevelAboveDebug()) {
                MLog.debug("HttpLog", content, args);
            }
        } else {
            if (!MLog.isLogLevelAboveVerbose()) {
                MLog.verbose("HttpLog", content, args);
            }
        }
    }
    
    public static void i(final String content, final Object... args) {
        MLog.info("HttpLog", content, args);
    }
    
    public static void d(final String content, final Object... args) {
        if (MLog.isLogLevelAboveDebug()) {
            MLog.debug("HttpLog", content, args);
        }
    }
    
    public static void e(final String content, final Object... args) {
        MLog.error("HttpLog", content, args);
    }
    
    public static void e(final Throwable e, final String content, final Object... args) {
        MLog.error("HttpLog", content, e, args);
    }
    
    /**
     * Formatting exceptions are swallowed, so a mismatched pattern and arguments yield an empty
     * string instead of throwing.
     */
    static String format(String format, Object... args) {
        String ret = "";
        try {
            ret = String.format(format, args);
        } catch (Exception e) {
        }
        return ret;
    }

    public static void setVerboseLogEnable(boolean enable) {
        verboseLogEnable = enable;
    }
}
