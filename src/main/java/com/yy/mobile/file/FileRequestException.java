/*
 * Checked error type of file requests; FileDispatcher wraps any other exception in it through the
 * cause constructor.
 */
package com.yy.mobile.file;

public class FileRequestException extends Exception {

    public FileRequestException(String message) {
        super(message);
    }

    public FileRequestException(Throwable cause) {
        super(cause);
    }
}
