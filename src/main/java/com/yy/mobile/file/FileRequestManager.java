package com.yy.mobile.file;

import com.yy.mobile.config.BasicConfig;

/**
 * The app-wide file request processor: one dispatcher thread, so requests on the same file
 * run in the order of priority, then submission.
 */
public class FileRequestManager {
    private static final FileRequestManager sInstance = new FileRequestManager();
    private DefaultFileProcessor mProcessor;

    public static FileRequestManager instance() {
        return sInstance;
    }

    public synchronized void submitFileRequest(FileRequest request) {
        // Built on the first submit, under the method lock, and reused afterwards; the app context
        // is read only this once.
        if (mProcessor == null) {
            mProcessor = new DefaultFileProcessor(1, "FileRequest", BasicConfig.getInstance().getAppContext());
            mProcessor.start();
        }
        mProcessor.add(request);
    }
}
