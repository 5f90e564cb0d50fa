package com.yy.mobile.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.yy.hiidostatis.api.HiidoSDK;
import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.http.dns.CommonUtilsKt;
import com.yy.mobile.util.SdkInitStatusRecorder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class GlideIPv6InterceptorsTest {
    private final MockWebServer server = new MockWebServer();
    private GlideIPv6Interceptors interceptor;
    private OkHttpClient client;

    @Before
    public void setUp() throws Exception {
        BasicConfig.getInstance().setAppContext(RuntimeEnvironment.getApplication());
        File config = File.createTempFile("configcenter", ".json");
        // The config value is a JSON string nested inside JSON, hence the doubled escaping; it
        // carries the statistics switch and a path black list.
        Files.write(config.toPath(), "{\"srvRspStatistics\":\"{\\\"switch\\\":\\\"100\\\",\\\"black_list\\\":[\\\"/blocked\\\"]}\"}".getBytes());
        System.setProperty("configcenter.file", config.getPath());
        // The interceptor reads this flag, so it must be set before the interceptor is built on
        // the next lines.
        SdkInitStatusRecorder.isInstalled().set(true);
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        interceptor = new GlideIPv6Interceptors();
        client = new OkHttpClient.Builder()
                .dns(host -> Collections.singletonList(InetAddress.getByAddress(host, new byte[]{127, 0, 0, 1})))
                .addInterceptor(interceptor).build();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        SdkInitStatusRecorder.isInstalled().set(false);
        GlideIPv6Interceptors.Companion.setAbFlag(false);
    }

    /**
     * Sends one request to the given host on the server's port with a reply of the given status
     * code, and returns the Host header that the server actually saw, minus the port, which shows
     * whether the host was rewritten.
     */
    private String hostAsked(String host, int code) throws Exception {
        server.enqueue(new MockResponse().setResponseCode(code));
        client.newCall(new Request.Builder().url("http://" + host + ":" + server.getPort() + "/a.png?s=1").build()).execute().close();
        return server.takeRequest().getHeader("Host").replace(":" + server.getPort(), "");
    }

    @Test
    public void knownImageHostsGoToIpv6HostsAndEachCallIsReported() throws Exception {
        // The SDK's public returnCodes list collects every report; clearing it first makes the
        // counts below start at zero.
        List<HiidoSDK.ReturnCode> sent = HiidoSDK.instance().returnCodes;
        sent.clear();
        GlideIPv6Interceptors.Companion.updateParseV6Host(CommonUtilsKt.IP.IPV6_ONLY);
        // With an IPv6-only stack, a known image host becomes ipv6-img1.host.example.
        assertEquals("ipv6-img1.host.example", hostAsked("img1.host.example", 200));
        // A host that is not on the interceptor's list passes through unchanged.
        assertEquals("other.example", hostAsked("other.example", 200));
        GlideIPv6Interceptors.Companion.updateParseV6Host(CommonUtilsKt.IP.IPV4_ONLY);
        // Under IPv4 only, the host is not rewritten, even for a 404.
        assertEquals("img1.host.example", hostAsked("img1.host.example", 404));

        // One report per call, three in all.
        assertEquals(3, sent.size());
        // The reported uri carries the rewritten host but drops the ?s=1 query.
        assertEquals("http://ipv6-img1.host.example:" + server.getPort() + "/a.png", sent.get(0).uri);
        assertEquals("0", sent.get(0).code);
        // A 200 is reported as "0" and the 404 as "-1".
        assertEquals("-1", sent.get(2).code);
    }

    /** the address that goes on past the interceptor, answered there without a network */
    private static String sentOn(GlideIPv6Interceptors i, String url) throws Exception {
        String[] sent = new String[1];
        // Interceptors run in the order they were added, so the second one sees the request after
        // GlideIPv6Interceptors has changed it and answers with a 200 built in place.
        new OkHttpClient.Builder().addInterceptor(i).addInterceptor(chain -> {
            sent[0] = chain.request().url().toString();
            return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body(ResponseBody.create(null, "")).build();
        }).build().newCall(new Request.Builder().url(url).build()).execute().close();
        return sent[0];
    }

    @Test
    public void secureStaysSecureAndNothingIsRewrittenBeforeTheSdkIsReady() throws Exception {
        GlideIPv6Interceptors.Companion.updateParseV6Host(CommonUtilsKt.IP.IPV6_ONLY);
        // Rewriting the host keeps https.
        assertEquals("https://ipv6-img2.host.example/a.png", sentOn(interceptor, "https://img2.host.example/a.png"));

        SdkInitStatusRecorder.isInstalled().set(false);
        // The installed flag is cleared before this interceptor is built; together with IPv4 only,
        // the URL passes through unchanged.
        GlideIPv6Interceptors notReady = new GlideIPv6Interceptors();
        GlideIPv6Interceptors.Companion.updateParseV6Host(CommonUtilsKt.IP.IPV4_ONLY);
        assertEquals("http://img2.host.example/a.png", sentOn(notReady, "http://img2.host.example/a.png"));
    }

    @Test
    public void parseFlagFollowsAbFlagAndStack() {
        GlideIPv6Interceptors.Companion.setAbFlag(true);
        // With the AB flag on, a dual-stack network turns host parsing on.
        GlideIPv6Interceptors.Companion.updateParseV6Host(CommonUtilsKt.IP.V4_V6);
        assertEquals(true, GlideIPv6Interceptors.mParseV6Host);
        GlideIPv6Interceptors.Companion.setAbFlag(false);
        // With the AB flag off, the same dual-stack network leaves it off.
        GlideIPv6Interceptors.Companion.updateParseV6Host(CommonUtilsKt.IP.V4_V6);
        assertFalse(GlideIPv6Interceptors.mParseV6Host);

        GlideIPv6Interceptors.Companion.setAbFlag(true);
        interceptor.updateFlag();
        CommonUtilsKt stack = CommonUtilsKt.INSTANCE;
        // updateFlag takes its value from the device's current stack: on when not IPv4-only or
        // when IPv6-only.
        assertEquals(!stack.isIpv4Only(false) || stack.isIpv6Only(false), GlideIPv6Interceptors.mParseV6Host);
        SdkInitStatusRecorder.isInstalled().set(false);
        GlideIPv6Interceptors.Companion.setAbFlag(false);
        interceptor.updateFlag();
        // The same expression holds with the AB flag off and the SDK not installed, so updateFlag
        // is not affected by either.
        assertEquals(!stack.isIpv4Only(false) || stack.isIpv6Only(false), GlideIPv6Interceptors.mParseV6Host);
    }
}
