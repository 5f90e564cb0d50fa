/*
 * Runs the library's main entry points once, as an app would, and prints each result. It sets the
 * app context, logs to a file, sends a string request and loads an image from a local
 * MockWebServer, and shows a toast. Each asynchronous step stores its callback result in a
 * one-element array. await then pumps the main looper until that result is set or 20 seconds pass,
 * and whatever arrived is printed, success or error alike.
 */
package com.yy.mobile.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Toast;

import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.http.DefaultRequestParam;
import com.yy.mobile.http.RequestManager;
import com.yy.mobile.http.config.IHttpNetConfig;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.ui.widget.toast.YYToast;
import com.yy.mobile.util.log.MLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

/**
 * The README's example: the library used as an app would, run under Robolectric. Not part of the test suite
 * (its name does not end in Test); run it with
 * {@code mvn -q -B test -Dtest=LibraryExample -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryExample {

    @Test
    public void run() throws Exception {
        // setup() drives the activity to resumed, so it can host views and toasts.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Context app = activity.getApplicationContext();

        // 1. the app context every part of the library reads
        BasicConfig.getInstance().setAppContext(app);
        print("BasicConfig.getAppContext()", BasicConfig.getInstance().getAppContext());

        // 2. logging to files under the app's files dir
        MLog.LogOptions options = new MLog.LogOptions();
        options.logFileName = "example.txt";
        // Returns whether initialisation succeeded, so the printed line shows that result.
        print("MLog.initialize(..)", MLog.initialize(app.getFilesDir() + "/logs", options));
        MLog.info("Example", "hello %s", "framework");
        // flush pushes buffered lines to disk before the current file is queried.
        MLog.flush();
        print("MLog.getCurrentLogFile()", MLog.getCurrentLogFile());

        // 3. HTTP: a server on this machine only
        MockWebServer server = new MockWebServer();
        // ImageIO encodes a blank 64x32 PNG in memory, so the image step has real bytes to decode.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new java.awt.image.BufferedImage(64, 32, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        // MockWebServer answers in queue order whatever the path, so /ping gets "pong" and the
        // later /logo.png request gets the PNG.
        server.enqueue(new MockResponse().setBody("pong"));
        server.enqueue(new MockResponse().setBody(new Buffer().write(png.toByteArray())));
        // Port 0 lets the OS pick a free port; server.url() then builds addresses with that port.
        server.start(InetAddress.getByName("127.0.0.1"), 0);

        RequestManager.instance().init(new IHttpNetConfig() {
            public Context getContext() {
                return app;
            }

            public String getCacheDir() {
                return "example-http";
            }
        });
        // A one-element array lets the lambdas write a result that the test thread can read; the
        // main looper that await pumps also delivers the callbacks.
        final Object[] reply = new Object[1];
        RequestManager.instance().submitStringQueryRequest(server.url("/ping").toString(), new DefaultRequestParam(),
                response -> reply[0] = response, error -> reply[0] = error);
        // await does not fail on timeout, so a request that never answers shows up as null in the
        // printed line.
        await(() -> reply[0] != null);
        print("RequestManager.submitStringQueryRequest(/ping)", reply[0]);

        // 4. an image from that server into a RecycleImageView
        RecycleImageView image = new RecycleImageView(activity);
        image.setLayoutParams(new ViewGroup.LayoutParams(64, 32)); // Glide waits for a size
        final Object[] loaded = new Object[1];
        // The listener fills loaded with either the exception or the resource, so one await covers
        // both outcomes.
        ImageLoader.loadImage(image, server.url("/logo.png").toString(), -1, -1, new ImageLoader.ImageLoadListener() {
            public void onLoadFailed(Exception e) {
                loaded[0] = e;
            }

            public void onResourceReady(Object resource) {
                loaded[0] = resource;
            }
        });
        await(() -> loaded[0] != null);
        // Only a Bitmap is reported as a size; anything else, including an exception, is printed
        // as is.
        Bitmap bitmap = loaded[0] instanceof Bitmap ? (Bitmap) loaded[0] : null;
        print("ImageLoader.loadImage(..)", bitmap == null ? loaded[0] : "bitmap " + bitmap.getWidth() + "x" + bitmap.getHeight());
        print("RecycleImageView.getDrawable()", image.getDrawable());

        // 5. a toast
        YYToast.makeText(activity, "loaded", Toast.LENGTH_SHORT).show();
        // ShadowToast records shown toasts, so a non-null latest toast proves show() reached the
        // toast manager.
        print("YYToast shown", ShadowToast.getLatestToast() != null);

        server.shutdown();
        // Glide keeps a process-wide singleton; tearing it down releases its threads and caches
        // after the run.
        com.bumptech.glide.Glide.tearDown();
    }

    private static void print(String step, Object result) {
        System.out.println("[example] " + step + " -> " + result);
    }

    /**
     * Polls every 10 ms for up to 20 seconds and returns quietly on timeout, leaving the caller to
     * print whatever state it has.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Idling runs tasks posted to the main looper, which is where the request and image
            // callbacks are delivered.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
