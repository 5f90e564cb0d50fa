/*
 * Wraps the application's private livekit_pref SharedPreferences in a YSharedPref; the private
 * constructor leaves the lazily created instance as the only way in.
 */
package com.yy.mobile.uniondif

import android.content.Context
import android.content.SharedPreferences

import com.yy.mobile.util.activity.YYActivityManager
import com.yy.mobile.util.pref.YSharedPref

class LiveKitPref private constructor(pref: SharedPreferences) : YSharedPref(pref) {
    companion object {
        val instance by lazy {
            LiveKitPref(YYActivityManager.INSTANCE.application.getSharedPreferences("livekit_pref", Context.MODE_PRIVATE))
        }
    }
}
