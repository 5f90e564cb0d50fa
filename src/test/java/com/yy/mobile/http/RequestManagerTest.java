/*
 * Runs RequestManager's request types end to end against a MockWebServer on localhost. It covers
 * string GETs, Rx get and post, multipart and crash uploads, JSON posts, downloads with resume,
 * sliced file uploads, the disk caches, interceptors, cancellation, the run-on-UI switch and
 * retries. Result collects one response or error plus every progress event, and releases a latch
 * on the first outcome. The static await pumps the Robolectric main looper while waiting, because
 * deliveries posted there only run when it is idled. rm is the shared singleton, so tearDown
 * resets its run-on-UI and global parameter state.
 */
package com.yy.mobile.http;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.http.config.IHttpNetConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import io.reactivex.observers.TestObserver;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {
    private final RequestManager rm = RequestManager.instance();
    private MockWebServer server;
    private File dir;

    /**
     * One object serves as the success, error and progress listener of a request.
     */
    static class Result<T> implements ResponseListener<T>, ResponseErrorListener, ProgressListener {
        /**
         * Count 1: the first response or error releases it, and later calls leave it at zero.
         */
        final CountDownLatch latch = new CountDownLatch(1);
        /**
         * Progress comes from worker threads while the test reads, so a copy-on-write list avoids
         * concurrent modification.
         */
        final List<ProgressInfo> progress = new CopyOnWriteArrayList<>();
        volatile T body;
        volatile RequestError error;
        /**
         * The thread that delivered the response, used to check where callbacks run.
         */
        volatile Thread thread;

        public void onResponse(T response) {
            body = response;
            thread = Thread.currentThread();
            latch.countDown();
        }

        public void onErrorResponse(RequestError e) {
            error = e;
            latch.countDown();
        }

        public void onProgress(ProgressInfo info) {
            progress.add(info);
        }

        Result<T> await() throws InterruptedException {
            RequestManagerTest.await(latch);
            return this;
        }

        /**
         * Assumes at least one progress event arrived; an empty list throws
         * IndexOutOfBoundsException.
         */
        ProgressInfo last() {
            return progress.get(progress.size() - 1);
        }
    }

    /**
     * Checks the latch every 10 ms, idling the main looper in between, and fails after 15 seconds;
     * the final idle runs anything posted just after the countdown.
     */
    static void await(CountDownLatch latch) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!latch.await(10, TimeUnit.MILLISECONDS)) {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static DefaultRequestParam param(String key, String value) {
        DefaultRequestParam p = new DefaultRequestParam();
        p.put(key, value);
        return p;
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getPort() + path;
    }

    /**
     * Writes the bytes into this test's temp directory and returns the file.
     */
    File file(String name, byte[] data) throws Exception {
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
        return f;
    }

    @Before
    public void setUp() throws Exception {
        BasicConfig.getInstance().setAppContext(RuntimeEnvironment.getApplication());
        server = new MockWebServer();
        server.start();
        dir = Files.createTempDirectory("http").toFile();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        rm.setRunOnUI(true);
        rm.setGlobalRequestParameterAppender(null);
    }

    @Test
    public void stringQueryRequest() throws Exception {
        // The appender adds g=1 to every request until tearDown clears it.
        rm.setGlobalRequestParameterAppender(() -> param("g", "1"));
        server.enqueue(new MockResponse().setBody("hello"));
        Result<String> ok = new Result<>();
        rm.submitStringQueryRequest(url("/q"), param("a", "b c"), ok, ok);
        assertEquals("hello", ok.await().body);
        // The space is encoded as +, and the global parameter follows the request's own.
        assertEquals("/q?a=b+c&g=1", server.takeRequest().getPath());

        server.enqueue(new MockResponse().setResponseCode(500));
        Result<String> e500 = new Result<>();
        rm.submitStringQueryRequest(url("/e"), null, e500, e500);
        // A 500 arrives as an error that carries the status code, and no body is delivered.
        assertEquals(500, e500.await().error.responseData.statusCode);
        assertNull(e500.body);

        Result<String> closed = new Result<>();
        // Nothing listens on port 1 here, so the connection fails and an error is delivered.
        rm.submitStringQueryRequest("http://127.0.0.1:1/x", null, closed, closed);
        assertNotNull(closed.await().error);

        rm.submitStringQueryRequest(null, null, ok, ok);
        rm.submitStringQueryRequest(url("/n"), null, null, ok);
        Thread.sleep(300);
        // The count is still 2 (/q and /e), so neither a null URL nor a null success listener
        // produced a request.
        assertEquals(2, server.getRequestCount());
    }

    @Test
    public void rxGetAndPost() throws Exception {
        server.enqueue(new MockResponse().setBody("21"));
        CountDownLatch got = new CountDownLatch(1);
        // The converter turns the body "21" into 42; doOnEvent counts down on success or error, so
        // the wait ends either way.
        TestObserver<Integer> get = rm.<String, Integer>get(url("/g"), param("k", "v"), s -> Integer.parseInt(s) * 2)
                .doOnEvent((v, e) -> got.countDown()).test();
        await(got);
        get.assertValue(42);
        assertEquals("/g?k=v", server.takeRequest().getPath());

        server.enqueue(new MockResponse().setBody("posted"));
        // The first post gets "posted" and the second the 404.
        server.enqueue(new MockResponse().setResponseCode(404));
        CountDownLatch posted = new CountDownLatch(1);
        TestObserver<String> post = rm.<String, String>post(url("/p"), param("k", "v"), s -> s + "!")
                .doOnEvent((v, e) -> posted.countDown()).test();
        await(posted);
        post.assertValue("posted!");
        CountDownLatch failed = new CountDownLatch(1);
        TestObserver<String> error = rm.<String, String>post(url("/p"), param("k", "v"), s -> s)
                .doOnEvent((v, e) -> failed.countDown()).test();
        await(failed);
        error.assertError(RequestError.class);
        // The /g request was taken earlier, so this is the first POST; its parameters go as a form
        // body, not as a query.
        RecordedRequest req = server.takeRequest();
        assertEquals("POST", req.getMethod());
        assertEquals("k=v", req.getBody().readUtf8());
    }

    @Test
    public void multipartAndCrashReport() throws Exception {
        DefaultRequestParam p = param("name", "value1");
        // The file part goes beside the plain field in one multipart body.
        p.putFile("file", file("up.txt", "FILEDATA".getBytes()));
        server.enqueue(new MockResponse().setBody("up"));
        server.enqueue(new MockResponse().setBody("crash"));
        Result<String> r = new Result<>();
        rm.submitMultipartPostRequest(url("/m"), p, r, r, r);
        assertEquals("up", r.await().body);
        RecordedRequest req = server.takeRequest();
        assertTrue(req.getHeader("Content-Type").startsWith("multipart/form-data"));
        String body = req.getBody().readUtf8();
        assertTrue(body, body.contains("name=\"name\"") && body.contains("value1")
                && body.contains("filename=\"up.txt\"") && body.contains("FILEDATA"));
        // The last progress event reports the full body size as both total and progress.
        assertEquals(req.getBodySize(), r.last().getTotal());
        assertEquals(r.last().getTotal(), r.last().getProgress());

        Result<String> crash = new Result<>();
        rm.submitCrashReportRequest(url("/c"), p, crash, crash, true);
        assertEquals("crash", crash.await().body);
        // The crash report upload also carries the file part.
        assertTrue(server.takeRequest().getBody().readUtf8().contains("FILEDATA"));
    }

    @Test
    public void stringPostJson() throws Exception {
        server.enqueue(new MockResponse().setBody("ok"));
        // One reply for each of the two posts.
        server.enqueue(new MockResponse().setBody("ok"));
        Result<String> r = new Result<>();
        rm.submitStringPostJsonRequest(url("/j"), "{\"a\":1}", new DefaultRequestParam(), r, r);
        r.await();
        RecordedRequest req = server.takeRequest();
        // Without a content type, the body is sent as application/json.
        assertTrue(req.getHeader("Content-Type").startsWith("application/json"));
        assertEquals("{\"a\":1}", req.getBody().readUtf8());

        Result<String> t = new Result<>();
        rm.submitStringPostJsonRequest(url("/j"), "x", "text/plain", new DefaultRequestParam(), t, t);
        t.await();
        // The overload with a content type sends it in place of JSON.
        assertTrue(server.takeRequest().getHeader("Content-Type").startsWith("text/plain"));
    }

    @Test
    public void downloadAndResume() throws Exception {
        byte[] full = new byte[10000];
        // Bytes cycle through 0..255, so any misordered or shifted chunk breaks the array
        // comparison.
        for (int i = 0; i < full.length; i++) full[i] = (byte) i;
        server.enqueue(new MockResponse().setBody(new Buffer().write(full)));
        // The sub directory does not exist yet, so the download must create it.
        String path = new File(dir, "sub/d.bin").getPath();
        Result<String> r = new Result<>();
        rm.submitDownloadRequest(url("/d"), path, r, r, r);
        // Success delivers the target path.
        assertEquals(path, r.await().body);
        assertArrayEquals(full, Files.readAllBytes(new File(path).toPath()));
        assertEquals(full.length, r.last().getProgress());
        assertEquals(full.length, r.last().getTotal());

        File part = file("part.bin", Arrays.copyOf(full, 4000));
        server.enqueue(new MockResponse().setResponseCode(206)
                .setBody(new Buffer().write(Arrays.copyOfRange(full, 4000, full.length))));
        // Removes the first /d request from the server's record so that the next takeRequest
        // returns the resume request.
        server.takeRequest();
        Result<String> g = new Result<>();
        rm.submitDownloadGiftRequest(url("/d"), part.getPath(), g, g, g, true, true);
        assertEquals(part.getPath(), g.await().body);
        // The range starts at the part file's 4000 existing bytes.
        assertEquals("bytes=4000-", server.takeRequest().getHeader("Range"));
        assertArrayEquals(full, Files.readAllBytes(part.toPath()));
        // Total counts the whole file, 4000 existing plus 6000 downloaded.
        assertEquals(full.length, g.last().getTotal());
    }

    @Test
    public void fileUploadSlice() throws Exception {
        File f = file("slice.txt", "abcdefghij".getBytes());
        server.enqueue(new MockResponse().setBody("done"));
        Result<String> r = new Result<>();
        FileUploadRequest<String> req = new FileUploadRequest<>(url("/u"), new DefaultRequestParam(), r, r, r, f);
        req.setStart(2);
        req.setEnd(7);
        rm.submitRequest(req);
        assertEquals("done", r.await().body);
        // Start is inclusive and end exclusive: over "abcdefghij", 2 to 7 sends "cdefg", 5 bytes.
        assertEquals("cdefg", server.takeRequest().getBody().readUtf8());
        assertEquals(5, r.last().getProgress());
        assertEquals(5, r.last().getTotal());

        FileUploadRequest<String> bytes = new FileUploadRequest<>(url("/u"), null, r, r, f);
        bytes.setStart(3);
        bytes.setEnd(6);
        // The same slicing, 3 to 6, gives "def" from the byte form.
        assertEquals("def", new String(bytes.getRequestBodyByte()));
    }

    @Test
    public void cacheForeverCleanAndShrink() throws Exception {
        rm.init(new IHttpNetConfig() {
            public Context getContext() {
                return RuntimeEnvironment.getApplication();
            }

            public String getCacheDir() {
                return "http-test-cache";
            }
        });
        // The cache lives under a fixed directory, so it is emptied to ignore earlier runs.
        rm.getCache().clear();
        DefaultRequestParam forever = new DefaultRequestParam();
        forever.setCacheController(new CacheForeverCacheController());
        // A 1500 KiB body next to a small one, so shrinking has something to drop.
        server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[1500 * 1024])));
        server.enqueue(new MockResponse().setBody("small"));
        for (String path : new String[]{"/big", "/small", "/big", "/small"}) {
            CountDownLatch done = new CountDownLatch(1);
            TestObserver<String> t = rm.<String, String>get(url(path), forever, s -> s)
                    .doOnEvent((v, e) -> done.countDown()).test();
            await(done);
            t.assertNoErrors();
        }
        // Only 2 requests reached the server, so the second fetch of each path came from the
        // cache.
        assertEquals(2, server.getRequestCount());

        Result<Object> shrink = new Result<>();
        rm.submitCacheShrinkRequest(shrink, shrink);
        assertNull(shrink.await().error);
        assertNull(rm.getCache().get(url("/big")));
        // After shrinking, the large entry is gone and the small one is still readable.
        assertArrayEquals("small".getBytes(), rm.getCache().get(url("/small")).data);

        Result<Object> clean = new Result<>();
        rm.submitCacheCleanRequest(clean, clean);
        assertNull(clean.await().error);
        // Cleaning removes the remaining entry too.
        assertNull(rm.getCache().get(url("/small")));
    }

    @Test
    public void intercepterCancelRunOnUIAndQueryString() throws Exception {
        // The interceptor sees each request before it is sent and adds a header only for URLs
        // ending in /i.
        rm.addRequestIntercepter(req -> {
            if (String.valueOf(req.getUrl()).endsWith("/i")) req.getHeaders().put("X-Test", "yes");
        });
        server.enqueue(new MockResponse().setBody("i"));
        Result<String> r = new Result<>();
        rm.submitStringQueryRequest(url("/i"), null, r, r);
        r.await();
        assertEquals("yes", server.takeRequest().getHeader("X-Test"));

        server.enqueue(new MockResponse().setBody("late").setHeadersDelay(300, TimeUnit.MILLISECONDS));
        Result<String> canceled = new Result<>();
        StringQueryRequest<String> req = new StringQueryRequest<>(null, url("/t"), canceled, canceled);
        req.setTag("T");
        rm.submitRequest(req);
        // Waits until the request has reached the server, so the cancel below hits a request in
        // flight.
        server.takeRequest();
        rm.cancel("T");
        Thread.sleep(800);
        shadowOf(Looper.getMainLooper()).idle();
        // After 800 ms, past the 300 ms delay, the latch is still 1, so a cancelled request
        // delivers neither a response nor an error.
        assertEquals(1, canceled.latch.getCount());

        server.enqueue(new MockResponse().setBody("queued"));
        Result<String> atDelivery = new Result<>();
        StringQueryRequest<String> queued = new StringQueryRequest<>(null, url("/d"), atDelivery, atDelivery);
        queued.setTag("room-11");
        rm.submitRequest(queued);
        // Waits, up to 2000 times 5 ms, until the delivery has been posted to the main looper but
        // not yet run.
        for (int i = 0; i < 2000 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(5);
        // Cancelling before idling means the delivery, when it runs, sees the cancel and drops the
        // response.
        rm.cancel("room-11");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(queued.isCanceled());
        assertNull(atDelivery.body);

        rm.setRunOnUI(false);
        server.enqueue(new MockResponse().setBody("bg"));
        Result<String> bg = new Result<>();
        rm.submitStringQueryRequest(url("/b"), null, bg, bg);
        // The latch is awaited without idling the main looper; the response still arrives, so it
        // was not delivered through that looper.
        assertTrue(bg.latch.await(10, TimeUnit.SECONDS));
        assertEquals("bg", bg.body);
        // The response ran off the main thread.
        assertNotSame(Looper.getMainLooper().getThread(), bg.thread);

        // Parameters from every param object are appended after the query already in the URL.
        assertEquals("http://h/p?x=1&a=1&b=2",
                RequestManager.getUrlWithQueryString("http://h/p?x=1", param("a", "1"), param("b", "2")));
    }

    @Test
    public void retryAfterTimeoutWithBackoff() throws Exception {
        server.enqueue(new MockResponse().setBody("first").setHeadersDelay(1000, TimeUnit.MILLISECONDS));
        server.enqueue(new MockResponse().setBody("second").setHeadersDelay(1000, TimeUnit.MILLISECONDS));
        server.enqueue(new MockResponse().setBody("third").setHeadersDelay(1000, TimeUnit.MILLISECONDS));
        Result<String> r = new Result<>();
        StringQueryRequest<String> req = new StringQueryRequest<>(null, url("/r"), r, r);
        // Each server reply is delayed 1000 ms, longer than the 500 ms first timeout; one retry is
        // allowed.
        req.setRetryPolicy(new DefaultRetryPolicy(500, 1, 4f));
        rm.submitRequest(req);
        // The first attempt timed out and the single retry got the second queued reply.
        assertEquals("second", r.await().body);
        assertEquals(1, req.getRetryPolicy().getCurrentRetryCount());

        Result<String> none = new Result<>();
        StringQueryRequest<String> once = new StringQueryRequest<>(null, url("/r"), none, none);
        // With no retries, the request times out once on the third reply and ends in an error.
        once.setRetryPolicy(new DefaultRetryPolicy(500, 0, 1f));
        rm.submitRequest(once);
        assertNotNull(none.await().error);
        assertNull(none.body);
    }

    @Test
    public void cacheHeadersAndReopenedDiskCache() throws Exception {
        // A 1 MiB cache in the temp directory, separate from the manager's own cache.
        DiskCache cache = new DiskCache(new File(dir, "c"), 1 << 20, 0.5f);
        cache.initialize();
        server.enqueue(new MockResponse().setBody("fresh").setHeader("Cache-Control", "max-age=60")
                .setHeader("Content-Type", "text/plain; charset=GBK"));
        server.enqueue(new MockResponse().setBody("nostore").setHeader("Cache-Control", "no-store"));
        for (String path : new String[]{"/h", "/h", "/s"}) {
            Result<String> r = new Result<>();
            rm.submitRequest(new StringQueryRequest<>(cache, url(path), r, r));
            assertNotNull(r.await().body);
        }
        // max-age=60 served the second /h from the cache, so only /h and /s reached the server.
        assertEquals(2, server.getRequestCount());
        // A no-store response is not cached.
        assertNull(cache.get(url("/s")));

        // A second DiskCache over the same directory reads back the entry that the first one
        // wrote.
        DiskCache reopened = new DiskCache(new File(dir, "c"), 1 << 20, 0.5f);
        reopened.initialize();
        Cache.Entry entry = reopened.get(url("/h"));
        assertArrayEquals("fresh".getBytes(), entry.data);
        // Stored response headers survive on disk, so the charset is still GBK.
        assertEquals("GBK", HttpHeaderParser.parseCharset(entry.responseHeaders));
        // The entry is read well within its 60 s max-age, so it has not expired.
        assertFalse(entry.isExpired());
    }
}
