package com.yy.mobile.file.data;

/**
 * Where a file request keeps its data: a dir under the file dir and a key naming the file.
 */
public interface FileDataParam {
    String getDataDir();

    String getDataKey();
}
