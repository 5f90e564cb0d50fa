package com.yy.mobile.util.javascript;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.yy.mobile.util.javascript.apiModule.IApiModule;
import com.yy.mobile.util.javascript.apiModule.INewJSCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {
    private static final String FAIL = "{\"code\":-1}";
    private int released;

    private final IApiModule module = new IApiModule() {
        @Override public String moduleName() { return "m"; }
        @Override public String invoke(String name, String params, IJSCallback cb) {
            if ("boom".equals(name)) throw new IllegalStateException("boom");
            if ("cb".equals(name)) cb.invokeCallback("{\"a\":1}");
            if ("raw".equals(name)) ((INewJSCallback) cb).invokeCallbackWithoutJsonParse("{a:1}");
            return "empty".equals(name) ? "" : "{\"ok\":" + params + "}";
        }
        @Override public void release() { released++; }
    };

    private static String call(String cb, String arg) {
        return "javascript:try{window.YYApiCore.invokeWebMethod('" + cb + "'," + arg + ")}catch(e){if(console)console.log(e)}";
    }

    @Test
    public void jsInterfaceRoutesToModules() {
        List<String> loaded = new ArrayList<>();
        JSInterface js = new JSInterface(loaded::add);
        js.addApiModule(module);
        assertEquals("{\"ok\":1}", js.invoke("m", "x", "1", "cb1"));
        assertEquals(FAIL, js.invoke("other", "x", "1", "cb1"));
        assertEquals(FAIL, js.invoke("m", "boom", "1", "cb1"));
        js.invoke("m", "cb", "1", "my.cb'");
        assertEquals(call("my.cb\\u0027", "JSON.parse({\"a\":1})"), loaded.get(0));
        js.removeApiModule("m");
        assertEquals(FAIL, js.invoke("m", "x", "1", "cb1"));
        js.addApiModule(module);
        js.release();
        assertEquals(1, released);
        assertEquals(FAIL, js.invoke("m", "x", "1", "cb1"));
    }

    @Test
    public void javaScriptInterfaceCallsBackIntoWebView() {
        WebView webView = new WebView(RuntimeEnvironment.getApplication());
        JavaScriptInterface js = new JavaScriptInterface(webView);
        js.addApiModule(module);
        assertEquals("{}", js.invoke("m", "empty", "1", "c"));
        assertEquals(FAIL, js.invoke("m", "boom", "1", "c"));
        js.invoke("m", "cb", "1", "c");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(call("c", "JSON.parse({\"a\":1})"), shadowOf(webView).getLastLoadedUrl());
        js.invoke("m", "raw", "1", "c");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(call("c", "{a:1}"), shadowOf(webView).getLastEvaluatedJavascript());
        js.release();
        assertEquals(1, released);
        assertEquals(FAIL, js.invoke("m", "x", "1", "c"));
    }
}
