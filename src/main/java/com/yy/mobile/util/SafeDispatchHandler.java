/*
 * A Handler whose dispatchMessage logs and swallows any Throwable thrown by a callback or
 * handleMessage, so a failing message does not propagate out of the looper.
 */
package com.yy.mobile.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.yy.mobile.util.log.MLog;

/**
 * 分发消息时捕获并记录消息抛出的异常
 */
public class SafeDispatchHandler extends Handler {

    public SafeDispatchHandler() {
        super();
    }

    public SafeDispatchHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void dispatchMessage(Message msg) {
        try {
            super.dispatchMessage(msg);
        } catch (Throwable t) {
            MLog.error("SafeDispatchHandler", "dispatchMessage error", t);
        }
    }
}
