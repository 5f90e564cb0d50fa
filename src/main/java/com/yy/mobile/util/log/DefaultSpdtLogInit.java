/*
 * Both answers are constants with no state behind them, so every call returns the same values.
 */
package com.yy.mobile.util.log;

import com.teldafen.mobile.spdt.annotation.SpdtActual;

/**
 * 默认渠道：日志明文保存，允许输出到 Logcat
 */
@SpdtActual
public class DefaultSpdtLogInit implements SpdtLogInit {

    @Override
    public boolean needEncryption() {
        return false;
    }

    @Override
    public boolean enableLogcat() {
        return true;
    }
}
