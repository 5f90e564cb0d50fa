/*
 * Package-private callbacks for the start and end of each message, carrying real and CPU times.
 */
package com.yy.mobile.stuckminor.loopermintor;

interface MsgExcuteListener {

    void start(String msg, long startRealTime, long startCPUTime);

    void end(String msg, long startRealTime, long startCPUTime, long consumeRealTime, long consumeCPUTime);
}
