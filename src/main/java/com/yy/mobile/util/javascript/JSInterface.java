package com.yy.mobile.util.javascript;

import android.webkit.JavascriptInterface;

import com.yy.mobile.util.javascript.apiModule.ApiModuleManager;
import com.yy.mobile.util.javascript.apiModule.IApiModule;
import com.yy.mobile.util.json.JsonParser;
import com.yy.mobile.util.log.MLog;

import org.jetbrains.annotations.NotNull;

/**
 * <p>
 *     JS platform layer interaction bridge which accept the call_hanlder from JS code.
 * </p>
 * <p>
 *     V2: {@link ApiModuleManager} support added.
 * </p>
 *
 */
public class JSInterface {

    /**
     * Must be non-null. It receives every script string built for module callbacks.
     */
    private final ICallBack mCallback;

    private ApiModuleManager v2ApiModuleManager = new ApiModuleManager();

    public JSInterface( @NotNull ICallBack callback) {
        mCallback = callback;
    }

    public void addApiModule(IApiModule moModule) {
        v2ApiModuleManager.addModule(moModule);
    }

    public void removeApiModule(String moduleName) {
        v2ApiModuleManager.removeModuleByName(moduleName);
    }

    public void release() {
        v2ApiModuleManager.release();
    }

    /**
     * JS callback this method to invoke platform implementation.
     * The invoke map the callback id with invoke method while the method might be called concurrently.
     *
     * @param moduleName the api module name
     * @param name the api name
     * @param parameters the json representation of parameters
     * @param callback   the json representation of callback info
     * @return json string of the return value
     */
    @JavascriptInterface
    public String invoke(String moduleName,String name, String parameters, String callback){
        // Any Throwable from a module is caught and logged here, so it never crosses the
        // JavaScript bridge.
        try {
            IApiModule module = v2ApiModuleManager.getModule(moduleName);
            if(module!=null){
                return module.invoke(name,parameters,new JSInterface.JSCallbackAdapter(callback, mCallback));
            }
        } catch (Throwable e) {
            MLog.error("JSInterface", "invoke module = "+moduleName+", name = "+name+", parameters = "+parameters+", error happen e = "+e, e);
        }
        // Returned both for an unknown module name and after an exception.
        return JsonParser.toJson(new ResultData(-1));
    }

    /**
     * Interact with the context(Activity, Fragment, etc) which runs the JS code.
     */
    public interface ICallBack{
        /**
         * invoke JS method named callback and parameters
         * @param queryString callback and parameter
         */
        void invoke(String queryString);
    }

    /**
     * One adapter per invoke call. It binds the callback name supplied by JavaScript to the host
     * callback.
     */
    private static class JSCallbackAdapter implements IApiModule.IJSCallback{

        private final String callbackName;
        private final ICallBack method;

        private JSCallbackAdapter(String callbackName,ICallBack method){
            this.callbackName = callbackName;
            this.method = method;
        }

        @Override
        public void invokeCallback(String param) {
            // The callback name is escaped into a single-quoted literal. param is inserted as-is
            // as the argument of JSON.parse, so it must be a JavaScript expression that evaluates
            // to JSON text.
            method.invoke(String.format("javascript:try{window.YYApiCore.invokeWebMethod('%s',JSON.parse(%s))}catch(e){if(console)console.log(e)}", escapeJsString(callbackName),param));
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
    }
}
