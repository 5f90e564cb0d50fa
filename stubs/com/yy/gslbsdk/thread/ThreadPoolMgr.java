// Stand-in for the YY GSLB HTTP DNS SDK (not available here): the executor interface the SDK runs its lookups on.
package com.yy.gslbsdk.thread;

public class ThreadPoolMgr {

    public interface ITaskExecutor {
        boolean addTask(Runnable runnable);

        int getPoolSize();

        int getActiveCount();

        boolean isShutdown();

        boolean isTerminated();

        void shutdownNow(long timeout);
    }
}
