package com.yy.mobile.util.log;

import com.teldafen.mobile.spdt.annotation.SpdtExpect;

/**
 * 各渠道的日志初始化选项，MLog.initialize 中通过 Spdt.of(SpdtLogInit.class) 取得
 */
@SpdtExpect
public interface SpdtLogInit {

    /**
     * 日志文件是否加密
     */
    boolean needEncryption();

    /**
     * 是否允许日志输出到 Logcat（debug 包才真正输出）
     */
    boolean enableLogcat();
}
