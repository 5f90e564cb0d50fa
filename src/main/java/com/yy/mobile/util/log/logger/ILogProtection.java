package com.yy.mobile.util.log.logger;

/**
 * 写日志出错保护
 */
public interface ILogProtection {

    /**
     * 记录一次出错
     */
    void active();

    /**
     * 出错太多，应停止写入
     */
    boolean errWarning();
}
