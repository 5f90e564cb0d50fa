package com.yy.mobile.util.smoothness;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.Choreographer;

import com.yy.mobile.util.log.FastDateFormat;
import com.yy.mobile.util.log.MLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class Smoothness implements Choreographer.FrameCallback {

    public static boolean DEBUG = true;

    private static Smoothness sSmoothness;

    private static final FastDateFormat sDateFormat = FastDateFormat.getInstance("kk:mm:ss.SSS");

    private long mFrameIntervalNanos;
    private long mLastFrameTime;
    private static int sSkippedFrameWarningLimit;
    private long mLastTimeMillis;


    public static synchronized Smoothness getInstance() {
        if (sSmoothness == null) {
            sSmoothness = new Smoothness();
        }
        return sSmoothness;
    }

    public void init() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // Frame length in nanoseconds. At 60 Hz this is 1,000,000,000 / 60f, which
                // truncates to 16,666,666 ns.
                mFrameIntervalNanos = (long) (1000000000 / getRefreshRate());
                initSystemProperties();
                // Choreographer.getInstance() is per looper thread, so init must run on the thread
                // to be watched. Any failure is caught and logged below.
                postFrameCallback();
                if (DEBUG && !MLog.isLogLevelAboveVerbose()) {
                    MLog.verbose("Smoothness", "Init interval:%d skipLimit:%d", mFrameIntervalNanos, sSkippedFrameWarningLimit);
                }
            }
        } catch (Throwable t) {
            MLog.error("Smoothness", "Init error.", t);
        }
    }

    private void initSystemProperties() {
        try {
            Class clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getMethod("getInt", String.class, int.class);
            // Uses the same skip-warning property as the system Choreographer. Falls back to 30 if
            // the reflective call fails.
            sSkippedFrameWarningLimit = (Integer) method.invoke(null, "debug.choreographer.skipwarning", 30);
        } catch (Exception e) {
            MLog.error("Smoothness", "Init SystemProperties error.", e);
            sSkippedFrameWarningLimit = 30;
        }
    }

    private float getRefreshRate() {
        try {
            Class clazz = Class.forName("android.hardware.display.DisplayManagerGlobal");
            Method getInstance = clazz.getMethod("getInstance");
            Object instance = getInstance.invoke(null);
            Method getDisplayInfo = clazz.getMethod("getDisplayInfo", int.class);
            // Display id 0 is the default display.
            Object displayInfo = getDisplayInfo.invoke(instance, 0);
            Class displayInfoClass = Class.forName("android.view.DisplayInfo");
            Field refreshRate = displayInfoClass.getField("refreshRate");
            return refreshRate.getFloat(displayInfo);
        } catch (Exception e) {
            MLog.error("Smoothness", "Init getRefreshRate error.", e);
            // Assumes 60 Hz when the hidden display API cannot be reached.
            return 60f;
        }
    }

    protected void postFrameCallback() {
        Choreographer choreographer = Choreographer.getInstance();
        choreographer.postFrameCallback(this);
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        // The first frame has no predecessor, so diff is 0 and nothing is reported.
        long diff = mLastFrameTime == 0 ? 0 : frameTimeNanos - mLastFrameTime;
        mLastFrameTime = frameTimeNanos;
        if (diff > mFrameIntervalNanos) {
            // Example: a 600 ms gap at 16,666,666 ns per frame gives 36 skipped frames. That meets
            // the default limit of 30, so a warning is logged.
            long skippedFrames = diff / mFrameIntervalNanos;
            if (skippedFrames >= sSkippedFrameWarningLimit) {
                // mLastTimeMillis is the wall-clock time at the end of the previous callback, so
                // the log shows when the stall began.
                String dateString = sDateFormat.format(mLastTimeMillis);
                MLog.warn("Smoothness", "Skipped %d frames! The application may be doing too much work on its main thread.LastTime is %s", skippedFrames, dateString);
            }
        }
        mLastTimeMillis = System.currentTimeMillis();
        // Frame callbacks fire once per post, so re-posting keeps monitoring every frame.
        postFrameCallback();
    }

    /**
     * Logs every live thread's stack as a separate error entry, using a Throwable that carries the
     * captured trace.
     */
    public void printStack() {
        Map<Thread, StackTraceElement[]> traceMap = Thread.getAllStackTraces();

        for (StackTraceElement[] traces : traceMap.values()) {
            Throwable error = new Throwable("");
            error.setStackTrace(traces);
            MLog.error("Smoothness", "printStack", error);
        }
    }
}
