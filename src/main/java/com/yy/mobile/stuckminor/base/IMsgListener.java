/*
 * Callback given a message's text, its real and CPU start times, and the real and CPU time it
 * consumed.
 */
package com.yy.mobile.stuckminor.base;

/**
 * 听取执行慢的消息.
 */
public interface IMsgListener {
    void onSlowMsg(String msg, long startRealTime, long startCPUTime, long consumeRealTime, long consumeCPUTime);
}
