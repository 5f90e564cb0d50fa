/*
 * Tests GeneralLogger, which formats log calls and writes them on its own thread into files under
 * a directory, naming each file from a prefix. The printer listener set through the Builder
 * receives each file path as it is opened. The paths are kept in a CopyOnWriteArrayList because
 * they arrive from the logger's thread. Writing is asynchronous, so checks poll the file with
 * waitFor after flush, and stop ends the logger at the close of the test.
 */
package com.yy.mobile.util.log.logger;

import static org.junit.Assert.*;

import android.os.Process;
import android.util.Log;

import com.yy.mobile.config.BasicConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class GeneralLoggerTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Polls every 50 ms, up to 100 times, until the path at index exists in names and that file
     * contains text. It returns the last content read, possibly empty, so a failing assertion
     * shows what was there.
     */
    private static String waitFor(List<String> names, int index, String text) throws Exception {
        String content = "";
        for (int i = 0; i < 100 && !content.contains(text); i++) {
            Thread.sleep(50);
            if (names.size() > index) {
                content = new String(Files.readAllBytes(new File(names.get(index)).toPath()), "UTF-8");
            }
        }
        return content;
    }

    @Test
    public void logsThroughItsThreadIntoSectionFiles() throws Exception {
        BasicConfig.getInstance().setAppContext(RuntimeEnvironment.getApplication());
        File dir = tmp.newFolder();
        List<String> names = new CopyOnWriteArrayList<>();
        GeneralLogger logger = GeneralLogger.Builder.obtain(dir.getPath(), "gl")
                .setOutputLevel(Log.INFO).setPrinterListener(names::add).build();
        // 16 h 5 min 7.042 s after the epoch; shifted by 8 h this is 24:05:07.042, which the clock
        // prints as 00:05:07.042.
        long time = 16 * 3600_000L + 5 * 60_000L + 7_042L; // 00:05:07.042 at UTC+8
        // The trailing arguments fill the format string. A null throwable adds no stack trace.
        logger.log("I/:", time, "worker", "Tag", null, "hello %s %d", "world", 3);
        logger.log("E/:", time, "worker", "Tag", new IllegalStateException("oops"), "failed");
        // Read before flush so the assertion below can compare the caller's priority across the
        // call.
        int priority = Process.getThreadPriority(Process.myTid());
        logger.flush();
        assertEquals(priority, Process.getThreadPriority(Process.myTid())); // the caller's thread is left as it was

        String text = waitFor(names, 0, "failed");
        File file = new File(names.get(0));
        assertEquals(dir, file.getParentFile());
        // A file name is the prefix, a four-digit year, four two-digit fields and .txt.
        assertTrue(file.getName(), file.getName().matches("gl_\\d{4}(_\\d{2}){4}\\.txt"));
        assertEquals(names.get(0), logger.getCurrentLogFilePath());
        // A line is time, level label, thread in brackets, tag, colon and message. An error line
        // is followed on the next line by the exception's stack trace.
        assertTrue(text, text.contains("00:05:07.042 I/: [worker] Tag: hello world 3\n"));
        assertTrue(text, text.contains("E/: [worker] Tag: failed\njava.lang.IllegalStateException: oops"));

        File dir2 = tmp.newFolder();
        // The next write goes to a new file under the new directory and prefix, reported to the
        // listener as the second path.
        logger.updatePath(dir2.getPath(), "next");
        logger.log("W/:", time, "worker", "Tag", null, "moved");
        logger.flush();
        assertTrue(waitFor(names, 1, "moved").contains("moved"));
        assertTrue(names.get(1).startsWith(new File(dir2, "next_").getPath()));
        logger.stop();
    }

    @Test
    public void emptyDirOrPrefixIsRefused() {
        // Each pair must make obtain throw a RuntimeException. fail() throws AssertionError, which
        // this catch does not swallow, so a returning obtain fails the test.
        for (String[] args : new String[][]{{"", "p"}, {"/tmp", null}}) {
            try {
                GeneralLogger.Builder.obtain(args[0], args[1]);
                fail();
            } catch (RuntimeException expected) {
            }
        }
    }
}
