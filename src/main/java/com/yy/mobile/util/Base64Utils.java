/*
 * Static pass-throughs to android.util.Base64; flags are its constants such as DEFAULT or NO_WRAP,
 * and malformed input makes decode throw.
 */
package com.yy.mobile.util;

import android.util.Base64;

public class Base64Utils {

    public static String encodeToString(byte[] input, int flags) {
        return Base64.encodeToString(input, flags);
    }

    public static byte[] decode(String str, int flags) {
        return Base64.decode(str, flags);
    }

    public static byte[] decode(byte[] input, int flags) {
        return Base64.decode(input, flags);
    }
}
