/*
 * Picks the live-kit channel implementation for the running build flavor: create compares the
 * class of Spdt.currentFlavor() against a fixed set of flavor annotation classes and returns a new
 * channel object on each call, falling back to YYLiveKitChannel for any flavor not listed.
 */
package com.teldafen.mobile.spdt.factory

import com.teldafen.mobile.spdt.Spdt
import com.teldafen.mobile.spdt.SpdtExpectToActualFactory
import com.teldafen.mobile.spdt.annotation.ANCHORHEYTAP
import com.teldafen.mobile.spdt.annotation.ANCHORVIVO
import com.teldafen.mobile.spdt.annotation.HEYTAP
import com.teldafen.mobile.spdt.annotation.MEIPAI
import com.teldafen.mobile.spdt.annotation.SpdtIndex
import com.teldafen.mobile.spdt.annotation.VIVO
import com.yy.mobile.uniondif.LiveKitAppidManager

@SpdtIndex("com.yy.mobile.uniondif.LiveKitAppidManager.DefaultLiveKitChannel")
class Framework458576822SpdtFactory : SpdtExpectToActualFactory<LiveKitAppidManager.DefaultLiveKitChannel> {
    override fun create(): LiveKitAppidManager.DefaultLiveKitChannel? =
        when (Spdt.currentFlavor()::class) {
            VIVO::class -> LiveKitAppidManager.VIVOLiveKitChannel()
            ANCHORVIVO::class -> LiveKitAppidManager.VIVOLiveKitChannel()
            MEIPAI::class -> LiveKitAppidManager.MPLiveKitChannel()
            HEYTAP::class -> LiveKitAppidManager.OPLiveKitChannel()
            ANCHORHEYTAP::class -> LiveKitAppidManager.OPLiveKitChannel()
            else -> LiveKitAppidManager.YYLiveKitChannel()
        }
}
