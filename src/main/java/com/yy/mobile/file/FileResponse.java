/*
 * Immutable holder of a result; the private constructor leaves success as the only factory, so it
 * never carries an error.
 */
package com.yy.mobile.file;

public class FileResponse<T> {
    public final T result;

    private FileResponse(T result) {
        this.result = result;
    }

    public static <T> FileResponse<T> success(T result) {
        return new FileResponse<T>(result);
    }
}
