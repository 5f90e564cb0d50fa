/*
 * Immutable snapshot of one progress report: the amount done so far and the expected total, both
 * longs, with a readable toString for logs.
 */
package com.yy.mobile.http;

public class ProgressInfo {
    private final long mProgress;
    private final long mTotal;

    public ProgressInfo(long progress, long total) {
        mProgress = progress;
        mTotal = total;
    }

    public long getProgress() {
        return mProgress;
    }

    public long getTotal() {
        return mTotal;
    }

    @Override
    public String toString() {
        return "ProgressInfo{progress=" + mProgress + ", total=" + mTotal + "}";
    }
}
