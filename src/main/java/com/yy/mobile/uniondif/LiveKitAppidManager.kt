/*
 * Chooses which live-kit channel the app uses, and with it the appid, scene id and biz name. The
 * default channel comes from the DefaultLiveKitChannel implementation that SpdtProxy resolves
 * among the SpdtActual classes. setCurChannel stores a chosen channel and its three values in
 * LiveKitPref. The getters read those stored values and fall back to the default channel's until
 * something has been stored.
 */
package com.yy.mobile.uniondif

import com.teldafen.mobile.spdt.SpdtProxy
import com.teldafen.mobile.spdt.annotation.ANCHORHEYTAP
import com.teldafen.mobile.spdt.annotation.ANCHORVIVO
import com.teldafen.mobile.spdt.annotation.HEYTAP
import com.teldafen.mobile.spdt.annotation.MEIPAI
import com.teldafen.mobile.spdt.annotation.SpdtActual
import com.teldafen.mobile.spdt.annotation.SpdtExpect
import com.teldafen.mobile.spdt.annotation.VIVO
import com.yy.mobile.util.DontProguardClass

@DontProguardClass
object LiveKitAppidManager {

    /**
     * No implementation here returns the TEST constants, so they are reachable only through
     * setCurChannel.
     */
    enum class CHANNEL(val appid: Int, val sceneId: Int, val bizName: String) {
        YY(15013, 15013, "yymand"),
        MPTEST(1018798601, 1032, "yym170and"),
        MPPRODUCT(1158714531, 1031, "yym170and"),
        VIVOTEST(1477751270, 1040, "yym193and"),
        VIVOPRODUCT(1253056048, 1039, "yym193and"),
        OPPOTEST(1077247693, 1050, "yym236and"),
        OPPOPRODUCT(1405942176, 1049, "yym236and")
    }

    @SpdtExpect
    interface DefaultLiveKitChannel {
        fun get(): CHANNEL
    }

    /**
     * The only implementation whose SpdtActual carries no flavor marker.
     */
    @SpdtActual
    class YYLiveKitChannel : DefaultLiveKitChannel {
        override fun get(): CHANNEL {
            return CHANNEL.YY
        }
    }

    @SpdtActual(MEIPAI::class)
    class MPLiveKitChannel : DefaultLiveKitChannel {
        override fun get(): CHANNEL {
            return CHANNEL.MPPRODUCT
        }
    }

    @SpdtActual(values = [VIVO::class, ANCHORVIVO::class])
    class VIVOLiveKitChannel : DefaultLiveKitChannel {
        override fun get(): CHANNEL {
            return CHANNEL.VIVOPRODUCT
        }
    }

    @SpdtActual(values = [HEYTAP::class, ANCHORHEYTAP::class])
    class OPLiveKitChannel : DefaultLiveKitChannel {
        override fun get(): CHANNEL {
            return CHANNEL.OPPOPRODUCT
        }
    }


    private val defaultChannel: DefaultLiveKitChannel by SpdtProxy(DefaultLiveKitChannel::class.java)


    fun getCurChannel(): CHANNEL {
        // CHANNEL.valueOf throws IllegalArgumentException if the stored name matches no constant.
        val name: String = LiveKitPref.instance.getString("LIVEKIT_CURRENT_CHANNEL", defaultChannel.get().name)
        return CHANNEL.valueOf(name)
    }

    fun setCurChannel(channel: CHANNEL) {
        LiveKitPref.instance.putString("LIVEKIT_CURRENT_CHANNEL", channel.name)
        // The name and the three values are stored under separate keys, so the getters below agree
        // with getCurChannel only when the channel is changed through this method.
        setLiveKitConfig(channel.appid, channel.sceneId, channel.bizName)
    }

    private fun setLiveKitConfig(appid: Int, sceneid: Int, bizname: String) {
        LiveKitPref.instance.putInt("LIVEKIT_APPID", appid)
        LiveKitPref.instance.putInt("LIVEKIT_SCENEID", sceneid)
        LiveKitPref.instance.putString("LIVEKIT_BIZNAME", bizname)
    }

    fun getLiveKitAppid() = LiveKitPref.instance.getInt("LIVEKIT_APPID", defaultChannel.get().appid)

    fun getLiveKitSceneid() = LiveKitPref.instance.getInt("LIVEKIT_SCENEID", defaultChannel.get().sceneId)

    fun getLiveKitBizname(): String = LiveKitPref.instance.getString("LIVEKIT_BIZNAME", defaultChannel.get().bizName)
}
