/*
 * Keeps one looper monitor per thread in a ThreadLocal and offers static calls to start,
 * reconfigure, pause and stop the calling thread's monitor. start must run first on a thread: it
 * creates the monitor, gives it a 5000 ms ANR timeout for the current thread plus both listeners,
 * and starts it.
 */
package com.yy.mobile.stuckminor;

import android.content.Context;

import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.stuckminor.base.IANRListener;
import com.yy.mobile.stuckminor.base.ILooperMonitor;
import com.yy.mobile.stuckminor.base.IMsgListener;
import com.yy.mobile.stuckminor.loopermintor.LooperMonitor;

public class LooperMonitorUtil {
    private final static ThreadLocal<ILooperMonitor> sThreadLocal = new ThreadLocal<>();

    private static ILooperMonitor getInstance() {
        return getInstance(0);
    }

    /**
     * Only type 0 is supported; it creates the calling thread's monitor on first use, and any
     * other type returns null.
     */
    private static ILooperMonitor getInstance(int type) {
        ILooperMonitor looperMonitor;
        switch (type) {
            case 0: {
                looperMonitor = sThreadLocal.get();
                if (looperMonitor == null) {
                    looperMonitor = new LooperMonitor();
                    sThreadLocal.set(looperMonitor);
                }
                return looperMonitor;
            }
            default: {
                looperMonitor = null;
            }
        }
        return looperMonitor;
    }

    public static void setMsgListener(IMsgListener msgListener) {
        // Does nothing unless start has already run on this same thread, since each thread sees
        // only its own monitor.
        ILooperMonitor looperMonitor = sThreadLocal.get();
        if (looperMonitor == null) {
            return;
        }
        looperMonitor.setMsgListener(msgListener);
    }

    public static void setAnrListener(IANRListener anrListener) {
        ILooperMonitor looperMonitor = sThreadLocal.get();
        if (looperMonitor == null) {
            return;
        }
        // Uses the application context and the same 5000 ms timeout as start.
        looperMonitor.setANRListener(BasicConfig.getInstance().getAppContext(), anrListener, 5000, Thread.currentThread());
    }

    public static void start(Context context, IANRListener anrListener, IMsgListener msgListener) {
        ILooperMonitor looperMonitor = LooperMonitorUtil.getInstance();
        looperMonitor.setANRListener(context, anrListener, 5000, Thread.currentThread());
        looperMonitor.setMsgListener(msgListener);
        looperMonitor.start();
    }

    public static void stop() {
        ILooperMonitor looperMonitor = sThreadLocal.get();
        if (looperMonitor == null) {
            return;
        }
        looperMonitor.stop();
        // Dropping the instance makes the next start on this thread build a fresh monitor.
        sThreadLocal.remove();
    }

    public static void pause() {
        ILooperMonitor looperMonitor = sThreadLocal.get();
        if (looperMonitor == null) {
            return;
        }
        // Unlike stop, this keeps the instance, so the listener setters still reach it and a later
        // start reuses it.
        looperMonitor.stop();
    }
}
