package com.yy.mobile.util.javascript.apiModule;

/**
 * Adds a variant whose argument reaches JS as is, while invokeCallback's goes through JSON.parse.
 */
public interface INewJSCallback extends IApiModule.IJSCallback {

    /**
     * @param params 原样交给 JS 侧的表达式，不经 JSON.parse
     */
    void invokeCallbackWithoutJsonParse(String params);
}
