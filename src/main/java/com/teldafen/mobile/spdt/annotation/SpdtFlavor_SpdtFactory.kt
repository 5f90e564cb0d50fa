/*
 * Returns a new VIVO instance as the flavor each time create is called.
 */
package com.teldafen.mobile.spdt.annotation

import com.teldafen.mobile.spdt.SpdtExpectToActualFactory

@SpdtKeep
class SpdtFlavor_SpdtFactory : SpdtExpectToActualFactory<SpdtFlavor> {
    override fun create(): SpdtFlavor = VIVO()
}
