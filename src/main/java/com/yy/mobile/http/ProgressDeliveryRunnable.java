package com.yy.mobile.http;

/**
 * Delivers one progress report to the listener, unless the request was cancelled.
 */
public class ProgressDeliveryRunnable implements Runnable {
    private final Request mRequest;
    private final ProgressListener mListener;
    private final ProgressInfo mInfo;

    public ProgressDeliveryRunnable(Request request, ProgressListener listener, ProgressInfo info) {
        mRequest = request;
        mListener = listener;
        mInfo = info;
    }

    @Override
    public void run() {
        // Checked when run, not when posted, so a cancel between posting and running still drops
        // the report.
        if (mListener != null && !mRequest.isCanceled()) {
            mListener.onProgress(mInfo);
        }
    }
}
