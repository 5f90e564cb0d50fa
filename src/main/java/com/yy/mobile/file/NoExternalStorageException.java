/*
 * FileRequestException with a fixed message, used when external storage is unavailable.
 */
package com.yy.mobile.file;

public class NoExternalStorageException extends FileRequestException {

    public NoExternalStorageException() {
        super("External storage is not available");
    }
}
