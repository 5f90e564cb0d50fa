/*
 * Holds a debug signal AP setting for LoginRequest as a one-entry map keyed by byte 1. It is
 * loaded from LiveKitPref when the object is first used, and each valid update is persisted.
 */
package com.yy.mobile.uniondif

import com.yy.mobile.util.log.MLog
import com.yyproto.outlet.LoginRequest

object SignalAPConfigManager {

    // 字符串形式：1:biz:appid
    var signalMap = getSignalApConfig()

    fun setSignalApConfig(apString: String) {
        val trimStr = apString.trim()
        // Blank input clears both the stored string and the map.
        if (trimStr.isEmpty()) {
            LiveKitPref.instance.putString("SIGNAL_AP_KEY", "")
            signalMap = emptyMap()
            return
        }
        try {
            // For 1:biz:appid the map gets ConfigDbgItem(biz, appid), and the first field is not
            // read. Fewer than three fields throw, which is logged and leaves both the map and the
            // stored string as they were.
            val liveSignalConfig = trimStr.split(":")
            signalMap = mapOf(
                1.toByte() to
                        LoginRequest.ConfigDbgItem(
                            liveSignalConfig[1],
                            liveSignalConfig[2]
                        )
            )
            LiveKitPref.instance.putString("SIGNAL_AP_KEY", trimStr)
        } catch (e: Exception) {
            MLog.error("SignalAPConfigManager", "setSignalApConfig error = ", e)
        }
    }

    fun getAPString(): String = LiveKitPref.instance.getString("SIGNAL_AP_KEY", "")

    private fun getSignalApConfig(): Map<Byte, LoginRequest.ConfigDbgItem> {
        val APString = LiveKitPref.instance.getString("SIGNAL_AP_KEY", "")
        if (APString.isEmpty()) {
            return emptyMap()
        }
        MLog.info("SignalAPConfigManager", "getSignalApConfig: -> APString = $APString")
        return try {
            // Uses the same parsing as setSignalApConfig, but a malformed stored string yields an
            // empty map.
            val liveSignalConfig = APString.split(":")
            mapOf(
                1.toByte() to LoginRequest.ConfigDbgItem(
                    liveSignalConfig[1],
                    liveSignalConfig[2]
                )
            )
        } catch (e: Exception) {
            MLog.error("SignalAPConfigManager", "getSignalApConfig error = ", e)
            emptyMap()
        }
    }

}
