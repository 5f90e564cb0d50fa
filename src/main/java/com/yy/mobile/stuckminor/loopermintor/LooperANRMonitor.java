/*
 * Acts as a watchdog for one looper thread: each message start posts a delayed task on a private
 * background HandlerThread, and the message's end cancels it. If the task runs, the message has
 * taken longer than mTimeOutTime. The task then captures the stack of the watched thread, or of
 * every thread when none was given, prepends free memory, and posts the text to the listener.
 * mMsgFinished is volatile because the monitored thread writes it while the background thread
 * reads it.
 */
package com.yy.mobile.stuckminor.loopermintor;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import com.yy.mobile.stuckminor.base.IANRListener;

import java.util.Iterator;
import java.util.Map;

class LooperANRMonitor implements MsgExcuteListener {
    private volatile boolean mMsgFinished = false;
    /**
     * Bound to the looper of the thread that builds this object, which must have one; the listener
     * is called on that thread.
     */
    private Handler mHandler = new Handler();
    public IANRListener mANRLis;
    private Context mContext;
    private final Thread mThread;
    private final Thread mMainThread;
    private Handler mAnrHandler;
    private HandlerThread mAnrHandlerThread;
    private long mTimeOutTime;

    public void setANRListener(IANRListener anrLis) {
        this.mANRLis = anrLis;
    }

    private Runnable mAnrRunnable = new Runnable() {
        @Override
        public void run() {
            generateStackTraces();
        }
    };

    public LooperANRMonitor(Context context, long timeOutTime, Thread thread) {
        mContext = context;
        mTimeOutTime = timeOutTime;
        mThread = thread;
        mMainThread = Looper.getMainLooper().getThread();
        mAnrHandlerThread = new HandlerThread("ANR HANDLER THREAD",Process.THREAD_PRIORITY_BACKGROUND);
        mAnrHandlerThread.start();
        mAnrHandler = new Handler(mAnrHandlerThread.getLooper());
    }

    @Override
    public void start(String msg, long startRealTime, long startCPUTime) {
        mMsgFinished = false;
        // Removing first leaves at most one pending timeout. LooperLoggerEx calls end only for
        // messages over its interval, so after a short message the timer is cleared only by the
        // next start. If the main thread sits idle that long, the task finds it waiting in
        // nativePollOnce and reports nothing.
        mAnrHandler.removeCallbacks(mAnrRunnable);
        mAnrHandler.postDelayed(mAnrRunnable, mTimeOutTime);
    }

    @Override
    public void end(String msg, long startRealTime, long startCPUTime, long consumeRealTime, long consumeCPUTime) {
        mMsgFinished = true;
        mAnrHandler.removeCallbacks(mAnrRunnable);
    }

    private boolean dumpStackTraces(Thread thread, StackTraceElement[] ste, StringBuilder buffer) {
        buffer.append(thread.getName() + " " + thread.getPriority() + " " + thread.getState() + "\n");

        int index = 0;
        for (StackTraceElement e : ste) {
            String line = e.toString();
            // An idle main looper is only waiting for messages, not stuck
            if (mThread == mMainThread && index == 0 && "android.os.MessageQueue.nativePollOnce(Native Method)".equals(line)) {
                return false;
            }

            buffer.append("  at " + line + "\n");
            index++;
        }
        buffer.append("\n");
        return true;
    }

    public void generateStackTraces() {
        final StringBuilder buffer = new StringBuilder();
        if (mThread != null) {
            StackTraceElement[] ste = mThread.getStackTrace();
            if (!dumpStackTraces(mThread, ste, buffer)) {
                return;
            }
        } else {
            Map<Thread, StackTraceElement[]> map = Thread.getAllStackTraces();
            Iterator<Map.Entry<Thread, StackTraceElement[]>> it = map.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Thread, StackTraceElement[]> entry = it.next();
                if (!dumpStackTraces(entry.getKey(), entry.getValue(), buffer)) {
                    return;
                }
            }
        }

        // If the message finished while the stacks were being collected, the report is dropped.
        if (!mMsgFinished) {
            buffer.insert(0, "FreeMem:" + getFreeMemory() + "\n");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mANRLis != null && buffer.length() > 0) {
                        mANRLis.anrStack(buffer.toString());
                    }
                }
            });
        }
    }


    private long getFreeMemory() {
        if (null == mContext) return 0;

        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        // Converts bytes to mebibytes; 524288000 bytes available gives 500.
        return mi.availMem / 0x100000L;
    }

    void stop(){
        mMsgFinished = true;
        mAnrHandler.removeCallbacks(mAnrRunnable);
    }
}
