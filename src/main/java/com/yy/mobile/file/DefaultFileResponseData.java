/*
 * Wraps a byte array as FileResponseData; getData returns the very array passed to the
 * constructor, not a copy.
 */
package com.yy.mobile.file;

public class DefaultFileResponseData implements FileResponseData {
    private final byte[] mData;

    public DefaultFileResponseData(byte[] data) {
        mData = data;
    }

    @Override
    public byte[] getData() {
        return mData;
    }
}
