/*
 * A Handler bound to a given looper whose toString reads HandlEx(name) followed by the default
 * Handler text.
 */
package com.yy.mobile.util.taskexecutor;

import android.os.Handler;
import android.os.Looper;

/**
 * 带名字的Handler, 名字出现在looper的消息日志里.
 */
public class HandlEx extends Handler {
    private final String mName;

    public HandlEx(String name, Looper looper) {
        super(looper);
        mName = name;
    }

    @Override
    public String toString() {
        return "HandlEx(" + mName + ") " + super.toString();
    }
}
