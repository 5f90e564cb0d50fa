/*
 * Checks AnimatedGifDrawable against a GIF written from an in-memory byte array to the Robolectric
 * app cache directory, and against a file that is not a GIF and a path that does not exist. Each
 * test sets the BasicConfig app context before building a drawable. It passes the file path with a
 * callback that counts updates, so the test can see how many frame changes nextFrame reported.
 */
package com.yy.mobile.util.gif;

import static org.junit.Assert.*;

import com.yy.mobile.config.BasicConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class AnimatedGifDrawableTest {
    /**
     * Held as int so values above 127 can be written as they are; the test narrows each one to
     * byte before writing the file.
     */
    private static final int[] GIF = {'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, 0x80, 0, 0, 0, 0, 0, 255, 255, 255,
            0x21, 0xF9, 4, 0, 10, 0, 0, 0, 0x2C, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 1, 0,
            0x21, 0xF9, 4, 0, 20, 0, 0, 0, 0x2C, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x4C, 1, 0, 0x3B};

    /**
     * Writes data to a file with this name in the app cache directory, replacing any earlier file,
     * and returns its path for the drawable constructor.
     */
    private String write(String name, byte[] data) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(f.toPath(), data);
        return f.getPath();
    }

    @Test
    public void framesAndDelaysCycle() throws Exception {
        BasicConfig.getInstance().setAppContext(RuntimeEnvironment.getApplication());
        byte[] data = new byte[GIF.length];
        // The byte cast keeps the low 8 bits, so 255 becomes -1 in Java but is written as the same
        // octet.
        for (int i = 0; i < data.length; i++) data[i] = (byte) GIF[i];
        AtomicInteger updates = new AtomicInteger();
        AnimatedGifDrawable gif = new AnimatedGifDrawable(write("a.gif", data), updates::incrementAndGet);
        assertEquals(2, gif.getNumberOfFrames());
        assertEquals(1, gif.getFrame(1).getIntrinsicWidth());
        assertEquals(100, gif.getFrameDuration());
        // nextFrame moves to frame 1, whose drawable becomes current. The next call wraps back to
        // frame 0, so durations go 100, 200, 100 and the callback fires once per advance.
        gif.nextFrame();
        assertEquals(200, gif.getFrameDuration());
        assertSame(gif.getFrame(1), gif.getDrawable());
        gif.nextFrame();
        assertEquals(100, gif.getFrameDuration());
        assertEquals(2, updates.get());
    }

    @Test
    public void badFilesGiveNoFrames() throws Exception {
        BasicConfig.getInstance().setAppContext(RuntimeEnvironment.getApplication());
        AtomicInteger updates = new AtomicInteger();
        // A non-GIF file and a missing path are both expected to give zero frames rather than
        // throw. nextFrame on an empty drawable must not fire the update callback.
        AnimatedGifDrawable notGif = new AnimatedGifDrawable(write("b.gif", "not a gif".getBytes()), updates::incrementAndGet);
        AnimatedGifDrawable missing = new AnimatedGifDrawable("/no/such.gif", updates::incrementAndGet);
        assertEquals(0, notGif.getNumberOfFrames());
        assertEquals(0, missing.getNumberOfFrames());
        notGif.nextFrame();
        assertEquals(0, updates.get());
    }
}
