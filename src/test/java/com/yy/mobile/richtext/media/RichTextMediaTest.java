/*
 * Tests the image and voice media filters against a local MockWebServer. The server returns one
 * generated PNG for the image and voice paths and a 404 for any other path. setUp sets the app
 * context, initialises the image and voice cache settings and starts the server; tearDown shuts
 * the server down after each test. Tests build message strings and run a filter over them. They
 * then poll with waitFor while idling the main looper, so that download callbacks posted there can
 * update the spans.
 */
package com.yy.mobile.richtext.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.SpannableString;
import android.text.Spanned;
import android.widget.TextView;

import com.yy.mobile.config.BasicConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class RichTextMediaTest {
    private Context ctx;
    private MockWebServer server;
    /**
     * These are the bytes of a blank 64x48 PNG. They serve as both the image and the voice file
     * body, so a finished voice download has exactly this length.
     */
    private byte[] png;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        BasicConfig.getInstance().setAppContext(ctx);
        // Names the image and voice cache folders. The voice test later expects the voice cache
        // directory to exist.
        ImCacheSetting.instance().init("richtext-img", "richtext-voice");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        png = out.toByteArray();
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                // Only these two suffixes succeed, so /gone.png in the tests below always gets a
                // 404.
                if (path.endsWith("/x.png") || path.endsWith("/v_01.amr")) {
                    return new MockResponse().setBody(new Buffer().write(png));
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        // Port 0 lets the system pick a free port, which local reads back through getPort.
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private String local(String path) {
        return "http://127.0.0.1:" + server.getPort() + path;
    }

    /**
     * Polls up to 200 times, 25 ms apart (about 5 seconds in all), idling the main looper each
     * time so that callbacks posted to it run. The final assertion fails the test if the condition
     * never became true.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.call());
    }

    /**
     * Fails unless exactly one span of the given type is attached, then returns that span.
     */
    private static Object onlySpan(Spanned s, Class<?> type) {
        Object[] spans = s.getSpans(0, s.length(), type);
        assertEquals(1, spans.length);
        return spans[0];
    }

    @Test
    public void imageMessagesLocalAndDownloaded() throws Exception {
        // A path is wrapped in the [dyimg] tags. A state adds ;state=<n> before the closing tag.
        assertEquals("[dyimg]/a.png[/dyimg]", ImageFilter.createImageMessage("/a.png"));
        String failed = "x" + ImageFilter.createImageMessage("/a.png", -1);
        assertEquals("x[dyimg]/a.png;state=-1[/dyimg]", failed);
        assertTrue(ImageFilter.isImageMessage(failed));
        // An empty tag pair is not an image message.
        assertFalse(ImageFilter.isImageMessage("[dyimg][/dyimg]"));
        // Each info holds the content without the state suffix and a progress taken from the
        // state, or 101 when there is no state. Its offsets index the combined string, so the
        // first info starts at 1, after x, and ends at failed.length().
        List<MediaFilter.MediaInfo> infos = ImageFilter.getImageInfo(failed + ImageFilter.createImageMessage("/b.png"));
        assertEquals(2, infos.size());
        assertEquals("/a.png", infos.get(0).content);
        assertEquals(-1, infos.get(0).progress);
        assertEquals(1, infos.get(0).start);
        assertEquals(failed.length(), infos.get(0).end);
        assertEquals(101, infos.get(1).progress);
        assertEquals("x[图片]y", ImageFilter.replaceImageWithGivenStr(failed + "y", "[图片]"));

        File local = new File(ctx.getCacheDir(), "local.png");
        try (FileOutputStream fo = new FileOutputStream(local)) {
            fo.write(png);
        }
        final Object[] clicked = new Object[1];
        ImageFilter filter = new ImageFilter();
        filter.setSpanClickListener((v, data) -> clicked[0] = data);
        // With state -1 the local file shows as a plain ImImageSpan and is clickable. With state
        // 30 it becomes a loading span reading 上传中 and gets no click span.
        SpannableString sp = new SpannableString(ImageFilter.createImageMessage(local.getPath(), -1));
        filter.parseSpannable(ctx, sp, 500);
        assertSame(ImageFilter.ImImageSpan.class, onlySpan(sp, ImageFilter.ImImageSpan.class).getClass());
        onlySpan(sp, ImageFilter.ImageClickSpan.class);
        sp = new SpannableString(ImageFilter.createImageMessage(local.getPath(), 30));
        filter.parseSpannable(ctx, sp, 500);
        assertEquals("上传中", ((ImageFilter.ImImageLoadingSpan) onlySpan(sp, ImageFilter.ImImageSpan.class)).percent);
        assertEquals(0, sp.getSpans(0, sp.length(), ImageFilter.ImageClickSpan.class).length);

        String url = local("/x.png");
        final SpannableString remote = new SpannableString("hi" + ImageFilter.createImageMessage(url));
        // The fourth argument is a tag that is carried into the MediaInfo handed to the click
        // listener.
        filter.parseSpannable(ctx, remote, 500, "tag");
        ImageFilter.ImImageDownloadSpan loading =
                (ImageFilter.ImImageDownloadSpan) onlySpan(remote, ImageFilter.ImImageSpan.class);
        assertEquals("加载中", loading.percent);
        // The click span appears only once the download has finished.
        waitFor(() -> remote.getSpans(0, remote.length(), ImageFilter.ImageClickSpan.class).length == 1);
        assertEquals("/x.png", server.takeRequest().getPath());
        // Several ImImageSpan may be attached at this point, so the last one returned is the one
        // checked. It must be a plain ImImageSpan starting at 2, after hi.
        ImageFilter.ImImageSpan[] images = remote.getSpans(0, remote.length(), ImageFilter.ImImageSpan.class);
        assertSame(ImageFilter.ImImageSpan.class, images[images.length - 1].getClass());
        assertEquals(2, remote.getSpanStart(images[images.length - 1]));
        ((ImageFilter.ImageClickSpan) onlySpan(remote, ImageFilter.ImageClickSpan.class)).onClick(null);
        MediaFilter.MediaInfo clickedInfo = (MediaFilter.MediaInfo) clicked[0];
        assertEquals(url, clickedInfo.content);
        assertEquals("tag", clickedInfo.tag);

        // A 404 ends with the last loading span reading 加载失败 and with no click span.
        final SpannableString missing = new SpannableString(ImageFilter.createImageMessage(local("/gone.png")));
        filter.parseSpannable(ctx, missing, 500);
        waitFor(() -> {
            ImageFilter.ImImageSpan[] s = missing.getSpans(0, missing.length(), ImageFilter.ImImageSpan.class);
            return "加载失败".equals(((ImageFilter.ImImageLoadingSpan) s[s.length - 1]).percent);
        });
        assertEquals(0, missing.getSpans(0, missing.length(), ImageFilter.ImageClickSpan.class).length);

        // switchToBackupHost swaps dximscreenshot and wtimscreenshot in the host, in either
        // direction, and keeps the rest of the URL.
        assertEquals("http://1.wtimscreenshot.cdn.example/a.png",
                ImSwitchUrlNetwork.switchToBackupHost("http://1.dximscreenshot.cdn.example/a.png"));
        assertEquals("http://1.dximscreenshot.cdn.example/a.png",
                ImSwitchUrlNetwork.switchToBackupHost("http://1.wtimscreenshot.cdn.example/a.png"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void remoteImageLoadingPlaceholderDrawsAsOnADevice() {
        SpannableString sp = new SpannableString("hi" + ImageFilter.createImageMessage(local("/gone.png")));
        new ImageFilter().parseSpannable(ctx, sp, 500);
        TextView tv = new TextView(ctx);
        tv.setText(sp);
        tv.measure(500, 200);
        tv.layout(0, 0, 500, 200);
        tv.draw(new Canvas(Bitmap.createBitmap(500, 200, Bitmap.Config.ARGB_8888)));
        assertNotNull(((ImageFilter.ImImageSpan) onlySpan(sp, ImageFilter.ImImageSpan.class)).drawable);
    }

    @Test
    public void voiceMessagesAndVoiceDownload() throws Exception {
        // The raw voice form is mm:ss, then the file name inside [dyimg][dysnd] tags, then any
        // suffix. createVoiceMsg rebuilds this string unchanged.
        ImVoiceFilter.ImVoiceInfo info = ImVoiceFilter.parseImVoiceRawMsg("00:12[dyimg][dysnd]v_01.amr[/dysnd][/dyimg]tail");
        assertEquals(12, info.timeInS);
        assertEquals("v_01.amr", info.content);
        assertEquals("tail", info.suffixStr);
        assertFalse(info.isHttpFormat());
        assertEquals("00:12[dyimg][dysnd]v_01.amr[/dysnd][/dyimg]tail", ImVoiceFilter.createVoiceMsg(info));
        // Without the tags, parsing returns null.
        assertNull(ImVoiceFilter.parseImVoiceRawMsg("00:12 plain"));
        // 01:05 gives 1*60+5 = 65, while 1:5, without two-digit fields, gives 0.
        assertEquals(65, ImVoiceFilter.parseTimeStr("01:05"));
        assertEquals(0, ImVoiceFilter.parseTimeStr("1:5"));
        assertEquals("00:05", new ImVoiceFilter.ImVoiceInfo(5, "a", "", "").getTimeLengthStr());
        // 75 seconds shows as 00:60, so the displayed length stops at 60 seconds.
        assertEquals("00:60", new ImVoiceFilter.ImVoiceInfo(75, "a", "", "").getTimeLengthStr());
        assertTrue(MediaFilter.isUrl("https://127.0.0.1/v.amr"));
        assertFalse(MediaFilter.isUrl("v_01.amr"));
        assertFalse(MediaFilter.isUrl(""));

        // Pointing content at the local server makes it an http URL. requestVoiceCache downloads
        // it into the voice cache directory as v_01.amr.
        info.content = local("/v_01.amr");
        assertTrue(info.isHttpFormat());
        final File dir = ImCacheSetting.instance().getVoiceCacheDirFile();
        assertNotNull(dir);
        assertTrue(dir.isDirectory());
        new ImVoiceFilter().requestVoiceCache(info, ctx, null, dir);
        final File voice = new File(dir, "v_01.amr");
        // The download is done when the file holds all the served PNG bytes.
        waitFor(() -> voice.length() == png.length);
        assertEquals("/v_01.amr", server.takeRequest().getPath());
    }
}
