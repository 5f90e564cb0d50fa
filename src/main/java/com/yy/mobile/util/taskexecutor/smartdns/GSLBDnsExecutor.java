/*
 * Throttles tasks submitted through ThreadPoolMgr.ITaskExecutor, running them on YYTaskExecutor
 * with a cap on how many run at once. addTask wraps each runnable and appends it to a
 * first-in-first-out list, then executeNext starts the head entry if the active count is below the
 * cap. Each wrapper decrements the count when its task ends, including when it throws, and calls
 * executeNext again, so a freed slot pulls in the next waiting task. The list and counter are
 * changed only while holding this instance's monitor.
 */
package com.yy.mobile.util.taskexecutor.smartdns;

import com.yy.gslbsdk.thread.ThreadPoolMgr;
import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.util.log.MLog;
import com.yy.mobile.util.taskexecutor.HardwareUtil;
import com.yy.mobile.util.taskexecutor.YYTaskExecutor;

import java.util.ArrayList;

public class GSLBDnsExecutor implements ThreadPoolMgr.ITaskExecutor {

    public final String tag = GSLBDnsExecutor.class.getName();
    /**
     * Cap is 15 when at least four CPU cores are reported, otherwise 12; getPoolSize also reports
     * it.
     */
    private static final int MAX_CONCURRENCY_TASKS = HardwareUtil.getCpuCoreCount() >= 4 ? 15 : 12;

    /**
     * Volatile so getActiveCount can read it without the lock; writes happen under the lock.
     */
    private volatile int mCurrentActiveTasks = 0;

    public ArrayList<GSLBDnsRunnable> mRunnablesToPost = new ArrayList<>();

    @Override
    public boolean addTask(Runnable runnable) {
        synchronized (this) {
            mRunnablesToPost.add(new GSLBDnsRunnable(runnable));
        }
        executeNext();
        return true;
    }

    private class GSLBDnsRunnable implements Runnable {

        private Runnable mRunnable;

        public GSLBDnsRunnable(Runnable runnable) {
            this.mRunnable = runnable;
        }

        @Override
        public void run() {
            try {
                if (mRunnable != null) {
                    mRunnable.run();
                }
                onTaskFinished(this);
                if (BasicConfig.getInstance().isDebuggable() && mRunnable != null) {
                    synchronized (GSLBDnsExecutor.this) {
                        MLog.info(tag,
                                "onTaskFinished:" + mRunnable + "  RunnablesToPost" + mRunnablesToPost.size());
                    }
                }
            } catch (Throwable t) {
                onTaskFinished(this);
                MLog.info(tag, "onTaskFinished:" + mRunnable + " error:" + t);
                // Rethrown after the slot is released, so the failure still reaches the executing
                // thread without blocking the queue.
                throw t;
            }
        }
    }

    public void onTaskFinished(GSLBDnsRunnable runnable) {
        synchronized (this) {
            mCurrentActiveTasks--;
        }
        executeNext();
    }

    private void executeNext() {
        GSLBDnsRunnable myRunnable = null;
        synchronized (this) {
            if (mCurrentActiveTasks < MAX_CONCURRENCY_TASKS && mRunnablesToPost.size() > 0) {
                myRunnable = mRunnablesToPost.get(0);
                mRunnablesToPost.remove(0);
                if (myRunnable != null) {
                    mCurrentActiveTasks++;
                }
            }
        }
        if (myRunnable != null) {
            // Handed off outside the lock, so the monitor is not held while the task is submitted.
            YYTaskExecutor.execute(myRunnable);
        }
    }

    @Override
    public int getPoolSize() {
        return MAX_CONCURRENCY_TASKS;
    }

    @Override
    public int getActiveCount() {
        return mCurrentActiveTasks;
    }

    @Override
    public boolean isShutdown() {
        return false;
    }

    @Override
    public boolean isTerminated() {
        return false;
    }

    @Override
    public void shutdownNow(long timeout) {
        synchronized (this) {
            // Only waiting tasks are dropped; tasks already running finish and release their slots
            // as usual.
            mRunnablesToPost.clear();
        }
    }
}
