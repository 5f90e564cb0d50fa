/*
 * Serves as the Printer a Looper writes to before and after each message it dispatches, with lines
 * that begin with ">" and "<" respectively. It notifies every listener at each start. At the end
 * it notifies them only when the wall time exceeded mInterval, passing both wall-clock and thread
 * CPU durations.
 */
package com.yy.mobile.stuckminor.loopermintor;

import android.os.SystemClock;
import android.util.Printer;

import java.util.Vector;

class LooperLoggerEx implements Printer {
    private Vector<MsgExcuteListener> mMsgExcuteListeners;
    /**
     * Defaults to 0, so until it is set every message lasting at least 1 ms reports an end.
     */
    private long mInterval;
    private String mStartLog = null;
    private long mStartRtime = -1;
    private long mStartCtime = -1;
    private boolean mHasStartLog = false;

    LooperLoggerEx() {
        mMsgExcuteListeners = new Vector<>();
    }

    public void registerMsgExcuteListener(MsgExcuteListener msgExcuteListener) {
        this.mMsgExcuteListeners.add(msgExcuteListener);
    }

    public void unregisterMsgExcuteListener(MsgExcuteListener msgExcuteListener) {
        this.mMsgExcuteListeners.remove(msgExcuteListener);
    }

    public void setInterval(long interval) {
        this.mInterval = interval;
    }

    @Override
    public void println(String log) {
        if (log.startsWith(">")) {
            mStartRtime = SystemClock.elapsedRealtime();
            mStartCtime = SystemClock.currentThreadTimeMillis();
            mStartLog = log;
            mHasStartLog = true;
            for (MsgExcuteListener listener : mMsgExcuteListeners) {
                listener.start(mStartLog, mStartRtime, mStartCtime);
            }
        } else if (mHasStartLog && log.startsWith("<")) {
            mHasStartLog = false;
            long finishRtime = SystemClock.elapsedRealtime();
            long rTime = finishRtime - mStartRtime;
            if (rTime > mInterval) {
                long finishCtime = SystemClock.currentThreadTimeMillis();
                long cTime = finishCtime - mStartCtime;
                for (MsgExcuteListener listener : mMsgExcuteListeners) {
                    listener.end(mStartLog, mStartRtime, mStartCtime, rTime, cTime);
                }
            }
        }
    }
}
