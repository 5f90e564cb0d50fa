package com.yy.mobile.imageloader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.target.Target;
import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.framework.R;
import com.yy.mobile.image.ImageConfig;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.imageloader.transform.GlideCircleTransform;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {
    /**
     * Also used by GifHandlerTest, which decodes it directly.
     */
    static final byte[] GIF = gif();
    /**
     * Every .png and .webp request gets these bytes, so any bitmap loaded at original size is
     * 200x100.
     */
    private final byte[] png = png(200, 100);
    private Application app;
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        BasicConfig.getInstance().setAppContext(app);
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                // Chosen by extension alone; any other path, such as /none, gets a 404 for the
                // error cases.
                byte[] body = r.getPath().endsWith(".gif") ? GIF : r.getPath().endsWith(".png") || r.getPath().endsWith(".webp") ? png : null;
                return body == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(new Buffer().write(body));
            }
        });
        // Port 0 lets the system choose a free port, and url() builds addresses from it.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    @After
    public void tearDown() throws Exception {
        Glide.tearDown();
        server.shutdown();
    }

    static byte[] png(int w, int h) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // A blank RGB image of the given size, encoded with ImageIO on the JVM.
            ImageIO.write(new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", out);
            return out.toByteArray();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** two 1x1 frames (100 ms, 200 ms), LZW codes clear,0,end and clear,1,end */
    static byte[] gif() {
        int[] b = {'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, 0x80, 0, 0, 0, 0, 0, 255, 255, 255,
                0x21, 0xF9, 4, 0, 10, 0, 0, 0, 0x2C, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 1, 0,
                0x21, 0xF9, 4, 0, 20, 0, 0, 0, 0x2C, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x4C, 1, 0, 0x3B};
        byte[] r = new byte[b.length];
        // Narrowed one by one, since byte literals above 127 would need a cast each.
        for (int i = 0; i < b.length; i++) r[i] = (byte) b[i];
        return r;
    }

    static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            // Fails the test as soon as the 15-second deadline has passed.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs pending main-looper tasks so results posted to the main thread reach the
            // listeners.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private String url(String path) {
        return server.url(path).toString();
    }

    private RecycleImageView view() {
        RecycleImageView v = new RecycleImageView(app);
        v.setLayoutParams(new ViewGroup.LayoutParams(50, 50));
        return v;
    }

    /**
     * One listener type for both callback interfaces: ready holds whichever resource arrived and
     * failed holds the error, both volatile so the polling loop sees writes from any thread.
     */
    static class Heard implements ImageLoader.ImageLoadListener, ImageLoader.BitmapLoadListener {
        volatile Object ready;
        volatile Exception failed;

        public void onLoadFailed(Exception e) {
            failed = e;
        }

        public void onResourceReady(Object resource) {
            ready = resource;
        }

        public void onResourceReady(Bitmap bitmap) {
            ready = bitmap;
        }
    }

    @Test
    public void loadImageIntoRecycleImageView() {
        RecycleImageView v = view();
        Heard ok = new Heard(), bad = new Heard(), gif = new Heard();
        ImageLoader.loadImage(v, url("/1.png"), -1, -1, ok);
        await(() -> ok.ready != null);
        assertTrue(ok.ready instanceof Bitmap);
        assertTrue(v.getDrawable() instanceof BitmapDrawable);
        // The loaded URL is kept on the view in an ImageData tag.
        assertEquals(url("/1.png"), ((ImageLoader.ImageData) v.getTag(R.id.yy_image_data_id)).url);

        ColorDrawable error = new ColorDrawable(Color.RED);
        // /none returns 404, so the error drawable is expected to replace the image.
        ImageLoader.loadImage(v, url("/none"), null, error, bad);
        await(() -> bad.failed != null);
        assertSame(error, v.getDrawable());

        Heard idOk = new Heard(), idBad = new Heard();
        ImageLoader.loadImage(v, url("/3.png"), R.drawable.icon_loading, R.drawable.icon_plane20, idOk);
        // The placeholder resource is expected on the view right away, before the load completes.
        assertEquals(R.drawable.icon_loading, shadowOf(v.getDrawable()).getCreatedFromResId());
        await(() -> idOk.ready != null);
        ImageLoader.loadImage(v, url("/none"), R.drawable.icon_loading, R.drawable.icon_plane20, idBad);
        await(() -> idBad.failed != null);
        assertEquals(R.drawable.icon_plane20, shadowOf(v.getDrawable()).getCreatedFromResId());

        // A .gif path gives a GifDrawable, while .webp is served PNG bytes and decodes to a plain
        // bitmap.
        ImageLoader.loadImage(v, url("/1.gif"), -1, -1, gif);
        await(() -> gif.ready != null);
        assertTrue(v.getDrawable() instanceof GifDrawable);
        Heard webp = new Heard();
        ImageLoader.loadImage(v, url("/1.webp"), -1, -1, webp);
        await(() -> webp.ready != null);
        assertTrue(v.getDrawable() instanceof BitmapDrawable);
        ImageLoader.clear(v);
        assertNull(v.getDrawable());
    }

    @Test
    public void builderReshapesBitmap() {
        Heard round = new Heard(), circle = new Heard();
        // setRound at original size keeps 200x100, while GlideCircleTransform is expected to yield
        // a 100x100 square, the shorter side of the source.
        ImageLoader.Builder.obtain(view(), url("/2.png")).setRound(true)
                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).skipCache(true).setListener(round).load();
        ImageLoader.Builder.obtain(view(), url("/2.png")).setCircle(false).setTransform(new GlideCircleTransform())
                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).setListener(circle).load();
        await(() -> round.ready != null && circle.ready != null);
        assertEquals(200, ((Bitmap) round.ready).getWidth());
        assertEquals(100, ((Bitmap) round.ready).getHeight());
        assertEquals(100, ((Bitmap) circle.ready).getWidth());
        assertEquals(100, ((Bitmap) circle.ready).getHeight());
    }

    @Test
    public void loadBitmapPreloadAndSave() throws Exception {
        Heard heard = new Heard();
        ImageLoader.loadBitmap(app, url("/3.png"), heard);
        await(() -> heard.ready != null);
        assertEquals(200, ((Bitmap) heard.ready).getWidth());
        Heard limited = new Heard();
        // Limited to 50x50, the 200x100 image keeps its 2:1 ratio, giving 50 wide and 25 high.
        ImageLoader.loadBitmap(app, url("/3.png"), limited, 50, 50);
        await(() -> limited.ready != null);
        assertEquals(50, ((Bitmap) limited.ready).getWidth());
        assertEquals(25, ((Bitmap) limited.ready).getHeight());

        ImageConfig config = new ImageConfig(50, 50);
        // Preloaded entries are cached under the URL plus config, so a lookup without the config
        // is expected to miss.
        ImageLoader.preloadBitmap(url("/4.png"), config, 0);
        await(() -> ImageLoader.getBitmapFromCache(url("/4.png"), config) != null);
        assertNull(ImageLoader.getBitmapFromCache(url("/4.png")));

        // placeholder meanwhile, then the bitmap, which is then served from memory
        RecycleImageView v = view(), v2 = view();
        // The placeholder shows first; the wait ends once the drawable no longer comes from
        // icon_loading.
        ImageLoader.loadBitmap(v, url("/5.png"), R.drawable.icon_loading);
        assertNotNull(v.getDrawable());
        await(() -> shadowOf(v.getDrawable()).getCreatedFromResId() != R.drawable.icon_loading);
        ImageLoader.loadBitmap(v2, url("/5.png"), R.drawable.icon_loading);
        // A second view for the same URL is expected to get the very same drawable from memory.
        assertSame(v.getDrawable(), v2.getDrawable());

        File out = new File(app.getCacheDir(), "saved.png");
        // Runs off the test thread while await keeps the main looper moving; f.get() then rethrows
        // any failure from the save.
        Future<?> f = Executors.newSingleThreadExecutor().submit(() -> {
            ImageLoader.savePhotoSync(url("/6.png"), out);
            return null;
        });
        await(f::isDone);
        f.get();
        // The saved file must be byte-identical to what the server sent.
        assertArrayEquals(png, Files.readAllBytes(out.toPath()));
        // With debuggable on, the same call on the test thread is expected to throw; finally
        // resets the flag so later tests run non-debug.
        BasicConfig.getInstance().setDebuggable(true);
        try {
            ImageLoader.savePhotoSync(url("/6.png"), out);
            fail();
        } catch (RuntimeException expected) {
        } finally {
            BasicConfig.getInstance().setDebuggable(false);
        }
        File disk = new File(app.getCacheDir(), "image_manager_disk_cache");
        ImageLoader.clearDiskCache();
        // Clearing may finish asynchronously, hence the wait for the directory to vanish or become
        // empty.
        await(() -> !disk.exists() || disk.list().length == 0);
    }

    @Test
    public void memoryCacheAndRequests() {
        BitmapDrawable a = drawable(10, 10), b = drawable(10, 10);
        ImageConfig c10 = new ImageConfig(10, 10);
        // A plain key and the same key with a config are separate entries, and an empty key is
        // rejected with false.
        assertTrue(ImageLoader.addBitmapToCache("k", a));
        ImageLoader.addBitmapToCache("k", b, c10);
        assertFalse(ImageLoader.addBitmapToCache("", a));
        assertSame(a, ImageLoader.getBitmapFromCache("k"));
        assertSame(b, ImageLoader.getBitmapFromCache("k", new ImageConfig(10, 10)));
        // Config size is part of the key: 20x10 misses where 10x10 hits, and removing the
        // configured entry leaves the plain one.
        assertNull(ImageLoader.getBitmapFromCache("k", new ImageConfig(20, 10)));
        ImageLoader.removeBitmapFromCache("k", c10);
        assertNull(ImageLoader.getBitmapFromCache("k", c10));
        assertSame(a, ImageLoader.getBitmapFromCache("k"));
        ImageLoader.clearMemory();
        assertNull(ImageLoader.getBitmapFromCache("k"));

        ImageLoader.addBitmapToCache("old", a);
        ImageLoader.addBitmapToCache("new", b);
        // A moderate trim is expected to evict the older entry and keep the newer one.
        ImageLoader.trimMemory(ComponentCallbacks2.TRIM_MEMORY_MODERATE);
        assertNull(ImageLoader.getBitmapFromCache("old"));
        assertSame(b, ImageLoader.getBitmapFromCache("new"));

        // 3 << 20 is 3 MiB for the bitmap pool and 4 << 20 is 4 MiB for the resource cache.
        ImageLoader.init(3 << 20, 4 << 20);
        assertEquals(3 << 20, ImageLoader.getBitmapPool().getMaxSize());
        assertEquals(4 << 20, ImageLoader.getResourceCache().getMaxSize());

        Heard heard = new Heard();
        // While paused, the load must not finish within half a second; resuming is expected to let
        // it complete.
        ImageLoader.pauseRequests();
        ImageLoader.loadBitmap(app, url("/7.png"), heard);
        long until = System.currentTimeMillis() + 500;
        await(() -> System.currentTimeMillis() > until);
        assertNull(heard.ready);
        ImageLoader.resumeRequests();
        await(() -> heard.ready != null);
    }

    private BitmapDrawable drawable(int w, int h) {
        return new BitmapDrawable(app.getResources(), Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888));
    }

    @Test
    public void recycleAndRecovery() {
        ImageLoader.init(0, 0);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        RecycleImageView big = new RecycleImageView(activity), small = new RecycleImageView(activity), glide = view();
        root.addView(big);
        root.addView(small);
        root.addView(glide);
        activity.setContentView(root);
        BitmapDrawable bigBitmap = drawable(400, 300);
        ImageLoader.addBitmapToCache(url("/big.png"), bigBitmap);
        ImageLoader.addBitmapToCache(url("/small.png"), drawable(100, 100));
        // Both bitmaps were put in the memory cache under their URLs, so these loads are served
        // from it and the big one shows at once.
        ImageLoader.loadBitmap(big, url("/big.png"), 0);
        ImageLoader.loadBitmap(small, url("/small.png"), 0);
        assertSame(bigBitmap, big.getDrawable());

        // Only the 400x300 bitmap is expected to count as big: it is cleared and its view tagged
        // yy_recycled, the 100x100 one stays, and recovery puts back the very same drawable.
        BigPicRecycler.recycleBigPicIfNeed(activity);
        assertNull(big.getDrawable());
        assertEquals(true, big.getTag(R.id.yy_recycled));
        assertNotNull(small.getDrawable());
        BigPicRecycler.recoveryBigPicIfNeed(activity);
        assertSame(bigBitmap, big.getDrawable());

        // Detaching the view is expected to drop its drawable, and reattaching it to restore it.
        root.removeView(big);
        assertNull(big.getDrawable());
        root.addView(big);
        assertSame(bigBitmap, big.getDrawable());

        Heard heard = new Heard();
        ImageLoader.loadImage(glide, url("/8.png"), -1, -1, heard);
        await(() -> heard.ready != null);
        // recycle and recovery report whether they acted: recovery is false the second time, and
        // recycle is false for a view that never loaded anything.
        assertTrue(ImageLoader.recycle(glide));
        assertNull(glide.getDrawable());
        assertTrue(ImageLoader.recovery(glide));
        await(() -> glide.getDrawable() != null);
        assertFalse(ImageLoader.recovery(glide));
        assertFalse(ImageLoader.recycle(new RecycleImageView(activity)));
    }

    @Test
    public void imageUtilDecodesSampledToConfig() {
        int res = android.R.drawable.star_big_on;
        Bitmap full = BitmapFactory.decodeResource(app.getResources(), res);
        // A quarter of the resource's size; the decoded bitmap is expected at that width and
        // cached, so a second call returns the same object.
        ImageConfig config = new ImageConfig(full.getWidth() / 4, full.getHeight() / 4);
        BitmapDrawable d = ImageLoader.getBitmapDrawableFromResource(res, config);
        assertEquals(full.getWidth() / 4, d.getBitmap().getWidth());
        assertSame(d, ImageLoader.getBitmapDrawableFromResource(res, config));
        RecycleImageView v = view();
        View bg = new View(app);
        ImageLoader.loadImageResource(res, v, config);
        ImageLoader.loadImageBackgroundResource(res, bg, config);
        assertSame(d, v.getDrawable());
        assertSame(d, bg.getBackground());

        BitmapDrawable cached = drawable(5, 5);
        ImageLoader.addBitmapToCache("u", cached, config);
        // The cached key u wins over the resource for the image, while other misses, so the
        // background falls back to the decoded resource.
        ImageLoader.loadImageResource("u", v, config, res);
        ImageLoader.loadImageBackgroundResource("other", v, config, res);
        assertSame(cached, v.getDrawable());
        assertSame(d, v.getBackground());

        // The full config is expected to use the screen width and the default config half of it.
        int w = app.getResources().getDisplayMetrics().widthPixels;
        assertEquals(w, ImageConfig.fullImageConfig().getImagePrecision().getWidth());
        assertEquals(w / 2, ImageConfig.defaultImageConfig().getImagePrecision().getWidth());
    }

    @Test
    public void urlRules() {
        // Known hosts are expected to get a webp conversion suffix, joined with '?' or with '|'
        // when a query is already present, while other hosts are left alone.
        assertEquals("http://a.dl.store.example/x.jpg?ips_convert/format=webp/q/75",
                WebPHelper.INSTANCE.covertWebPUrl("http://snap.img-host.example/a/x.jpg"));
        assertEquals("http://dl.store.example/x?a=1|ips_convert/format=webp/q/75",
                WebPHelper.INSTANCE.covertWebPUrl("http://dl.store.example/x?a=1"));
        assertEquals("http://other/x.jpg", WebPHelper.INSTANCE.covertWebPUrl("http://other/x.jpg"));
        assertTrue(ImageLoader.isGif("a.gif") && ImageLoader.isGif("a.gif?imageview/1"));
        assertTrue(ImageLoader.isPng("a.png") && ImageLoader.isJpg("a.jpg"));
        assertFalse(ImageLoader.isGif(null) || ImageLoader.isPng("a.jpg") || ImageLoader.isJpg(null));
        // Target.SIZE_ORIGINAL counts as valid, while 0 and -1 do not.
        assertTrue(ImageLoader.isValidDimensions(1, Target.SIZE_ORIGINAL));
        assertFalse(ImageLoader.isValidDimensions(0, 5) || ImageLoader.isValidDimensions(5, -1));
    }
}
