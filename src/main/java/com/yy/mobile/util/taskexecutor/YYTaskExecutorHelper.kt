/*
 * Holds three shared scheduled thread pools, each built once when the object is first used. Every
 * pool is a MonitoredPool that forwards the start and end of each task, and each shutdown request,
 * to its own ThreadPoolMonitor. Each pool names its threads through NamedThreadFactory.
 */
package com.yy.mobile.util.taskexecutor

import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.atomic.AtomicInteger

/**
 * The pools behind YYTaskExecutor (IOThreadPool is also OkHttp's dispatcher pool).
 */
object YYTaskExecutorHelper {

    val normalPool: ThreadPoolExecutor = MonitoredPool("YYNormalPool", RuntimeCompat.calculateBestThreadCount())

    // IO tasks mostly wait, so more threads than cores
    val IOThreadPool: ThreadPoolExecutor = MonitoredPool("YYIOPool", RuntimeCompat.calculateBestThreadCount() * 4)

    /**
     * A single core thread, so these tasks never run at the same time as one another.
     */
    val giftSinglePool: ScheduledExecutorService = MonitoredPool("YYGiftPool", 1)

    private class MonitoredPool(name: String, coreSize: Int) :
        ScheduledThreadPoolExecutor(coreSize, NamedThreadFactory(name)) {

        private val monitor = ThreadPoolMonitor(name, this)

        override fun beforeExecute(t: Thread, r: Runnable) {
            super.beforeExecute(t, r)
            monitor.beforeExecute(r)
        }

        override fun afterExecute(r: Runnable, t: Throwable?) {
            super.afterExecute(r, t)
            monitor.afterExecute(r)
        }

        // The monitor is told before the executor stops taking new tasks.
        override fun shutdown() {
            monitor.shutdown()
            super.shutdown()
        }

        override fun shutdownNow(): MutableList<Runnable> {
            monitor.shutdownNow()
            return super.shutdownNow()
        }
    }

    private class NamedThreadFactory(private val name: String) : ThreadFactory {
        private val count = AtomicInteger()

        /**
         * Threads are named YYIOPool-1, YYIOPool-2 and so on; the atomic counter keeps the numbers
         * distinct when workers are created concurrently.
         */
        override fun newThread(r: Runnable): Thread = Thread(r, name + "-" + count.incrementAndGet())
    }
}
