/*
 * Mutable result bean: the dir, the key and the saved file are each null until their setter is
 * called. No setter checks or links the three values.
 */
package com.yy.mobile.file.data;

import java.io.File;

/**
 * What a FilePutRequest saved, and where.
 */
public class FilePutResult {
    private String mDataDir;
    private String mDataKey;
    /**
     * Holds the File exactly as it was set; nothing here checks that it exists.
     */
    private File mSavedPath;

    public String getDataDir() {
        return mDataDir;
    }

    public void setDataDir(String dataDir) {
        mDataDir = dataDir;
    }

    public String getDataKey() {
        return mDataKey;
    }

    public void setDataKey(String dataKey) {
        mDataKey = dataKey;
    }

    public File getSavedPath() {
        return mSavedPath;
    }

    public void setSavedPath(File savedPath) {
        mSavedPath = savedPath;
    }
}
