package com.yy.mobile.file;

/**
 * Progress of a file request, posted to its FileProgressListener.
 */
public class FileProgressInfo {
}
