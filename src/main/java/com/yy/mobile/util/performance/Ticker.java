/*
 * Measures how long named tasks take. startTask stores an elapsedRealtime start stamp for each
 * name, and stopTask subtracts it from the current stamp, optionally logs the cost under a tag
 * built from the ticker id, and removes the entry so the same name can be timed again. Entries are
 * kept in a concurrent map, so a task may be started and stopped from different threads.
 */
package com.yy.mobile.util.performance;

import android.os.Looper;
import android.os.SystemClock;

import com.yy.mobile.util.log.MLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Ticker {

    private String mTickerId;

    private final Map<String, Pair> mTaskMap = new ConcurrentHashMap<String, Ticker.Pair>();

    public Ticker(String id) {
        mTickerId = id;
    }

    /**
     * If a task with this name is still running, the call is ignored and the earliest start stamp
     * is kept; for example, starts at 1000 and 1200 followed by a stop at 1500 report a cost of
     * 500.
     */
    public void startTask(String taskName, boolean printLog) {
        if (!isTaskExist(taskName)) {
            mTaskMap.put(taskName,
                    new Pair(SystemClock.elapsedRealtime()).markMainThread(Looper.myLooper() == Looper
                            .getMainLooper()));
            if (printLog) {
                MLog.info("Ticker#" + mTickerId, taskName + " start ");
            }
        }
    }

    public void stopTask(String taskName, boolean printLog) {
        if (mTaskMap != null) {
            long stopTimeMillis = SystemClock.elapsedRealtime();
            Pair pair = mTaskMap.get(taskName);
            // Stopping a name that was never started, or was already stopped, does nothing and
            // logs nothing.
            if (pair != null) {
                // elapsedRealtime is monotonic, so changing the wall clock does not affect the
                // cost.
                long costTime = stopTimeMillis - pair.startTime;
                if (Looper.myLooper() != Looper.getMainLooper() || !pair.isMainThread) {
                    pair.isMainThread = false;
                }
                if (printLog) {
                    MLog.info("Ticker#" + mTickerId, taskName + " end timecost = " + costTime);
                }
                removeTask(taskName);
            }
        }
    }

    private void removeTask(String taskName) {
        if (mTaskMap != null) {
            mTaskMap.remove(taskName);
        }
    }

    public boolean isTaskExist(String taskName) {
        return mTaskMap != null && mTaskMap.get(taskName) != null;
    }

    static class Pair {
        long startTime;
        boolean isMainThread;

        public Pair(long startTime) {
            this.startTime = startTime;
        }

        public Pair markMainThread(boolean isMainThread) {
            this.isMainThread = isMainThread;
            return this;
        }
    }

}
