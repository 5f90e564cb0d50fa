package com.yy.mobile.util.javascript.apiModule;

/**
 * 一个给 JS 调用的功能模块，按模块名注册
 */
public interface IApiModule {

    /**
     * The name the module is registered and looked up under.
     */
    String moduleName();

    /**
     * @param name     方法名
     * @param params   JSON 参数
     * @param callback 异步结果回调给 JS，可为 null
     * @return JSON 结果
     */
    String invoke(String name, String params, IJSCallback callback);

    void release();

    interface IJSCallback {
        /**
         * @param param JSON 字符串，交给 JS 侧 JSON.parse
         */
        void invokeCallback(String param);
    }
}
