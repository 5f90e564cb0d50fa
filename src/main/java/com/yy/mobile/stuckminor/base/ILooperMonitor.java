/*
 * Contract for watching a thread's message loop: set listeners for stalls and slow messages, then
 * start and stop.
 */
package com.yy.mobile.stuckminor.base;

import android.content.Context;

public interface ILooperMonitor {

    void setANRListener(Context context, IANRListener anrListener, long timeOutTime, Thread thread);

    void setMsgListener(IMsgListener msgListener);

    void start();

    void stop();
}
