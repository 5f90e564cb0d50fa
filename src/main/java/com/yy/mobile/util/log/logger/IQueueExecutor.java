/*
 * Contract for handing logging Runnables to an executor.
 */
package com.yy.mobile.util.log.logger;

/**
 * 按提交顺序依次执行日志任务
 */
public interface IQueueExecutor {
    void execute(Runnable runnable);
}
