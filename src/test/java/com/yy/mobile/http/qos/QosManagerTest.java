/*
 * Drives QosManager's HTTP quality reporting with a config-center file written to a temp path and
 * named through a system property, then reads back what reached the HiidoSDK returnCodes list. The
 * config's srvRspStatistics value is itself a JSON string holding a switch of 100 and a black_list
 * of path prefixes. report() clears that list, submits one request and returns the first record as
 * uri and code, or null when nothing was sent.
 */
package com.yy.mobile.http.qos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;

import com.yy.hiidostatis.api.HiidoSDK;
import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.uniondif.AppIdConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QosManagerTest {

    @Before
    public void setUp() throws Exception {
        BasicConfig.getInstance().setAppContext(RuntimeEnvironment.getApplication());
        File config = File.createTempFile("configcenter", ".json");
        // The inner JSON is escaped twice, once as an outer JSON string value and once for the
        // Java literal.
        Files.write(config.toPath(), "{\"srvRspStatistics\":\"{\\\"switch\\\":\\\"100\\\",\\\"black_list\\\":[\\\"/blocked\\\"]}\"}".getBytes());
        System.setProperty("configcenter.file", config.getPath());
    }

    private String report(String uri, int code, Exception e) {
        List<HiidoSDK.ReturnCode> sent = HiidoSDK.instance().returnCodes;
        sent.clear();
        // The failure flag is set for any exception or any status other than 200; 12 is the
        // elapsed time, checked later as timeConsumption.
        QosManager.Companion.getInstance().submitHttpQuality(uri, 12, code, e != null || code != 200, e);
        return sent.isEmpty() ? null : sent.get(0).uri + " " + sent.get(0).code;
    }

    @Test
    public void pulledConfigHitsAndReportsWithoutQuery() {
        assertTrue(QosManager.Companion.getInstance().hit());
        // A successful request is expected to report code 0, with the query string dropped from
        // the uri.
        assertEquals("http://api.example/live/list 0", report("http://api.example/live/list?page=2", 200, null));
        HiidoSDK.ReturnCode sent = HiidoSDK.instance().returnCodes.get(0);
        assertEquals(AppIdConfig.getAppIds().qosHttpScode, sent.scode);
        assertEquals(12, sent.timeConsumption);
    }

    @Test
    public void statusCodesBlackListAndStaticDomains() {
        // Expected outcomes: a non-200 status gives -1, an exception gives -3, a blacklisted path
        // sends nothing, a static-file host is reported by host alone, and with no active network
        // the code is -2.
        assertEquals("http://api.example/a -1", report("http://api.example/a", 500, null));
        assertEquals("http://api.example/a -3", report("http://api.example/a", -1, new IOException("reset")));
        assertNull(report("http://api.example/blocked/x?y=1", 200, null));
        assertEquals("files1.site-a.example 0", report("https://files1.site-a.example/p/1.png?w=2", 200, null));
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals("http://api.example/a -2", report("http://api.example/a", 200, null));
    }
}
