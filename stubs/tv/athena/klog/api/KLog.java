// Stand-in for the athena KLog SDK (not available here): the static log calls, handed to the log service.
package tv.athena.klog.api;

import tv.athena.klog.hide.LogService;

public final class KLog {

    private KLog() {
    }

    public static void v(String tag, String format, Object... args) {
        LogService.INSTANCE.log(LogService.LEVEL_VERBOSE, tag, format, null, args);
    }

    public static void d(String tag, String format, Object... args) {
        LogService.INSTANCE.log(LogService.LEVEL_DEBUG, tag, format, null, args);
    }

    public static void i(String tag, String format, Object... args) {
        LogService.INSTANCE.log(LogService.LEVEL_INFO, tag, format, null, args);
    }

    public static void w(String tag, String format, Object... args) {
        LogService.INSTANCE.log(LogService.LEVEL_WARN, tag, format, null, args);
    }

    public static void e(String tag, String format, Object... args) {
        LogService.INSTANCE.log(LogService.LEVEL_ERROR, tag, format, null, args);
    }

    public static void e(String tag, String format, Throwable error, Object... args) {
        LogService.INSTANCE.log(LogService.LEVEL_ERROR, tag, format, error, args);
    }
}
