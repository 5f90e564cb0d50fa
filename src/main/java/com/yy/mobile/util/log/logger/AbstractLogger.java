package com.yy.mobile.util.log.logger;

/**
 * logger 基类
 */
public abstract class AbstractLogger {

    /**
     * 输出等级，见 android.util.Log
     */
    protected int mOutputLevel;

    /**
     * @param level         日志等级，如 "I/:"
     * @param time          日志时间
     * @param thread        线程名称
     * @param tag           标签
     * @param throwable     异常对象，可为 null
     * @param msgWithFormat 日志格式
     * @param args          参数
     */
    public abstract void log(String level, long time, String thread, String tag, Throwable throwable,
                             String msgWithFormat, Object... args);

    public abstract void flush();

    public abstract void stop();

    /**
     * Takes an android.util.Log priority such as Log.INFO; how it filters is up to the subclass.
     */
    public void setOutputLevel(int level) {
        mOutputLevel = level;
    }
}
