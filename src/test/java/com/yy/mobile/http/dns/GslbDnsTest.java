/*
 * Checks the DNS singleton under Robolectric: building it is expected to configure an
 * HttpDnsService (executor, logging, HTTPS level, event listener), lookups go through it, and IPv6
 * enablement follows both a caller flag and the detected network stack. The tests read fields of
 * the service returned by HttpDnsService.getService and expect GslbDns's setters to show up there.
 */
package com.yy.mobile.http.dns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.yy.gslbsdk.HttpDnsService;
import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.util.taskexecutor.smartdns.GSLBDnsExecutor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class GslbDnsTest {
    private GslbDns dns;
    private HttpDnsService service;

    @Before
    public void setUp() {
        // The app context is set before inst() so it is in place for whatever the singleton reads
        // while being built.
        BasicConfig.getInstance().setAppContext(RuntimeEnvironment.getApplication());
        dns = GslbDns.inst();
        // Fetched with null arguments and used only to read fields back.
        service = HttpDnsService.getService(null, null, null, null);
    }

    @Test
    public void instBuildsServiceOnGslbExecutorAndResolves() {
        assertTrue(service.executor instanceof GSLBDnsExecutor);
        assertTrue(service.logEnabled);
        assertEquals(2, service.httpsLevel);
        assertNotNull(service.eventListener);
        dns.setEnableIpv6(false);
        // IPv6 is switched off first, so localhost is expected to resolve to the single IPv4
        // loopback, while a bracketed name that cannot resolve must give null rather than an empty
        // list.
        assertEquals(Collections.singletonList("127.0.0.1"), dns.getIps("localhost"));
        assertNull(dns.getIps("[abc]"));
        dns.setBackgroundModel(true);
        assertTrue(service.backgroundModel);
    }

    @Test
    public void ipv6FollowsConfigAndStack() {
        dns.setEnableIpv6(true);
        assertTrue(service.networkSupportV6 && service.enableIpv6 && dns.isEnableIpv6());
        dns.setEnableIpv6(false);
        assertFalse(service.networkSupportV6 || dns.isEnableIpv6());

        // The flag is combined with a stack value: with V4_V6 the flag decides, IPV6_ONLY enables
        // IPv6 even when the flag is false, and IPV4_ONLY disables it even when true; the effect
        // is expected to be visible right after the call.
        dns.updateIpv6ConfigAsync(true, CommonUtilsKt.IP.V4_V6);
        assertTrue(dns.isEnableIpv6());
        dns.updateIpv6ConfigAsync(false, CommonUtilsKt.IP.V4_V6);
        assertFalse(dns.isEnableIpv6());
        dns.updateIpv6ConfigAsync(false, CommonUtilsKt.IP.IPV6_ONLY);
        assertTrue(dns.isEnableIpv6());
        dns.updateIpv6ConfigAsync(true, CommonUtilsKt.IP.IPV4_ONLY);
        assertFalse(dns.isEnableIpv6());

        // The expected values come from CommonUtilsKt, so the test holds on any host: false
        // accepts only an IPv6-only stack, true also a dual stack.
        boolean v6Only = CommonUtilsKt.INSTANCE.isIpv6Only(false);
        assertEquals(v6Only, GslbDns.canEnableGslbIpv6(false));
        assertEquals(v6Only || CommonUtilsKt.INSTANCE.isDoubleStack(false), GslbDns.canEnableGslbIpv6(true));
    }
}
