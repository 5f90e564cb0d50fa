/*
 * Builds trace IDs from a random UUID joined to a minute-resolution timestamp. The timestamp is
 * kept in currentTime and updated by a receiver for the system's per-minute tick.
 */
package com.yy.mobile.http.time

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.ui.utils.DateUtils
import com.yy.mobile.util.log.MLog
import java.util.Date
import java.util.UUID

internal object UUIDManager {

    private var currentTime : String

    private val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            MLog.info("UUIDManager","onReceive")
            currentTime = DateUtils.dateToString(Date(), "yyyyMMddHHmm")
        }
    }

    init {
        val intentFilter = IntentFilter()
        intentFilter.addAction(Intent.ACTION_TIME_TICK)
        // If appContext is null, no receiver is registered and currentTime keeps its first value.
        BasicConfig.getInstance().appContext?.registerReceiver(receiver, intentFilter)
        currentTime = DateUtils.dateToString(Date(), "yyyyMMddHHmm")
    }
    fun getTraceId() : String {
        return "${UUID.randomUUID()}-${currentTime}"
    }
}
