/*
 * Contract for a JS module binder: it names its module, reports whether it handles a method, and
 * runs that method, returning a string.
 */
package com.yy.mobile.js

import com.yy.mobile.util.javascript.apiModule.IApiModule

/**
 * 一个 JS 模块的绑定类（`<包名>.<模块名>$$Binder`），由 JsBinders 反射创建
 */
interface JsBinder {

    val moduleName: String

    fun contains(method: String?): Boolean

    fun invoke(method: String?, param: String?, callback: IApiModule.IJSCallback?, jsApiParam: JsApiParam?): String?

    fun inject()

    fun release()
}
