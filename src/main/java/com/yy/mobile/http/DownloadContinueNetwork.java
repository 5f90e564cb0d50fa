package com.yy.mobile.http;

import java.io.File;

/**
 * A download that continues an existing partial file with a Range request.
 */
public class DownloadContinueNetwork extends DownloadNetwork {

    public DownloadContinueNetwork(String path) {
        super(path);
    }

    @Override
    protected long getResumeOffset(File file) {
        // Resumes from the partial file's length; a missing file is downloaded from byte 0.
        return file.exists() ? file.length() : 0;
    }
}
