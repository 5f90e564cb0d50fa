/*
 * Null short-circuits before trim(), so null counts as blank without throwing.
 */
package com.yy.mobile.util.valid;

public class BlankUtil {

    /**
     * null、空串或只有空白字符
     */
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }
}
