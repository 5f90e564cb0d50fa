/*
 * Two null-or-zero-length checks: isEmpty takes any CharSequence, while isNullOrEmpty takes only a
 * String.
 */
package com.yy.mobile.util;

public class StringUtils {

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNullOrEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
