/*
 * Checks that SignalAPConfigManager trims the configured string, keeps the trimmed text as the AP
 * string, and parses it into a map keyed by its leading number as a byte. "1:biz:appid" becomes
 * key 1 with biz "biz" and appid "appid". A blank string leaves an empty AP string and clears the
 * map.
 */
package com.yy.mobile.uniondif;

import static org.junit.Assert.*;

import com.yy.mobile.util.activity.YYActivityManager;
import com.yyproto.outlet.LoginRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignalAPConfigManagerTest {

    @Test
    public void storesAndMapsApString() {
        YYActivityManager.INSTANCE.init(RuntimeEnvironment.getApplication());
        SignalAPConfigManager m = SignalAPConfigManager.INSTANCE;
        m.setSignalApConfig(" 1:biz:appid ");
        assertEquals("1:biz:appid", m.getAPString());
        LoginRequest.ConfigDbgItem item = m.getSignalMap().get((byte) 1);
        assertEquals("biz", item.biz);
        assertEquals("appid", item.appid);
        m.setSignalApConfig("  ");
        assertEquals("", m.getAPString());
        assertTrue(m.getSignalMap().isEmpty());
    }
}
