/*
 * Shares one instance per pattern across threads, while each thread formats with its own
 * SimpleDateFormat, built lazily with the default locale.
 */
package com.yy.mobile.util.log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 线程安全、按格式缓存的日期格式化
 */
public class FastDateFormat {

    private static final ConcurrentHashMap<String, FastDateFormat> sCache = new ConcurrentHashMap<>();

    private final ThreadLocal<SimpleDateFormat> mFormat;

    private FastDateFormat(final String pattern) {
        mFormat = new ThreadLocal<SimpleDateFormat>() {
            @Override
            protected SimpleDateFormat initialValue() {
                return new SimpleDateFormat(pattern, Locale.getDefault());
            }
        };
    }

    public static FastDateFormat getInstance(String pattern) {
        FastDateFormat format = sCache.get(pattern);
        if (format == null) {
            format = new FastDateFormat(pattern);
            // putIfAbsent settles a race: when two threads build an instance for the same pattern,
            // both use whichever instance was stored first.
            FastDateFormat old = sCache.putIfAbsent(pattern, format);
            if (old != null) {
                format = old;
            }
        }
        return format;
    }

    /**
     * Millis are epoch milliseconds, shown in the default time zone in effect when this thread's
     * format was built.
     */
    public String format(long millis) {
        return mFormat.get().format(new Date(millis));
    }
}
