/*
 * Declares encode and decode as byte-array to byte-array transforms; the interface holds no key or
 * state.
 */
package com.yy.mobile.guid;

/**
 * GUID 存储时用的加解密
 */
public interface Crypto {

    byte[] encode(byte[] data);

    byte[] decode(byte[] data);
}
