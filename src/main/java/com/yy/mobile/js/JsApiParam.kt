package com.yy.mobile.js

/**
 * 调用方随 JsBinders.invoke 交给绑定类的调用参数
 */
open class JsApiParam
