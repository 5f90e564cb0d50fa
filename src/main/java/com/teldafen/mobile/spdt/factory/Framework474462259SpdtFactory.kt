/*
 * Picks the LogPathGetter implementation for the current flavor by comparing the runtime class of
 * Spdt.currentFlavor() with known flavor classes. VIVO and ANCHORVIVO share one getter, and HEYTAP
 * and ANCHORHEYTAP share another. MEIPAI has its own getter, and any other flavor gets the default
 * one. The return type is nullable, but every branch builds a non-null getter.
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
import com.yy.mobile.config.DefaultLogPathGetter
import com.yy.mobile.config.LogPathGetter
import com.yy.mobile.config.MPLogPathGetter
import com.yy.mobile.config.OPLogPathGetter
import com.yy.mobile.config.VivoLogPathGetter

@SpdtIndex("com.yy.mobile.config.LogPathGetter")
class Framework474462259SpdtFactory : SpdtExpectToActualFactory<LogPathGetter> {
    override fun create(): LogPathGetter? =
        when (Spdt.currentFlavor()::class) {
            VIVO::class -> VivoLogPathGetter()
            ANCHORVIVO::class -> VivoLogPathGetter()
            MEIPAI::class -> MPLogPathGetter()
            HEYTAP::class -> OPLogPathGetter()
            ANCHORHEYTAP::class -> OPLogPathGetter()
            else -> DefaultLogPathGetter()
        }
}
