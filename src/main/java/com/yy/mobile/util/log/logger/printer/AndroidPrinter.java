/*
 * Formats a message, appends any stack trace, and prints the result to Logcat at a priority taken
 * from the level string's first letter.
 */
package com.yy.mobile.util.log.logger.printer;

import android.util.Log;

/**
 * 输出到 android.util.Log
 */
public class AndroidPrinter {

    /**
     * @param level 如 "V/:" "D/:" "I/:" "W/:" "E/:"
     */
    public static void log(String level, String tag, Throwable throwable, String msgWithFormat, Object... args) {
        String msg = msgWithFormat;
        // Formatting is skipped when there are no args; if String.format throws, the raw format
        // string is printed instead.
        if (msg != null && args != null && args.length > 0) {
            try {
                msg = String.format(msgWithFormat, args);
            } catch (RuntimeException e) {
                // keep the format as it is
            }
        }
        if (throwable != null) {
            msg = msg + "\n" + Log.getStackTraceString(throwable);
        }
        // A null message is printed as the text null.
        Log.println(priorityOf(level), tag, String.valueOf(msg));
    }

    private static int priorityOf(String level) {
        // Only the first character counts, so E/: gives ERROR; a null, empty or unknown level
        // falls back to INFO.
        char c = level == null || level.length() == 0 ? 'I' : level.charAt(0);
        switch (c) {
            case 'V':
                return Log.VERBOSE;
            case 'D':
                return Log.DEBUG;
            case 'W':
                return Log.WARN;
            case 'E':
                return Log.ERROR;
            default:
                return Log.INFO;
        }
    }
}
