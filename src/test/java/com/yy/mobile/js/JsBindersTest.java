/*
 * Checks that JsBinders, after initPlugin, finds the nested $Binder of class channel by its module
 * name and routes inject, invoke and release to it. An unknown module or an unknown method gets an
 * error string back instead of an exception.
 */
package com.yy.mobile.js;

import static org.junit.Assert.*;

import com.yy.mobile.util.javascript.apiModule.IApiModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// JsBinders finds "<package>.channel$$Binder": the nested class $Binder of class channel
class channel {
    public static class $Binder implements JsBinder {
        /**
         * These counters are static, so the exact counts asserted below hold only if nothing else
         * in the same class loader injects or releases this binder.
         */
        static int injected, released;

        @Override public String getModuleName() { return "channel"; }
        @Override public boolean contains(String method) { return "play".equals(method); }
        @Override public String invoke(String method, String param, IApiModule.IJSCallback cb, JsApiParam p) {
            return "played:" + param;
        }
        @Override public void inject() { injected++; }
        @Override public void release() { released++; }
    }
}

@RunWith(RobolectricTestRunner.class)
public class JsBindersTest {

    @Test
    public void bindersFoundByModuleName() {
        JsBinders.INSTANCE.initPlugin(this);
        JsBinders.INSTANCE.inject("channel");
        // No binder exists for "data". The call must still complete without an exception and leave
        // the channel counter at 1.
        JsBinders.INSTANCE.inject("data");
        assertEquals(1, channel.$Binder.injected);
        assertEquals("played:p", JsBinders.INSTANCE.invoke("channel", "play", "p", null, new JsApiParam()));
        assertEquals("error:not match the method", JsBinders.INSTANCE.invoke("channel", "stop", "p", null, null));
        assertEquals("error:not match the method", JsBinders.INSTANCE.invoke("ui", "play", "p", null, null));
        JsBinders.INSTANCE.release("channel");
        assertEquals(1, channel.$Binder.released);
    }
}
