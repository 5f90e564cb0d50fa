/*
 * Predicate over a single request, taken by FileProcessor.cancelAll to select requests.
 */
package com.yy.mobile.file;

public interface FileRequestFilter {
    boolean apply(FileRequest<?> request);
}
