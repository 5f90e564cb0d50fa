/*
 * Immutable FileDataParam: the dir and key passed to the constructor come back unchanged, and
 * since nothing checks them, null is allowed for both.
 */
package com.yy.mobile.file.data;

public class DefaultFileDataParam implements FileDataParam {
    private final String mDataDir;
    private final String mDataKey;

    public DefaultFileDataParam(String dataDir, String dataKey) {
        mDataDir = dataDir;
        mDataKey = dataKey;
    }

    @Override
    public String getDataDir() {
        return mDataDir;
    }

    @Override
    public String getDataKey() {
        return mDataKey;
    }
}
