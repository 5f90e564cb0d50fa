/*
 * Checks OkHttpDns routing. Host names go through the GSLB HttpDnsService, whose hosts list
 * records each name it was asked for. IP literals bypass it, and setting useGslb to false sends
 * names to the system resolver. useGslb is static, so tearDown turns it back on.
 */
package com.yy.mobile.http;

import static org.junit.Assert.assertEquals;

import com.yy.gslbsdk.HttpDnsService;
import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.http.dns.GslbDns;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OkHttpDnsTest {

    @After
    public void tearDown() {
        // Restores the static switch for later tests.
        OkHttpDns.useGslb = true;
    }

    @Test
    public void domainNamesGoToGslbUnlessTurnedOffIpLiteralsToSystemDns() throws Exception {
        BasicConfig.getInstance().setAppContext(RuntimeEnvironment.getApplication());
        GslbDns.inst().setEnableIpv6(false);
        List<String> asked = HttpDnsService.getService(null, null, null, null).hosts;
        List<InetAddress> localhost = Collections.singletonList(InetAddress.getByName("127.0.0.1"));
        // Clearing the list makes each later size check count only this test's lookups.
        asked.clear();

        assertEquals(localhost, OkHttpDns.getInstance().lookup("localhost"));
        // localhost was asked of GSLB exactly once.
        assertEquals(Collections.singletonList("localhost"), asked);

        assertEquals(localhost, OkHttpDns.getInstance().lookup("127.0.0.1"));
        OkHttpDns.useGslb = false;
        assertEquals(Arrays.asList(InetAddress.getAllByName("localhost")), OkHttpDns.getInstance().lookup("localhost"));
        // The count is still 1, so neither the IP literal nor the lookup with GSLB off reached
        // GSLB.
        assertEquals(1, asked.size());
    }
}
