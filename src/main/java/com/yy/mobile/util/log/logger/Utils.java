/*
 * Logger helpers: null-safe string and equality checks, creating a file together with its
 * directories, and the current thread's name.
 */
package com.yy.mobile.util.log.logger;

import android.util.Log;

import java.io.File;
import java.io.IOException;

public class Utils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean equal(Object a, Object b) {
        // Two nulls count as equal.
        return a == b || (a != null && a.equals(b));
    }

    /**
     * 确保文件（及其目录）存在
     */
    public static void ensureFileExist(File file) {
        // Null or an existing path is left alone; a failed createNewFile is only logged, so
        // callers must still cope with a missing file.
        if (file == null || file.exists()) {
            return;
        }
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
            Log.e("Utils", "ensureFileExist error " + file.getAbsolutePath(), e);
        }
    }

    public static String getCurrentThreadName() {
        return Thread.currentThread().getName();
    }
}
