package com.yy.mobile.config;

import com.teldafen.mobile.spdt.annotation.SpdtExpect;

/**
 * 各渠道的日志路径提供者，由 Spdt.of(LogPathGetter.class) 按当前 flavor 取得
 */
@SpdtExpect
public interface LogPathGetter {
}
