/*
 * Contract for queued tasks with a delay in milliseconds, an optional priority and an optional
 * callback, plus removal of a pending task.
 */
package com.yy.mobile.util.taskexecutor;

/**
 * 顺序执行任务的队列: 前一个任务执行完才开始下一个.
 */
public interface IQueueTaskExecutor {

    void execute(Runnable task, long delayMills);

    void execute(Runnable task, long delayMills, int priority);

    void execute(Runnable task, Runnable callBack, long delayMills);

    void execute(Runnable task, Runnable callBack, long delayMills, int priority);

    void removeTask(Runnable task);
}
