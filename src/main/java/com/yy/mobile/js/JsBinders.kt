/*
 * Keeps a registry of JsBinder objects found by reflection and routes inject, invoke and release
 * calls to them by module name. initPlugin must run first; until then invoke returns
 * NOT_FOUND_METHOD and the other two calls do nothing.
 */
package com.yy.mobile.js

import android.util.Log

import com.yy.mobile.util.javascript.apiModule.IApiModule

import java.util.concurrent.ConcurrentHashMap

/**
 * JsBinders  JS绑定
 */
object JsBinders {

    val SEPARATOR = "\$\$"
    val JS_END_FILE = "Binder"

    val NOT_FOUND_METHOD = "error:not match the method"


    val jsModules = listOf("channel", "data", "device", "mobileAct", "shenqu", "ui", "h5push")


    private val binders = ConcurrentHashMap<String, JsBinder>()

    fun initPlugin(clazz: Any) {
        val pckName = clazz.javaClass.`package`?.name
        for (module in jsModules) {
            // With package com.a and module channel this is com.a.channel$$Binder; entries are
            // keyed by class name, so calling initPlugin again replaces earlier binders.
            val className = pckName + "." + module + SEPARATOR + JS_END_FILE
            val binderClass: Class<*>?
            try {
                binderClass = Class.forName(className)
                if (binderClass != null) {
                    // Needs a no-arg constructor; only ClassNotFoundException is caught, so other
                    // reflection errors reach the caller.
                    val obj = binderClass.newInstance()
                    if (obj is JsBinder) {
                        binders[className] = obj
                    }
                }
            } catch (e: ClassNotFoundException) {
                Log.i("JsBinders", "initPlugin, className:$className not found")
            }
        }
    }

    fun inject(moduleName: String?) {
        moduleName?.let {
            for (binder in binders.entries) {
                if (binder.value.moduleName == it) {
                    binder.value.inject()
                }
            }
        }
    }

    fun invoke(
        moduleName: String?,
        method: String?,
        param: String?,
        callback: IApiModule.IJSCallback?,
        jsApiParam: JsApiParam?
    ): String? {
        // The first binder whose module matches and which reports the method wins; when several
        // qualify, the map's iteration order decides.
        for ((_, value) in binders) {
            if (value.moduleName == moduleName && value.contains(method)) {
                return value.invoke(method, param, callback, jsApiParam)
            }
        }
        return NOT_FOUND_METHOD
    }

    fun release(moduleName: String?) {
        for (binder in binders) {
            if (binder.value.moduleName == moduleName) {
                binder.value.release()
            }
        }
    }
}
