/*
 * Copies one file's bytes to another through an 8 KB buffer, creating the destination's missing
 * parent directories first.
 */
package com.yy.mobile.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class YYFileUtils {

    public static void copyFile(File src, File dst) throws IOException {
        File parent = dst.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            // Opening the output this way truncates an existing destination file.
            out = new FileOutputStream(dst);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            out.flush();
        } finally {
            // Both streams are closed even on failure; an IOException from reading or writing
            // still reaches the caller, while close errors are only logged.
            CloseUtils.safeClose(in);
            CloseUtils.safeClose(out);
        }
    }
}
