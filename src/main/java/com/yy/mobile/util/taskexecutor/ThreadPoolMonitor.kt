/*
 * Logs the state of a scheduled thread pool around task execution and shutdown, and times each
 * task. beforeExecute stores a start time in a concurrent map, keyed by the runnable's hash code
 * as a string. afterExecute removes that entry, works out the elapsed milliseconds and logs the
 * pool counters, as a warning when the task ran longer than one second and as info otherwise. The
 * pool is held only through a weak reference, so each counter read may give null once the pool is
 * gone. Each public method first checks isEnable and returns at once when it is false.
 */
package com.yy.mobile.util.taskexecutor

import com.yy.mobile.util.log.MLog
import java.lang.ref.WeakReference
import java.util.Date
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * The constructor parameters are copied into the private fields by the init block at the end of
 * the class.
 */
class ThreadPoolMonitor(poolName: String, host: ScheduledThreadPoolExecutor) {

    private var poolName = ""
    /**
     * Shared by beforeExecute and afterExecute, which can run on different pool threads, hence the
     * concurrent map. If two runnables with equal hash codes start before either finishes, the
     * second start time replaces the first, and only one duration is logged.
     */
    private val startTimes = ConcurrentHashMap<String, Date?>()
    /**
     * Null only until init runs. Weak, so the monitor does not keep the pool reachable.
     */
    private var host: WeakReference<ScheduledThreadPoolExecutor>? = null

    // Monitoring is switched off; all logging below is skipped.
    fun isEnable(): Boolean {
        return false
    }

    /**
     * Only logs completed, active and queued counts. It does not stop the pool itself.
     */
    fun shutdown() {
        if (!isEnable()) {
            return
        }
        MLog.info(
            TAG,
            "shutDown# poolName： " + poolName + ". Executed tasks: " + host?.get()?.completedTaskCount
                    + ", " + "Running tasks: " + host?.get()?.activeCount + ',' +
                    " Pending tasks: " + host?.get()?.getQueue()?.size
        )
    }

    fun shutdownNow() {
        if (!isEnable()) {
            return
        } else {
            MLog.info(
                TAG,
                "shutdownNow# poolName： " + poolName + ". Executed tasks: " + host?.get()?.completedTaskCount
                        + ", " + "Running tasks: " + host?.get()?.activeCount + ',' +
                        " Pending tasks: " + host?.get()?.getQueue()?.size
            )
        }
    }

    /**
     * The start time is stored before the log call, so the time spent logging is counted in the
     * duration.
     */
    fun beforeExecute(runnable: Runnable) {
        if (!isEnable()) {
            return
        } else {
            val currentTime: Date = Date()
            startTimes.put(runnable.hashCode().toString(), currentTime)
            MLog.info(
                TAG,
                "shutdownNow# poolName： " + poolName + '.' + "PoolSize: " + host?.get()?.getPoolSize() +
                        ", " + "CorePoolSize: " + host?.get()?.getCorePoolSize() + ", " + "Active: " + host?.get()?.getActiveCount()
                        + ',' + " Completed: " + host?.get()?.getCompletedTaskCount() + ", " +
                        "Task: " + host?.get()?.getTaskCount() + ',' + " Queue: " + host?.get()?.getQueue()?.size +
                        ", " + "LargestPoolSize: " + host?.get()?.getLargestPoolSize() + ", " +
                        "MaximumPoolSize: " + host?.get()?.getMaximumPoolSize() + ",  " + "KeepAliveTime: " + host?.get()?.getKeepAliveTime(
                    TimeUnit.MILLISECONDS
                ) +
                        ", " + "isShutdown: " + host?.get()?.isShutdown() + ", " + "isTerminated: " + host?.get()?.isTerminated() + "" +
                        "current runable is :${runnable.javaClass.name}"
            )
        }
    }

    fun afterExecute(runnable: Runnable) {
        if (!isEnable()) {
            return
        } else {
            // Removing rather than reading keeps the map from growing. A null result, meaning no
            // matching beforeExecute, skips all logging.
            val startTime = startTimes.remove(runnable.hashCode().toString())
            if (startTime != null) {
                val finishTime = Date()
                // Example: a start of 10000 ms and a finish of 11500 ms give 1500, above 1000, so
                // a warning is logged. Exactly 1000 goes to info.
                val duration = finishTime.time - startTime.time
                if (duration > 1000L) {
                    MLog.warn(
                        TAG,
                        "shutdownNow# poolName： " + poolName + '.' + "-pool-monitor: Duration: " + duration + " ms, " +
                                "PoolSize: " + host?.get()?.getPoolSize() + ", " + "CorePoolSize: " + host?.get()?.getCorePoolSize() +
                                ", " + "Active: " + host?.get()?.getActiveCount() + ',' + " Completed: " + host?.get()?.getCompletedTaskCount() + "," +
                                " " + "Task: " + host?.get()?.getTaskCount() + ',' + " Queue: " + host?.get()?.getQueue()?.size +
                                ", " + "LargestPoolSize: " + host?.get()?.getLargestPoolSize() + ", " + "MaximumPoolSize: " + host?.get()?.getMaximumPoolSize()
                                + ",  " + "KeepAliveTime: " + host?.get()?.getKeepAliveTime(TimeUnit.MILLISECONDS) + ", " + "isShutdown: " + host?.get()?.isShutdown() + ", " + "isTerminated: " + host?.get()?.isTerminated() + "" + "current runable is :${runnable.javaClass.name}"
                    )
                } else {
                    MLog.info(
                        TAG,
                        "shutdownNow# poolName： " + poolName + '.' + "-pool-monitor: Duration: " + duration + " ms, " +
                                "PoolSize: " + host?.get()?.getPoolSize() + ", " + "CorePoolSize: " + host?.get()?.getCorePoolSize() +
                                ", " + "Active: " + host?.get()?.getActiveCount() + ',' + " Completed: " + host?.get()?.getCompletedTaskCount() + "," +
                                " " + "Task: " + host?.get()?.getTaskCount() + ',' + " Queue: " + host?.get()?.getQueue()?.size +
                                ", " + "LargestPoolSize: " + host?.get()?.getLargestPoolSize() + ", " + "MaximumPoolSize: " + host?.get()?.getMaximumPoolSize()
                                + ",  " + "KeepAliveTime: " + host?.get()?.getKeepAliveTime(TimeUnit.MILLISECONDS) + ", " + "isShutdown: " + host?.get()?.isShutdown() + ", " + "isTerminated: " + host?.get()?.isTerminated() + "" +
                                "current runable is :${runnable.javaClass.name}"
                    )
                }
            }
        }
    }

    /**
     * Runs after the property initializers above it, so it replaces their empty and null defaults.
     */
    init {
        this.poolName = poolName;
        this.host = WeakReference(host);
    }

    companion object {
        private const val TAG = "ThreadPoolMonitor"
    }
}
