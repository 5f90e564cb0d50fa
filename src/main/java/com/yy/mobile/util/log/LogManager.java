/*
 * Singleton that tests whether a file name is the current MLog log identifier followed by a date
 * part and .txt.
 */
package com.yy.mobile.util.log;

import java.io.File;
import java.util.regex.Pattern;

/**
 * 日志文件管理：KLog 把日志写到 logPath 下的 "标识_yyyy_MM_dd.txt"，标识为 MLog 的 logIdentifier
 */
public class LogManager {

    private static final LogManager sInstance = new LogManager();

    public static LogManager getInstance() {
        return sInstance;
    }

    /**
     * 是否为当前日志标识下的日志文件
     */
    public boolean containsPattern(File file) {
        if (file == null) {
            return false;
        }
        String identifier = MLog.getOptions().logIdentifier;
        // Quoting keeps regex characters in the identifier literal; the whole name must match, and
        // only digit counts are checked, so app_1234_56_78.txt passes.
        return Pattern.matches(Pattern.quote(identifier) + "_[0-9]{4}_[0-9]{2}_[0-9]{2}\\.txt", file.getName());
    }
}
