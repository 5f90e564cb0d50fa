/*
 * Schedules Runnables onto three background pools (normal, IO, gift) or onto the main thread, with
 * an optional delay, a priority, a main-thread completion callback and cancellation. The public
 * execute overloads fill in defaults and all lead to the five-argument execute. That method wraps
 * the task in a pooled ExecutorRunnable; delayed work first waits on the main-thread handler, and
 * the wrapper is then routed by task type in execute(ExecutorRunnable). Three static maps keyed by
 * the caller's Runnable record delayed, submitted and idle-time wrappers, so removeTask can find
 * and cancel them. QueueRunnableExcuter builds on this to run tasks one at a time in order, and
 * CustomIdelHandler runs main-thread work when the queue goes idle or after ten seconds.
 */
package com.yy.mobile.util.taskexecutor;

import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.os.Process;
import android.support.v4.util.ArrayMap;
import android.util.Log;

import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.util.log.MLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;

public class YYTaskExecutor {

    /**
     * Maps each caller task to the main-thread runnable that submits it once its delay ends. An
     * entry lives until the delay fires or removeTask cancels it; because the key is the task,
     * delaying the same task twice keeps only the later wrapper here.
     */
    public static final HashMap<Runnable, Runnable> sDelayExecutorRunnableCache = new HashMap<>();
    /**
     * Maps each submitted task to its pool wrapper until the wrapper starts running, so removeTask
     * can pull still-queued work back out of a pool.
     */
    public static final HashMap<Runnable, Runnable> sExecutorRunnableCache = new HashMap<>();
    /**
     * Tasks posted for idle-time execution, mapped to the idle handler that will run them.
     */
    public static final HashMap<Runnable, CustomIdelHandler> sMainThreadIdelRunnableCache = new HashMap<>();

    private static final int CORE_SIZE = RuntimeCompat.calculateBestThreadCount();

    private static ThreadPoolExecutor sThreadPool = YYTaskExecutorHelper.INSTANCE.getNormalPool();
    private static ThreadPoolExecutor sIOThreadPool = YYTaskExecutorHelper.INSTANCE.getIOThreadPool();
    private static ScheduledExecutorService sGiftThreadPool = YYTaskExecutorHelper.INSTANCE.getGiftSinglePool();

    /**
     * Created lazily by getMainThreadHandler; volatile so other threads see the published handler.
     */
    private static volatile HandlEx sMainThreadHandler = null;

    /**
     * The enum's ordinal is stored on the wrapper and picks the pool in execute(ExecutorRunnable).
     */
    public enum TaskType {
        NORMAL, IO, GIFT
    }


    public static void execute(final Runnable task) {
        execute(task, 0);
    }

    public static void execute(final Runnable task, TaskType taskType) {
        execute(task, 0, 10, taskType);
    }

    public static void execute(final Runnable task, final long delayMills) {
        execute(task, null, delayMills, 10, TaskType.NORMAL);
    }

    public static void execute(final Runnable task, final long delayMills, int priority) {
        execute(task, null, delayMills, priority, TaskType.NORMAL);
    }

    public static void execute(final Runnable task, final long delayMills, int priority, TaskType taskType) {
        execute(task, null, delayMills, priority, taskType);
    }

    public static void execute(final Runnable task, final Runnable callBack, final long delayMills) {
        execute(task, callBack, delayMills, 10, TaskType.NORMAL);
    }

    public static void execute(final Runnable task, final Runnable callBack) {
        execute(task, callBack, 0L);
    }

    public static void execute(final Runnable task, final Runnable callBack, final long delayMills, int thePriority) {
        execute(task, callBack, delayMills, thePriority, TaskType.NORMAL);
    }

    public static void execute(final Runnable task, final Runnable callBack, final long delayMills, int thePriority, TaskType taskType) {
        if (task == null)
            return;

        long myDelayMills = delayMills;
        // A negative delay is treated as immediate.
        if (myDelayMills < 0) {
            myDelayMills = 0;
        }

        // Only 0 and 10 survive: a negative value becomes 10, a positive one becomes 0, and 0
        // stays 0. The default 10 passed by the shorter overloads therefore ends up as 0.
        int priority = thePriority;
        if (priority < 0) {
            priority = 10;
        } else if (priority > 0) {
            priority = 0;
        }

        // Reuses a recycled wrapper when the free list has one; otherwise a new anonymous wrapper
        // is built below.
        final ExecutorRunnable theExecutorRunnable = ExecutorRunnable.obtain();
        ExecutorRunnable executorRunnable;
        if (theExecutorRunnable != null) {
            executorRunnable = theExecutorRunnable;
        } else {
            executorRunnable = new ExecutorRunnable() {
                @Override
                public void run() {
                    try {
                        // Each run starts at background thread priority.
                        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                        synchronized (sExecutorRunnableCache) {
                            // Dropped from the cache before running, so a later removeTask no
                            // longer tries to dequeue a task that has already started.
                            sExecutorRunnableCache.remove(task);
                        }
                        task.run();
                        if (callBack != null) {
                            // The callback reaches the main thread only after task.run returns
                            // normally; if the task throws, the callback is skipped.
                            getMainThreadHandler().post(callBack);
                        }
                    } catch (final Throwable t) {
                        synchronized (sExecutorRunnableCache) {
                            sExecutorRunnableCache.remove(task);
                        }
                        MLog.error("YYTaskExecutor execute error one:", t);
                        // In a debuggable build the failure is rethrown on the main thread so it
                        // crashes visibly; otherwise it is only logged.
                        if (BasicConfig.getInstance().isDebuggable()) {
                            getMainThreadHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    throw new RuntimeException(getStackTraceString(t), t);
                                }
                            });
                        }
                    } finally {
                        // Puts the pool thread back at background priority unless the stored
                        // priority already equals that constant, leaving the thread in a known
                        // state for its next task.
                        if (this.priority != Process.THREAD_PRIORITY_BACKGROUND) {
                            try {
                                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                            } catch (Throwable t) {
                                Log.e("YYTaskExecutor", " error ignore: " + t.getMessage());
                            }
                        }
                        // Returns this wrapper to the shared free list; nothing may touch it after
                        // this point.
                        recycle();
                    }
                }
            };
        }
        // These fields are overwritten on every call, so a reused wrapper carries this call's
        // values.
        executorRunnable.taskType = taskType.ordinal();
        executorRunnable.task = task;
        executorRunnable.callBack = callBack;
        executorRunnable.priority = priority;

        final ExecutorRunnable finalExe = executorRunnable;
        // Delayed work waits on the main-thread handler, not in a pool. For example, a 500 ms
        // delay posts delayDelayExecutorRunnable for 500 ms; when it runs, it drops its cache
        // entry and submits finalExe.
        if (myDelayMills > 0) {
            Runnable delayDelayExecutorRunnable = new Runnable() {
                @Override
                public void run() {
                    synchronized (sDelayExecutorRunnableCache) {
                        sDelayExecutorRunnableCache.remove(task);
                    }
                    execute(finalExe);
                }
            };
            synchronized (sDelayExecutorRunnableCache) {
                // Recorded before posting, so removeTask can already find and cancel the pending
                // delay.
                sDelayExecutorRunnableCache.put(task, delayDelayExecutorRunnable);
            }
            postToMainThread(delayDelayExecutorRunnable, myDelayMills);
        } else {
            execute(executorRunnable);
        }
    }


    /**
     * Routes a wrapper to the pool for its type: NORMAL and GIFT get their own pools, and every
     * other ordinal, which is IO, goes to the IO pool.
     */
    public static void execute(ExecutorRunnable executorRunnable) {
        if (executorRunnable == null || executorRunnable.task == null) {
            return;
        }

        try {
            if (executorRunnable.taskType == TaskType.NORMAL.ordinal()) {
                // If the pool is shut down, the task is dropped without notice.
                if (!sThreadPool.isShutdown()) {
                    synchronized (sExecutorRunnableCache) {
                        // Cached before submission so removeTask can locate the wrapper while it
                        // is queued.
                        sExecutorRunnableCache.put(executorRunnable.task, executorRunnable);
                    }
                    sThreadPool.execute(executorRunnable);
                }
            } else if (executorRunnable.taskType == TaskType.GIFT.ordinal()) {
                if (!sGiftThreadPool.isShutdown()) {
                    synchronized (sExecutorRunnableCache) {
                        sExecutorRunnableCache.put(executorRunnable.task, executorRunnable);
                    }
                    sGiftThreadPool.execute(executorRunnable);
                }
            } else {
                if (!sIOThreadPool.isShutdown()) {
                    synchronized (sExecutorRunnableCache) {
                        sExecutorRunnableCache.put(executorRunnable.task, executorRunnable);
                    }
                    sIOThreadPool.execute(executorRunnable);
                }
            }
        } catch (final Throwable e) {
            // Any Throwable raised during submission, such as a pool rejecting the task, is
            // logged, and in a debuggable build it is also rethrown on the main thread.
            if (BasicConfig.getInstance().isDebuggable()) {
                getMainThreadHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        throw new RuntimeException(getStackTraceString(e), e);
                    }

                });
            }
            MLog.error("YYTaskExecutor execute error two:", e);
        }
    }


    /**
     * Cancels a task wherever it may be waiting: a pending delay, a pool queue, a direct
     * main-thread post or an idle-time post.
     */
    public static void removeTask(Runnable task) {
        if (task == null) {
            return;
        }
        Runnable delayExecutorRunnable;
        // The pending delay is cancelled first, so the task never reaches a pool.
        synchronized (sDelayExecutorRunnableCache) {
            delayExecutorRunnable = sDelayExecutorRunnableCache.remove(task);
        }

        if (delayExecutorRunnable != null) {
            getMainThreadHandler().removeCallbacks(delayExecutorRunnable);
        }

        Runnable executorRunnable;
        synchronized (sExecutorRunnableCache) {
            executorRunnable = sExecutorRunnableCache.remove(task);
        }

        // Also clears the task if it was posted straight to the main thread or as an idle
        // runnable.
        removeRunnableFromMainThread(task);

        // ThreadPoolExecutor.remove only affects a wrapper still waiting in the work queue; a
        // running task is not interrupted. Both the normal and the IO pool are asked, because the
        // cache does not record which pool holds the wrapper.
        if (executorRunnable != null && sThreadPool != null) {
            try {
                sThreadPool.remove(executorRunnable);
                sIOThreadPool.remove(executorRunnable);
            } catch (Throwable t) {
                Log.e("YYTaskExecutor", " error ignore: " + t.getMessage());
            }
        }
    }


    /**
     * Each call returns a new, independent serial queue.
     */
    public static IQueueTaskExecutor createAQueueExcuter() {
        return new QueueRunnableExcuter();
    }

    /**
     * Runs its tasks one at a time, in order, through YYTaskExecutor. mRunning stays true from the
     * moment the head task is handed over until it finishes, so at most one task is in flight.
     * Every change to the list, the map and the flag happens under the instance lock.
     */
    private static class QueueRunnableExcuter implements IQueueTaskExecutor {
        public ArrayList<Runnable> mTasks = new ArrayList<>();
        public ArrayMap<Runnable, QueueExecutorRunnable> mQueueExecutorRunnables = new ArrayMap<>();
        public boolean mRunning = false;
        private QueueExecutorRunnable mHandedOver; // handed to the executor and not started yet

        /**
         * Hands the head task to the executor if nothing is in flight; the head stays in mTasks
         * until its runnable actually starts.
         */
        public void executeNext() {
            QueueExecutorRunnable runnableToRun = null;
            synchronized (this) {
                if (mRunning) {
                    return;
                }

                if (!mRunning && mTasks.size() > 0) {
                    runnableToRun = mQueueExecutorRunnables.get(mTasks.get(0));
                    mHandedOver = runnableToRun;
                    mRunning = true;
                }
            }
            if (runnableToRun != null) {
                // the queue runnable posts its own callback, so none is handed to the pool
                YYTaskExecutor.execute(runnableToRun, null,
                        runnableToRun.delayMills, runnableToRun.priority);
            }
        }


        public void execute(Runnable task, long delayMills) {
            execute(task, delayMills, 10);
        }


        public void execute(Runnable task, long delayMills, int priority) {
            execute(task, null, delayMills, priority);
        }

        public void execute(Runnable task, Runnable callBack, long delayMills) {
            execute(task, callBack, delayMills, 10);
        }

        /**
         * Wraps the task so that, once it starts, it leaves the queue, and once it ends, normally
         * or by exception, it clears mRunning and starts the next task.
         */
        public void execute(Runnable task, final Runnable callBack, final long delayMills, int priority) {
            if (task == null) {
                return;
            }
            QueueExecutorRunnable executorRunnable = new QueueExecutorRunnable() {
                @Override
                public void run() {
                    synchronized (QueueRunnableExcuter.this) {
                        // From here on the task has started, so removeTask no longer treats it as
                        // a waiting head.
                        if (mHandedOver == this) {
                            mHandedOver = null;
                        }
                        mTasks.remove(task);
                        mQueueExecutorRunnables.remove(task);
                    }
                    try {
                        task.run();
                        if (callBack != null) {
                            getMainThreadHandler().post(callBack);
                        }
                    } finally {
                        synchronized (QueueRunnableExcuter.this) {
                            mRunning = false;
                        }
                        // Runs outside the lock, since executeNext takes the lock itself.
                        executeNext();
                    }
                }
            };
            executorRunnable.task = task;
            executorRunnable.callBack = callBack;
            executorRunnable.delayMills = delayMills;
            executorRunnable.priority = priority;
            synchronized (this) {
                // Adding a task that is already queued moves it to the tail and replaces its
                // wrapper; for example, queue [A, B] plus A again becomes [B, A].
                mTasks.remove(task);
                mTasks.add(task);
                mQueueExecutorRunnables.put(task, executorRunnable);
            }
            // Starts the task at once if the queue was idle.
            executeNext();
        }

        /**
         * Takes a queued task out of the list. If the task is the handed-over head, it is also
         * withdrawn from the executor and the running flag is released, so the next task can
         * start.
         */
        public void removeTask(Runnable task) {
            if (task == null) {
                return;
            }
            ExecutorRunnable executorRunnable = null;
            boolean waitingHead;
            synchronized (this) {
                mTasks.remove(task);
                executorRunnable = mQueueExecutorRunnables.remove(task);
                // a task handed to the executor that has not started yet holds the running flag
                waitingHead = executorRunnable != null && executorRunnable == mHandedOver;
            }
            if (executorRunnable != null) {
                // The queue wrapper is the task YYTaskExecutor was given, so it is the key under
                // which any pending delay or pool entry was cached.
                YYTaskExecutor.removeTask(executorRunnable);
            }
            if (waitingHead) {
                synchronized (this) {
                    mRunning = false;
                }
                executeNext();
            }
        }

    }


    public static void postToMainThread(Runnable task) {
        postToMainThread(task, 0);
    }

    /**
     * A delay of 0 posts to the end of the main queue.
     */
    public static void postToMainThread(Runnable task, long delayMillis) {
        if (task == null) {
            return;
        }
        getMainThreadHandler().postDelayed(task, delayMillis);
    }

    /**
     * Runs the runnable on the main thread the next time its queue goes idle, or after ten
     * seconds, whichever comes first.
     */
    public static void postIdleRunnableToMainThread(Runnable runnable) {
        CustomIdelHandler idelHandler = new CustomIdelHandler(runnable);
        synchronized (sMainThreadIdelRunnableCache) {
            sMainThreadIdelRunnableCache.put(runnable, idelHandler);
        }
        idelHandler.post();
    }

    public static void removeRunnableFromMainThread(Runnable task) {
        if (task == null) {
            return;
        }
        // Drops any pending posts of this runnable from the shared main handler.
        getMainThreadHandler().removeCallbacks(task);

        CustomIdelHandler idelHandler = null;
        synchronized (sMainThreadIdelRunnableCache) {
            idelHandler = sMainThreadIdelRunnableCache.remove(task);
        }
        if (idelHandler != null) {
            idelHandler.stop();
        }
    }

    /**
     * Pool-side wrapper that carries the task, callback, priority and type. Instances are recycled
     * through a static free list, linked through mNext, that holds at most 100.
     */
    private abstract static class ExecutorRunnable implements Runnable, Prioritized, Comparable<Prioritized> {
        Runnable task;
        Runnable callBack;
        int priority;
        int taskType; //默认是NORMAL类型

        @Override
        public int getPriority() {
            return priority;
        }

        @Override
        public int hashCode() {
            return this.priority;
        }

        @Override
        public int compareTo(Prioritized loadTask) {
            // The higher priority orders first: if this is 0 and the other is 10, the result is
            // 10, so this sorts after the other.
            return loadTask.getPriority() - this.priority;
        }

        /**
         * taskType is not reset, because each use overwrites it before submission.
         */
        private void reset() {
            task = null;
            callBack = null;
            priority = 10;
        }


        private ExecutorRunnable mNext;

        private static int sPoolSize = 0;
        private static final Object sPoolSync = new Object();

        private static ExecutorRunnable sPool;

        /**
         * Pops the head of the free list under sPoolSync, or returns null when the list is empty
         * so the caller allocates a new wrapper.
         */
        public static ExecutorRunnable obtain() {
            final ExecutorRunnable theRunnable;
            synchronized (sPoolSync) {
                if (sPool != null) {
                    theRunnable = sPool;
                    sPool = sPool.mNext;
                    theRunnable.mNext = null;
                    sPoolSize--;
                } else {
                    theRunnable = null;
                }
            }
            return theRunnable;
        }


        /**
         * Once 100 wrappers are pooled, further ones are left for garbage collection.
         */
        void recycle() {
            reset();
            synchronized (sPoolSync) {
                if (sPoolSize < 100) {
                    mNext = sPool;
                    sPool = this;
                    sPoolSize++;
                }
            }
        }
    }

    /**
     * The main thread, resolved and cached on the first call to isMainThread.
     */
    private static Thread sMainThread = null;

    public static boolean isMainThread() {
        Thread current = Thread.currentThread();
        if (sMainThread == null) {
            Looper mainLooper = Looper.getMainLooper();
            if (mainLooper != null) {
                sMainThread = mainLooper.getThread();
            }
        }
        return sMainThread == current;
    }

    /**
     * Shuts down all three pools, which lets queued work finish but accepts nothing new, and then
     * drops the references.
     */
    public static synchronized void destroy() {
        if (sThreadPool != null) {
            try {
                sThreadPool.shutdown();
            } catch (Throwable t) {
                Log.e("YYTaskExecutor", "Empty Catch on destroy", t);
            }
            sThreadPool = null;
        }
        if (sIOThreadPool != null) {
            try {
                sIOThreadPool.shutdown();
            } catch (Throwable t) {
                Log.e("YYTaskExecutor", "sIOThreadPool Empty Catch on destroy", t);
            }
            sIOThreadPool = null;
        }
        if (sGiftThreadPool != null) {
            try {
                sGiftThreadPool.shutdown();
            } catch (Throwable t) {
                Log.e("YYTaskExecutor", "sIOThreadPool Empty Catch on destroy", t);
            }
            sGiftThreadPool = null;
        }
    }

    /**
     * Runs one runnable on the main thread, either from the idle callback or from a ten-second
     * fallback post, whichever fires first. Each path cancels the other and removes the cache
     * entry.
     */
    private static class CustomIdelHandler implements MessageQueue.IdleHandler {
        /**
         * Read by reflection from the main Looper's field; if it is null, post throws.
         */
        public static final MessageQueue mMainThreadQueue = (MessageQueue) ReflectionHelper.getFieldValue(Looper.getMainLooper(), "mQueue");
        private static final Handler mHandler = new HandlEx("IdleHandler", Looper.getMainLooper());

        public CustomIdelHandler(Runnable runnable) {
            this.mRunnable = runnable;
        }

        public Runnable mRunnable;

        private final Runnable mPostRunnable = new Runnable() {

            @Override
            public void run() {
                // The fallback fired first, so the idle callback is unregistered.
                if (mMainThreadQueue != null) {
                    mMainThreadQueue.removeIdleHandler(CustomIdelHandler.this);
                }
                mRunnable.run();

                synchronized (sMainThreadIdelRunnableCache) {
                    sMainThreadIdelRunnableCache.remove(mRunnable);
                }
            }
        };

        @Override
        public boolean queueIdle() {
            // The idle callback fired first, so the fallback post is cancelled.
            mHandler.removeCallbacks(mPostRunnable);
            mRunnable.run();

            synchronized (sMainThreadIdelRunnableCache) {
                sMainThreadIdelRunnableCache.remove(mRunnable);
            }

            // Returning false tells MessageQueue to drop this handler after a single call.
            return false;
        }

        public void post() {
            if (mMainThreadQueue != null) {
                // The ten-second fallback, given in milliseconds.
                mHandler.postDelayed(mPostRunnable, 10000);
                mMainThreadQueue.addIdleHandler(this);
            } else {
                throw new Error("CustomIdelHandler main thread queue is null!");
            }
        }

        public void stop() {
            if (mMainThreadQueue != null) {
                mMainThreadQueue.removeIdleHandler(this);
                mHandler.removeCallbacks(mPostRunnable);
            }
        }
    }

    private abstract static class QueueExecutorRunnable extends ExecutorRunnable {
        long delayMills;

    }

    /**
     * A Runnable with one settable argument that the caller can read inside run.
     */
    public abstract static class RunnableEx implements Runnable {

        private Object mArg;

        public void setArg(Object o) {
            mArg = o;
        }

        public Object getArg() {
            return mArg;
        }
    }

    /**
     * Lazily creates the shared main-Looper handler used for callbacks, delays and rethrown
     * failures.
     */
    public static HandlEx getMainThreadHandler() {
        if (sMainThreadHandler == null) {
            sMainThreadHandler = new HandlEx("MainThreadHandler + 8", Looper.getMainLooper());
        }
        return sMainThreadHandler;
    }

    /**
     * Delegates to Log.getStackTraceString to build the message for rethrown failures.
     */
    public static String getStackTraceString(Throwable tr) {
        return Log.getStackTraceString(tr);
    }


}
