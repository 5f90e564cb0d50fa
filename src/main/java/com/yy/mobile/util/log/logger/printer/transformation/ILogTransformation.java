/*
 * Contract mapping a log call's level, time, thread, tag, throwable and message to text.
 */
package com.yy.mobile.util.log.logger.printer.transformation;

/**
 * 把一条日志转成写入文件的一行
 */
public interface ILogTransformation {
    String log(String level, long time, String thread, String tag, Throwable throwable,
               String msgWithFormat, Object... args);
}
