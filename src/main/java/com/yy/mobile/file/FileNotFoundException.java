/*
 * FileRequestException subtype that carries only a message, so callers can catch this case on its
 * own.
 */
package com.yy.mobile.file;

public class FileNotFoundException extends FileRequestException {

    public FileNotFoundException(String message) {
        super(message);
    }
}
