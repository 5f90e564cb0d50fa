/*
 * Supplies DefaultSpdtLogInit as the SpdtLogInit implementation under its SpdtIndex key; create
 * returns a new instance on every call, whatever the flavor.
 */
package com.teldafen.mobile.spdt.factory

import com.teldafen.mobile.spdt.SpdtExpectToActualFactory
import com.teldafen.mobile.spdt.annotation.SpdtIndex
import com.yy.mobile.util.log.DefaultSpdtLogInit
import com.yy.mobile.util.log.SpdtLogInit

@SpdtIndex("com.yy.mobile.util.log.SpdtLogInit")
class Framework402016676SpdtFactory : SpdtExpectToActualFactory<SpdtLogInit> {
    override fun create(): SpdtLogInit? = DefaultSpdtLogInit()
}
