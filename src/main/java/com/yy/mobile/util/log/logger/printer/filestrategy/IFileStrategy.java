/*
 * Contract that takes a directory and name prefix and returns the current or a forced new file.
 */
package com.yy.mobile.util.log.logger.printer.filestrategy;

import java.io.File;

/**
 * 日志文件策略：决定当前写入哪个文件
 */
public interface IFileStrategy {

    void updatePath(String dir, String fileNamePrefix);

    File getFile();

    /**
     * 强制新建文件
     */
    File createNewFileForce();
}
