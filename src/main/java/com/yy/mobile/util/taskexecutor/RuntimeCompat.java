/*
 * Sizes pools by processor count, capped at four: 8 cores give 4, 2 give 2.
 */
package com.yy.mobile.util.taskexecutor;

public class RuntimeCompat {
    private static final int MAXIMUM_AUTOMATIC_THREAD_COUNT = 4;

    /**
     * 按cpu核数算出的线程数, 不超过4个.
     */
    public static int calculateBestThreadCount() {
        return Math.min(MAXIMUM_AUTOMATIC_THREAD_COUNT, Runtime.getRuntime().availableProcessors());
    }
}
