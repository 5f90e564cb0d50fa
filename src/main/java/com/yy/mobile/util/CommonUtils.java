/*
 * Keeps a per-thread cache of SimpleDateFormat objects keyed by pattern, so each format is built
 * once per thread and pattern.
 */
package com.yy.mobile.util;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

public class CommonUtils {

    // SimpleDateFormat 非线程安全，每个线程各自缓存
    private static final ThreadLocal<Map<String, SimpleDateFormat>> sDateFormats =
            new ThreadLocal<Map<String, SimpleDateFormat>>() {
                @Override
                protected Map<String, SimpleDateFormat> initialValue() {
                    return new HashMap<>();
                }
            };

    public static SimpleDateFormat getSimpleDateFormat(String pattern) {
        Map<String, SimpleDateFormat> formats = sDateFormats.get();
        SimpleDateFormat format = formats.get(pattern);
        // The first use of a pattern on a thread creates the format with the default locale; later
        // calls return that same instance, so it must not be handed to other threads.
        if (format == null) {
            format = new SimpleDateFormat(pattern);
            formats.put(pattern, format);
        }
        return format;
    }
}
