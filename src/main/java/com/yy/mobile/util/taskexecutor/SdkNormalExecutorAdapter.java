/*
 * Limits how many submitted runnables run at once on YYTaskExecutor. execute wraps each task in a
 * ProtoRunnable and queues it in FIFO order, and executeNext passes the head of the queue to
 * YYTaskExecutor while the active count is below the limit. When a wrapped task ends, whether
 * normally or by throwing, it decrements the count and calls executeNext, so each completion
 * releases the next queued task. The queue and the counter are guarded by the instance lock.
 */
package com.yy.mobile.util.taskexecutor;

import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.log.MLog;

import java.util.ArrayList;
import java.util.concurrent.Executor;

/**
 * 将任务投递到YYTaskExecutor去执行的Executor.
 */
public class SdkNormalExecutorAdapter implements Executor {

    /**当前在执行的任务数 */
    private volatile int mCurrentActiveTasks = 0;

    /**最大并发任务数 */
    private int mMaxConcurrencyTasks;

    public String mSdkDes;
    public ArrayList<ProtoRunnable> mRunnablesToPost = new ArrayList<ProtoRunnable>();

    @Override
    public void execute(Runnable runnable) {
        synchronized (this) {
            ProtoRunnable pr = new ProtoRunnable(runnable);
            mRunnablesToPost.add(pr);
        }
        executeNext();
    }

    /**
     * A limit of zero or less becomes 5, and an empty description becomes the class name, which is
     * then used as the log tag.
     */
    public SdkNormalExecutorAdapter(int maxConcurrencyTasks, String sdkDes) {
        mMaxConcurrencyTasks = maxConcurrencyTasks;
        mSdkDes = sdkDes;
        if (mMaxConcurrencyTasks <= 0) {
            mMaxConcurrencyTasks = 5;
        }
        if (StringUtils.isEmpty(mSdkDes)) {
            mSdkDes = "SdkNormalExecutorAdapter";
        }
    }

    public void onTaskFinished(ProtoRunnable runnable) {
        synchronized (this) {
            mCurrentActiveTasks--;
        }
        executeNext();
    }

    private class ProtoRunnable implements Runnable {

        private Runnable mRunnable;

        public ProtoRunnable(Runnable runnable) {
            mRunnable = runnable;
        }

        @Override
        public void run() {
            try {
                if (mRunnable != null) {
                    mRunnable.run();
                }
                // The slot is freed before the debug log is written, so the next queued task can
                // start right away.
                SdkNormalExecutorAdapter.this.onTaskFinished(this);
                if (BasicConfig.getInstance().isDebuggable() && mRunnable != null) {
                    synchronized (SdkNormalExecutorAdapter.this) {
                        MLog.info(mSdkDes, "onTaskFinished:" + mRunnable + "  RunnablesToPost" + mRunnablesToPost.size());
                    }
                }
            } catch (Throwable throwable) {
                // The slot is still released before the exception is rethrown; without this, a
                // throwing task would lower the concurrency for good.
                SdkNormalExecutorAdapter.this.onTaskFinished(this);
                MLog.info(mSdkDes, "onTaskFinished:" + mRunnable + " error:" + throwable);
                throw throwable;
            }
        }
    }

    private void executeNext() {
        ProtoRunnable myRunnable = null;
        synchronized (this) {
            // The task is dequeued and the count incremented under one lock, and the handoff to
            // YYTaskExecutor happens after the lock is released.
            if (mCurrentActiveTasks < mMaxConcurrencyTasks && mRunnablesToPost.size() > 0) {
                myRunnable = mRunnablesToPost.get(0);
                mRunnablesToPost.remove(0);
                if (myRunnable != null) {
                    mCurrentActiveTasks++;
                }
            }
        }

        if (myRunnable != null) {
            YYTaskExecutor.execute(myRunnable);
        }
    }

}
