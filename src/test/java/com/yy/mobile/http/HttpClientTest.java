/*
 * Checks the HTTP building blocks around BaseHttpClient. The shared OkHttpClient has its timeouts,
 * dispatcher pool, DNS and per-request trace id. CacheInterceptor adds a cache header only when
 * there is no active network. HttpsParser rewrites schemes from a host map plus a force switch,
 * and HttpLog writes through MLog. Each request goes to a MockWebServer started fresh per test,
 * and call returns one header of the request the server received.
 */
package com.yy.mobile.http;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.http.httpsparser.HttpsParser;
import com.yy.mobile.http.interceptor.CacheInterceptor;
import com.yy.mobile.http.interceptor.TraceIdInterceptor;
import com.yy.mobile.util.log.MLog;
import com.yy.mobile.util.taskexecutor.YYTaskExecutorHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
    private MockWebServer server;

    @Before
    public void setUp() throws IOException {
        BasicConfig.getInstance().setAppContext(RuntimeEnvironment.getApplication());
        server = new MockWebServer();
        server.start();
    }

    @After
    public void tearDown() throws IOException {
        server.shutdown();
    }

    /**
     * Enqueues one reply, sends a GET and returns the named header from the request as the server
     * recorded it, or null if it was absent.
     */
    private String call(OkHttpClient client, String header) throws Exception {
        server.enqueue(new MockResponse().setBody("x"));
        client.newCall(new Request.Builder().url("http://127.0.0.1:" + server.getPort() + "/").build()).execute().close();
        return server.takeRequest().getHeader(header);
    }

    @Test
    public void oneClientWithTraceId() throws Exception {
        OkHttpClient client = BaseHttpClient.getOkHttpClient();
        // Repeated calls return one shared instance.
        assertSame(client, BaseHttpClient.getOkHttpClient());
        assertEquals(10000, client.connectTimeoutMillis());
        assertEquals(10000, client.readTimeoutMillis());
        assertEquals(10000, client.writeTimeoutMillis());
        // OkHttp's dispatcher runs its calls on the shared IO pool, so that pool's size also
        // limits concurrent HTTP calls.
        assertSame(YYTaskExecutorHelper.INSTANCE.getIOThreadPool(), client.dispatcher().executorService());
        assertSame(OkHttpDns.getInstance(), client.dns());
        String traceId = call(client, TraceIdInterceptor.HEADER_TRACE_ID);
        // The trace id is a hex 8-4-4-4-12 group, a hyphen and twelve digits.
        assertTrue(traceId, traceId.matches("[0-9a-f]{8}(-[0-9a-f]{4}){3}-[0-9a-f]{12}-\\d{12}"));
        // Each call gets a fresh trace id.
        assertNotEquals(traceId, call(client, TraceIdInterceptor.HEADER_TRACE_ID));

        OkHttpClient other = new OkHttpClient();
        BaseHttpClient.initOkHttpClient(other);
        assertSame(other, BaseHttpClient.getOkHttpClient());
        // A null client is ignored and the previous one stays in place.
        BaseHttpClient.initOkHttpClient(null);
        assertSame(other, BaseHttpClient.getOkHttpClient());
        // Restores the original client, since the holder is static and later tests read it.
        BaseHttpClient.initOkHttpClient(client);
    }

    @Test
    public void cacheInterceptorWithoutNetwork() throws Exception {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new CacheInterceptor()).build();
        // With a network available, the interceptor adds no Cache-Control header.
        assertNull(call(client, "Cache-Control"));
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the request gains max-age=30.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("max-age=30", call(client, "Cache-Control"));
    }

    @Test
    public void httpsParserHostMapAndForce() {
        Map<String, Integer> hosts = new HashMap<>();
        hosts.put("a.yy.com", 1);
        hosts.put("b.yy.com", 0);
        HttpsParser.setHostMap(hosts);
        HttpsParser.setForce(0);
        // A host mapped to 1 is upgraded to https.
        assertEquals("https://a.yy.com/x", HttpsParser.convertToHttps("http://a.yy.com/x"));
        assertEquals("http://b.yy.com/x", HttpsParser.convertToHttps("http://b.yy.com/x"));
        // Unknown hosts stay on http while force is 0.
        assertEquals("http://c.yy.com/x", HttpsParser.convertToHttps("http://c.yy.com/x"));
        assertEquals("http://a.yy.com/x", HttpsParser.convertToHttp("https://a.yy.com/x"));
        HttpsParser.setForce(1);
        // With force 1, unknown hosts are upgraded, but a host mapped to 0 still stays on http.
        assertEquals("https://c.yy.com/x", HttpsParser.convertToHttps("http://c.yy.com/x"));
        assertEquals("http://b.yy.com/x", HttpsParser.convertToHttps("http://b.yy.com/x"));
        // The map and force are static, so force is put back for later tests.
        HttpsParser.setForce(0);
    }

    @Test
    public void httpLogWritesThroughMLog() throws Exception {
        File dir = Files.createTempDirectory("httplog").toFile();
        // A fresh temp directory holds only this test's log, so reading every file in it finds the
        // lines.
        assertTrue(MLog.initialize(dir.getPath(), new MLog.LogOptions()));
        HttpLog.i("n=%d", 7);
        HttpLog.e(new IOException("boom"), "failed %s", "x");
        // flush writes buffered lines before the files are read.
        MLog.flush();
        StringBuilder all = new StringBuilder();
        for (File f : dir.listFiles()) all.append(new String(Files.readAllBytes(f.toPath())));
        String log = all.toString();
        assertTrue(log, log.contains("I/HttpLog") && log.contains("n=7"));
        // The error line carries both the formatted message and the exception's text.
        assertTrue(log, log.contains("E/HttpLog") && log.contains("failed x") && log.contains("boom"));
    }
}
