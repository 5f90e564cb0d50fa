/*
 * Single callback that receives the path of the new log file.
 */
package com.yy.mobile.util.log.logger.printer.writer;

/**
 * 日志文件变化回调
 */
public interface IPrinterListener {
    void onLogFileNameChanged(String newFilePath);
}
