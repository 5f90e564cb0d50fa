/*
 * Exposes one invoke entry point to page JavaScript, which looks up a registered API module by
 * name and returns its result as a JSON string. Each call gets a callback bound to the JS-side
 * callback name. When a module answers later, the answer is posted to the main looper and pushed
 * into the WebView as a javascript: URL that calls window.YYApiCore.invokeWebMethod. The WebView
 * is held weakly, so callbacks that arrive after it has been collected are dropped. release
 * detaches the bridge registered as AndroidJSInterfaceV2 and releases every module.
 */
package com.yy.mobile.util.javascript;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.yy.mobile.util.javascript.apiModule.ApiModuleManager;
import com.yy.mobile.util.javascript.apiModule.IApiModule;
import com.yy.mobile.util.javascript.apiModule.INewJSCallback;
import com.yy.mobile.util.json.JsonParser;
import com.yy.mobile.util.log.MLog;

import java.lang.ref.WeakReference;

/**
 * JS平台提供的给JS 调用的API
 * 1. api的参数使用JSON解析
 * 2. api的结果需要使用JSON化,包括当前这个API的执行，也包括异步等待结果的回调回去
 *
 *
 */

public class JavaScriptInterface {
    /**
     * Null when the constructor got a null WebView; every use checks for that before calling get.
     */
    public WeakReference<WebView> webViewHolder;

    public JavaScriptInterface(WebView webView) {
        if (webView != null) {
            webViewHolder = new WeakReference(webView);
        }
    }

    private ApiModuleManager v2ApiModuleManager = new ApiModuleManager();

    public void addApiModule(IApiModule moModule) {
        v2ApiModuleManager.addModule(moModule);
    }

    public void removeApiModule(String moduleName) {
        v2ApiModuleManager.removeModuleByName(moduleName);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void release() {
        if (webViewHolder != null) {
            WebView webView = webViewHolder.get();
            // removeJavascriptInterface exists from API 11 on, and this check requires a level
            // above HONEYCOMB.
            if (webView != null && Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                webView.removeJavascriptInterface("AndroidJSInterfaceV2");
            }
        }

        if (v2ApiModuleManager != null) {
            v2ApiModuleManager.release();
        }
    }

    /**
     * 统一的JS->JAVA API入口
     *
     * @param moduleName 为该功能模块的名称
     * @param methodName  为该功能模块提供的方法名称，一个module可以有多个method
     * @param params      JS的传递数据,该值要为一个json字符串
     * @param jsCallback  JS提供的的回调方法名称
     * @return 返回一个JSON字符串
     */
    @JavascriptInterface
    public String invoke(String moduleName, String methodName, String params, String jsCallback) {
        try {
            // The module map is a ConcurrentHashMap, so a null moduleName makes this lookup throw;
            // the catch below turns that into the -1 result.
            IApiModule module = v2ApiModuleManager.getModule(moduleName);
            if (module != null) {
                // genJSCallback yields null when jsCallback is null or empty, so such a module
                // receives no callback object.
                String result = module.invoke(methodName, params, genJSCallback(jsCallback));
                if (MLog.isLogLevelAboveDebug()) {
                    MLog.debug("JavaScriptInterface", "module %s name %s params %s callback %s result %s", moduleName, methodName, params, jsCallback, result);
                }

                // Makes sure the page always gets a JSON object it can parse, even from modules
                // that return nothing.
                if ("".equals(result) || result == null) {
                    result = "{}";
                }
                return result;
            }
        } catch (Throwable e) {
            MLog.error("JavaScriptInterface", "invoke module = " + moduleName + ", name = " + methodName + ", parameters = " + params + ", error happen e = " + e, e);
        }
        // Reached when no module has that name or the module threw; the page then gets the JSON
        // form of ResultData(-1).
        return JsonParser.toJson(new ResultData(-1));
    }

 /**
     * 维护UI线程的Handler
     */
    private Handler mtHandler = new Handler(Looper.getMainLooper());

    /**
     * 统一调用Js层回调接口方法
     *
     * @param callbackName JS侧方法名
     * @param params       要返回给JS层的数据,一个json字符串
     */
    public void invokeJSCallback(final String callbackName, final String params) {
        // Bridge calls arrive off the main thread, and WebView methods must run on the UI thread,
        // so the script is built and loaded inside this posted task.
        mtHandler.post(new Runnable() {
            @Override
            public void run() {
                if (webViewHolder != null) {
                    WebView webView = webViewHolder.get();
                    if (webView != null) {
                        try {
                            // The callback name goes in escaped inside single quotes, while params
                            // is pasted in unquoted as the argument of JSON.parse; a parse error
                            // is caught in the page and logged to its console.
                            final String invokeStr = String.format("javascript:try{" +
                                    "window.YYApiCore.invokeWebMethod('%s',JSON.parse(%s))}" +
                                    "catch(e){if(console)console.log(e)}" , escapeJsString(callbackName), params);

                            if (!MLog.isLogLevelAboveVerbose()) {
                                MLog.verbose("JavaScriptInterface", invokeStr);
                            }
                            webView.loadUrl(invokeStr);
                        } catch (Exception e) {
                            MLog.error("JavaScriptInterface", e);
                        }
                    }
                }
            }
        });
    }

    public void invokeJSCallbackWithOutJsonParse(final String callbackName, final String params) {
        mtHandler.post(new Runnable() {
            @Override
            public void run() {
                if (webViewHolder != null) {
                    WebView webView = webViewHolder.get();
                    if (webView != null) {
                        try {
                            // Unlike invokeJSCallback, params is pasted in as a plain JavaScript
                            // expression, so an object literal such as {"code":0} reaches the page
                            // as an object without any parsing step.
                            final String invokeStr = String.format("javascript:try{" +
                                    "window.YYApiCore.invokeWebMethod('%s',%s)}" +
                                    "catch(e){if(console)console.log(e)}" , escapeJsString(callbackName), params);

                            if (!MLog.isLogLevelAboveVerbose()) {
                                MLog.verbose("JavaScriptInterface", invokeStr);
                            }

                            // evaluateJavascript only exists from API 19, so API 18 and lower
                            // always go through loadUrl.
                            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                                webView.loadUrl(invokeStr);
                            } else {
                                // fall back to loadUrl if evaluateJavascript fails
                                try{
                                    webView.evaluateJavascript(invokeStr,null);
                                }catch(Exception e){
                                    MLog.error(this,e);
                                    MLog.info(this,"switch to call loadUrl");
                                    webView.loadUrl(invokeStr);
                                }
                            }
                        } catch (Exception e) {
                            MLog.error("JavaScriptInterface", e);
                        }
                    }
                }
            }
        });
    }

    private static String escapeJsString(String value) {
        if (value == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '_' || c == '.' || c == '$') {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    /**
     * 生成JS回调接口
     */
    private IApiModule.IJSCallback genJSCallback(final String callbackName) {
        // A null or empty name means the page asked for no reply, so no callback object is
        // created.
        if (callbackName != null && callbackName.length() > 0) {
            return new INewJSCallback() {
                @Override
                public void invokeCallback(String params) {
                    invokeJSCallback(callbackName, params);
                }

                @Override
                public void invokeCallbackWithoutJsonParse(String params) {
                    invokeJSCallbackWithOutJsonParse(callbackName, params);
                }
            };
        }
        return null;
    }
}
