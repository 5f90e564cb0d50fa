/*
 * Hashes a string with MD5 twice, each round over UTF-8 bytes, and renders the result as lowercase
 * hex through SHAUtils.toHex.
 */
package com.yy.mobile.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {

    /**
     * 两次 MD5（十六进制小写），null 与空串原样返回
     */
    public static String getDoubleMD5String(String str) {
        if (str == null || str.isEmpty()) {
            return str;
        }
        // The second round hashes the 32-character hex text of the first digest, not its raw
        // bytes.
        return getMD5String(getMD5String(str));
    }

    private static String getMD5String(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            return SHAUtils.toHex(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
