/*
 * Wraps the KLog logging service: initialize configures the ILogService obtained from Axis with
 * level, tag, directory and size caps, and every level method forwards to KLog after turning tag
 * and message into strings. Shared state lives in volatile statics, with sOptions holding the
 * active options and sDir the directory from the last successful initialize, which getLogPath and
 * getLogOutputPaths read. Besides writing, it finds the current log file and the newest .bak
 * backup by parsing timestamps from file names, and prints filtered stack traces at debug or info
 * level.
 */
package com.yy.mobile.util.log;

import android.text.TextUtils;
import android.util.Log;

import com.teldafen.mobile.spdt.Spdt;
import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.util.CommonUtils;
import com.yy.mobile.util.FP;
import com.yy.mobile.util.log.logger.GeneralLogger;
import com.yy.mobile.util.log.logger.Utils;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collection;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tv.athena.core.axis.Axis;
import tv.athena.klog.api.ILogConfig;
import tv.athena.klog.api.ILogService;
import tv.athena.klog.api.KLog;

/**
 * 基于 KLog 的包装
 */
public class MLog {


    /**
     * Stays null until initialize succeeds; getLogOutputPaths builds a File from it.
     */
    private static volatile String sDir;
    /**
     * declare common use variables
     */
    private static volatile LogOptions sOptions = new LogOptions();
    private static volatile boolean isProcessIdle;

    /**
     * initialize stores the caller's instance itself and overwrites its logIdentifier, so the
     * caller sees that change.
     */
    public static class LogOptions {

        /**
         * Identifier for screw log
         */
        public String logIdentifier = "logs";

        /**
         * log level, default 1
         */
        public int logLevel = 1;

        /**
         * honor verbose log or not in a production environment
         */
        public boolean honorVerbose = false;

        /**
         * the backup log size limit, default 25MB;
         */
        public int backUpLogLimitInMB = 25;

        /**
         * The buffer size of current log.
         */
        public int buffSizeInBytes = 32 * 1024;

        /**
         * The log name. Used as the prefix of log file.
         */
        public String logFileName = "logs.txt";

        /**
         * used to set yylog tag
         */
        public String uniformTag;

        /**
         * used to set uniform filter while print thread stack, in case the invoker is too slow or use too many keywords
         */
        public String stackTraceFilterKeyword;
    }

    public static String getCurrentLogFile() {
        ILogService i = Axis.Companion.getService(ILogService.class);
        // Gives an empty string rather than null when the service or its file list is missing.
        if (i == null) return "";
        File[] logFileList = i.fileLogList();
        if (logFileList == null || logFileList.length <= 0) return "";
        // Walks from the end of the list and returns the first file that LogManager's pattern
        // accepts, so the highest-indexed match wins.
        for (int index = logFileList.length - 1; index >= 0; index--)
            // skip files that do not match the current log file pattern
            if (LogManager.getInstance().containsPattern(logFileList[index]))
                return logFileList[index].getAbsolutePath();
        return "";
    }

    public static boolean initialize(String logDirectory, LogOptions options) {
        if (options == null) {
            options = new LogOptions();
        }
        sOptions = options;
        // The identifier is the file name before its first dot, so logs.txt gives logs; a name
        // without a dot makes indexOf return -1 and substring throw.
        sOptions.logIdentifier = sOptions.logFileName.substring(0,
                sOptions.logFileName.indexOf("."));
        // A name starting with a dot, such as .txt, gives an empty identifier, so false is
        // returned before any configuration.
        if (Utils.isEmpty(logDirectory) || Utils.isEmpty(sOptions.logIdentifier)) {
            return false;
        }
        ILogService i = Axis.Companion.getService(ILogService.class);
        // Unlike getCurrentLogFile, the service is not null-checked here, so it must already be
        // registered.
        ILogConfig logConfig = i.config();
        if (logConfig != null) {
            // Caps are 100 * 1024 * 1024 = 104,857,600 bytes for the whole cache and 4 * 1024 *
            // 1024 = 4,194,304 bytes per file.
            logConfig.logCacheMaxSiz(100L * 1024 * 1024)
                    .singleLogMaxSize(4 * 1024 * 1024)
                    .logLevel(sOptions.logLevel)
                    .processTag(sOptions.logIdentifier)
                    .logPath(logDirectory);
            if (Spdt.of(SpdtLogInit.class).needEncryption()) {
                logConfig.publicKey("9f7af9d4f8e9210e5e9be21a56b8b4c7372612caeb494ba6abe9d58e4df816f448aa950ce3de9584d3592b8acafe2eeb8b63df9b1fd2df16eff80f08c38c0e3b");
            }
            if (Spdt.of(SpdtLogInit.class).enableLogcat()) {
                // Logcat 日志显示与否
                logConfig.logcat(BasicConfig.getInstance().isDebuggable());
            }
            // None of the settings above take effect until apply runs.
            logConfig.apply();
        }
        // Only reached on success, so a failed call leaves the previous directory in place.
        sDir = logDirectory;
        return true;
    }

    public static void notifyProcessIdle(boolean idle) {
        isProcessIdle = idle;
    }

    public static void setMainLogger(String logPath, GeneralLogger mainLogger) {
    }

    public static void verbose(Object tag, String msg, Object... args) {
        // String.valueOf lets any object, including null, be passed as tag or message; null
        // becomes the text null.
        KLog.v(String.valueOf(tag), String.valueOf(msg), args);
    }

    @Deprecated
    public static void verboseWithoutLineNumber(Object tag, String msg,
                                                Object... args) {
        KLog.v(String.valueOf(tag), String.valueOf(msg), args);
    }

    public static void debug(Object tag, String msg, Object... args) {
        KLog.d(String.valueOf(tag), String.valueOf(msg), args);
    }

    @Deprecated
    public static void debugWithoutLineNumber(Object tag, String msg,
                                              Object... args) {
        KLog.d(String.valueOf(tag), String.valueOf(msg), args);
    }

    public static void info(Object tag, String msg, Object... args) {
        KLog.i(String.valueOf(tag), String.valueOf(msg), args);
    }

    @Deprecated
    public static void infoWithoutLineNumber(Object tag, String msg,
                                             Object... args) {
        KLog.i(String.valueOf(tag), String.valueOf(msg), args);
    }

    public static void warn(Object tag, String msg, Object... args) {
        KLog.w(String.valueOf(tag), String.valueOf(msg), args);
    }

    @Deprecated
    public static void warnWithoutLineNumber(Object tag, String msg,
                                             Object... args) {
        KLog.w(String.valueOf(tag), String.valueOf(msg), args);
    }

    public static void error(Object tag, String msg, Object... args) {
        KLog.e(String.valueOf(tag), String.valueOf(msg), args);
    }

    @Deprecated
    public static void errorWithoutLineNumber(Object tag, String msg,
                                              Object... args) {
        KLog.e(String.valueOf(tag), String.valueOf(msg), args);
    }

    public static void error(Object tag, String msg, Throwable t, Object... args) {
        KLog.e(String.valueOf(tag), String.valueOf(msg), t, args);
    }

    @Deprecated
    public static void errorWithoutLineNumber(Object tag,
                                              final String msg, final Throwable e,
                                              final Object... args) {
        KLog.e(String.valueOf(tag), String.valueOf(msg), e, args);
    }

    public static void error(Object tag, final Throwable e) {
        KLog.e(String.valueOf(tag), "", e);
    }

    /**
     * flush log
     */
    public static void flush() {
        ILogService i = Axis.Companion.getService(ILogService.class);
        if (i != null)
            i.flush();
    }

    public static void close() {
    }

    public static void updateLogLevel(int newLevel) {
        if (newLevel < 1) {
            // We cannot close logs.
            return;
        }
        // In a debuggable build only levels 1 and 2 are accepted, so asking for 3 is ignored
        // there, while a release build stores 3 and applies it.
        if (BasicConfig.getInstance().isDebuggable() && newLevel > 2) {
            // for dev mode, we should not close logs
            return;
        }

        if (sOptions != null) {
            sOptions.logLevel = newLevel;
        } else {
            return;
        }

        ILogService i = Axis.Companion.getService(ILogService.class);
        ILogConfig logConfig = i.config();
        if (logConfig != null) {
            // The level is both stored in sOptions and pushed to the service, so getLogLevel and
            // the writer agree.
            logConfig.logLevel(newLevel).apply();
        }
    }

    public static int getLogLevel() {
        return sOptions != null ? sOptions.logLevel : 1;
    }

    public static boolean isLogLevelAboveDebug() {
        // Both level checks answer only whether the app is debuggable; the configured logLevel
        // plays no part.
        return BasicConfig.getInstance().isDebuggable();
    }

    public static boolean isLogLevelAboveVerbose() {
        return BasicConfig.getInstance().isDebuggable();
    }

    public static void setUniformTag(String tag) {
        // A null or empty tag leaves any earlier uniformTag as it was.
        if (tag == null || tag.length() == 0) {
            return;
        }

        // sOptions will never be null.
        sOptions.uniformTag = tag;
    }

    public static String getLogPath() {
        return sDir;
    }

    public static LogOptions getOptions() {
        return sOptions;
    }

    public static String getThreadName() {
        return Utils.getCurrentThreadName();
    }

    public static class LogOutputPaths {
        public String dir;
        public String currentLogFile;
        public String latestBackupFile;
    }

    public static LogOutputPaths getLogOutputPaths() {
        LogOutputPaths ret = new LogOutputPaths();
        if (!getLogOutputPaths(ret)) {
            MLog.error(MLog.class.getSimpleName(),
                    "failed to get log output paths.");
        }
        return ret;
    }

    public static boolean getLogOutputPaths(LogOutputPaths out) {
        out.currentLogFile = getCurrentLogFile();
        out.dir = sDir;
        // new File(null) throws, so this needs an earlier successful initialize.
        File dirFile = new File(sDir);
        File[] listedFiles = dirFile.listFiles();
        // When the directory cannot be listed, latestBackupFile stays as it was, unlike the empty
        // string used when no backup exists.
        if (listedFiles != null) {
            long maxBakTime = 0;
            String latestBackupFile = "";
            for (File tempFile : listedFiles) {
                // Non-.bak files score 0 and, because the test is strictly greater, are never
                // chosen; the newest parsed backup time wins.
                long tempTime = getLogFileBackupTime(tempFile);
                if (tempTime > maxBakTime) {
                    maxBakTime = tempTime;
                    latestBackupFile = tempFile.getAbsolutePath();
                }
            }
            out.latestBackupFile = latestBackupFile;
        }
        return true;
    }


    /**
     * 备份日志文件名中的时间格式, 如 -20150910-113631.126
     */
    private static String PATTERN_STR = "-[0-9]{8}-[0-9]{6}.[0-9]{3}";
    /**
     * The dot between seconds and milliseconds is unescaped in the regex, so it matches any single
     * character there.
     */
    private static Pattern PATTERN = Pattern.compile(PATTERN_STR);

    /**
     * 从 .bak 日志文件名中解析备份时间, 无法解析时使用文件最后修改时间
     */
    private static long getLogFileBackupTime(File file) {
        // Missing files and names not ending in .bak score 0, which getLogOutputPaths treats as
        // not a backup.
        if (null == file || !file.exists() || !isBakFile(file.getAbsolutePath())) {
            return 0;
        }
        long time = 0;
        try {
            String filename = file.getName();
            Matcher m = PATTERN.matcher(filename);
            if (m.find()) {
                String str = filename.substring(m.start(), m.end());
                // The matched text keeps its leading dash, which the format also starts with; kk
                // reads hours as 1 to 24.
                time = CommonUtils.getSimpleDateFormat("-yyyyMMdd-kkmmss.SSS").parse(str).getTime();
                Log.i("MLog", ".bak name:" + str + ", time" + time + ", str:" + str);
            } else {
                // With no timestamp in the name, the file's last-modified time is used and the
                // case is also reported through PerfLog.
                time = file.lastModified();
                PerfLog.webLog("mlog", ".bak find time format wrong, filename:" + filename + ", lastModified:" + time);
                Log.i("MLog", ".bak find time format wrong, filename:" + filename + ", lastModified:" + time);
            }

        } catch (Throwable e) {
            Log.e("MLog", "getLogFileBackupTime error" + e);
            // A parse failure also falls back to the last-modified time, so the file still
            // competes as a backup.
            time = file.lastModified();
            Log.i("MLog", ".bak lastModified:" + time);
        }
        return time;
    }

    /**
     * 是否为以 .bak 结尾的日志文件
     */
    private static boolean isBakFile(String file) {
        return file.endsWith(".bak");
    }

    private static String getThreadStacksKeyword() {
        return sOptions.stackTraceFilterKeyword;
    }

    public static void printThreadStacks() {
        // Without a uniformTag the tag is CallStack; with no filter keyword and fullStackLog
        // false, only the two separator lines are printed.
        printThreadStacks(sOptions.uniformTag == null ? "CallStack" : sOptions.uniformTag, getThreadStacksKeyword(), false, false);
    }

    public static void printThreadStacks(String tag) {
        // Prints every frame when no filter keyword is set, otherwise only frames containing it.
        printThreadStacks(tag, getThreadStacksKeyword(), Utils.isEmpty(getThreadStacksKeyword()), false);
    }

    /**
     * use MLog.model-name for tag
     *
     * @param tagModelName you can replace MLog.model-name
     */
    public static void printThreadStacks(Throwable e, String tagModelName) {
        // Uses the frames recorded in the throwable instead of the current thread's.
        printStackTraces(e.getStackTrace(), tagModelName);
    }

    public static void printThreadStacks(String tag, String keyword) {
        printThreadStacks(tag, keyword, false, false);
    }

    public static void printThreadStacks(String tag, String keyword, boolean fullStackLog, boolean isReleaseLevel) {
        // The current thread's trace also holds the frames of these MLog methods themselves.
        printStackTraces(Thread.currentThread().getStackTrace(), tag, keyword, fullStackLog, isReleaseLevel);
    }

    public static void printStackTraces(StackTraceElement[] stackTrace, String tag) {
        printStackTraces(stackTrace, tag, getThreadStacksKeyword(), Utils.isEmpty(sOptions.stackTraceFilterKeyword), false);
    }

    private static void printStackTraces(StackTraceElement[] stackTrace, String tag, String keyword,
                                         boolean fullStackLog, boolean isReleaseLevel) {
        printLog(tag, "------------------------------------", isReleaseLevel);
        for (StackTraceElement e : stackTrace) {
            String info = e.toString();
            // A frame is kept when fullStackLog is set or its text contains the keyword; with
            // keyword com.yy, a frame com.yy.A.run(A.java:10) is printed and
            // android.os.Looper.loop frames are skipped.
            if (fullStackLog || (!Utils.isEmpty(keyword) && info.indexOf(keyword) != -1)) {
                printLog(tag, info, isReleaseLevel);
            }
        }
        printLog(tag, "------------------------------------", isReleaseLevel);
    }

    private static void printLog(String tag, String info, boolean isReleaseLevel) {
        // isReleaseLevel selects info level so the lines survive stricter levels; otherwise they
        // go out at debug.
        if (isReleaseLevel) {
            info(tag, info);
        } else {
            debug(tag, info);
        }
    }

    public static String stackTraceOf(Throwable ex) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        try {
            // If printing itself throws, whatever text was written so far is still returned.
            ex.printStackTrace(pw);
        } catch (Throwable e) {
            MLog.error("stackTraceOf", "" + e);
            PerfLog.webLog("mlog", "stackTraceOf " + e.getMessage());
        }
        return sw.toString();
    }

    /**
     * 打印当前调用栈
     */
    public static String stackTrace() {
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();

        // Joins every frame of the current thread with newlines, including the frame of this
        // method.
        return TextUtils.join("\n", elements);
    }

    public static <T> int getLogCollectionSize(Collection<T> list) {
        // Returns 0 whenever FP.empty reports the collection empty, otherwise its size.
        return FP.empty(list) ? 0 : list.size();
    }

    public static <T, V> int getLogMapSize(Map<T, V> map) {
        return FP.empty(map) ? 0 : map.size();
    }

}
