/*
 * Hooks into the current thread's Looper by installing a LooperLoggerEx as its message logger, and
 * registers MsgExcuteListeners on that logger. One listener forwards messages whose
 * consumeRealTime exceeds SLOW_MSG_INTERVAL to the IMsgListener. A LooperANRMonitor, created on
 * the first setANRListener call, is registered as a second listener. start must run on the thread
 * being watched, since it takes that thread's Looper. stop unhooks the logger and stops the ANR
 * monitor.
 */
package com.yy.mobile.stuckminor.loopermintor;

import android.content.Context;
import android.os.Looper;

import com.yy.mobile.stuckminor.base.IANRListener;
import com.yy.mobile.stuckminor.base.ILooperMonitor;
import com.yy.mobile.stuckminor.base.IMsgListener;

/**
 * 监控当前线程的looper: 执行超过间隔的消息交给IMsgListener, 卡住的消息交给LooperANRMonitor.
 */
public class LooperMonitor implements ILooperMonitor {
    private static final long SLOW_MSG_INTERVAL = 100;

    private final LooperLoggerEx mLooperLogger = new LooperLoggerEx();
    private LooperANRMonitor mANRMonitor;
    /**
     * Volatile, so end sees a listener set from any thread; end reads it once into a local so it
     * cannot turn null between the check and the call.
     */
    private volatile IMsgListener mMsgListener;
    private Looper mLooper;

    private final MsgExcuteListener mSlowMsgListener = new MsgExcuteListener() {
        @Override
        public void start(String msg, long startRealTime, long startCPUTime) {
        }

        @Override
        public void end(String msg, long startRealTime, long startCPUTime, long consumeRealTime, long consumeCPUTime) {
            IMsgListener listener = mMsgListener;
            // The comparison is strict, so a message that takes exactly 100 is not reported.
            if (listener != null && consumeRealTime > SLOW_MSG_INTERVAL) {
                listener.onSlowMsg(msg, startRealTime, startCPUTime, consumeRealTime, consumeCPUTime);
            }
        }
    };

    public LooperMonitor() {
        // every message ends, so that the ANR monitor is disarmed after a quick one
        mLooperLogger.setInterval(-1);
        mLooperLogger.registerMsgExcuteListener(mSlowMsgListener);
    }

    @Override
    public void setANRListener(Context context, IANRListener anrListener, long timeOutTime, Thread thread) {
        // Only the first call creates and registers the monitor. Later calls ignore their context,
        // timeout and thread and replace only the listener.
        if (mANRMonitor == null) {
            mANRMonitor = new LooperANRMonitor(context, timeOutTime, thread);
            mLooperLogger.registerMsgExcuteListener(mANRMonitor);
        }
        mANRMonitor.setANRListener(anrListener);
    }

    @Override
    public void setMsgListener(IMsgListener msgListener) {
        mMsgListener = msgListener;
    }

    @Override
    public void start() {
        // Null on a thread without a Looper; nothing is hooked then, and stop has nothing to undo.
        mLooper = Looper.myLooper();
        if (mLooper != null) {
            mLooper.setMessageLogging(mLooperLogger);
        }
    }

    @Override
    public void stop() {
        if (mLooper != null) {
            // Clearing installs no logger at all, so a logger that was set before start is not
            // restored.
            mLooper.setMessageLogging(null);
            mLooper = null;
        }
        if (mANRMonitor != null) {
            mANRMonitor.stop();
        }
    }
}
