/*
 * Covers StopWatch's lifecycle and the lines it sends to its printer, and LoggingStopWatch's
 * printer lines plus the split it writes to the MLog file. Each printer is a list's add method, so
 * every printed line can be checked in order.
 */
package com.yy.mobile.util;

import static org.junit.Assert.*;

import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.util.log.MLog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StopWatchTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void stopWatchLeavesSuspendedTimeOut() throws Exception {
        List<String> lines = new ArrayList<>();
        StopWatch w = new StopWatch();
        w.setPrinter(lines::add);
        w.start();
        assertTrue(w.isRunning());
        w.split("a");
        w.unsplit();
        w.suspend();
        long atSuspend = w.getTime();
        Thread.sleep(300);
        w.resume();
        w.stop();
        assertFalse(w.isRunning());
        // Suspended time is not counted: 300 ms asleep between suspend and resume adds less than
        // 200 ms to getTime.
        assertTrue(w.getTime() - atSuspend < 200);
        assertEquals("start", lines.get(0));
        assertTrue(lines.get(1), lines.get(1).startsWith("[a] split "));
        // Only start, the split with its label, and stop print lines; unsplit, suspend and resume
        // print nothing, so the stop line is third.
        assertEquals("stopped time used " + w.getTime(), lines.get(2));
        w.start(); // must be reset first
        assertFalse(w.isRunning());
        w.reset();
        // reset puts the elapsed time back to 0.
        assertEquals(0, w.getTime());
    }

    @Test
    public void loggingStopWatchPrintsAndLogsSplits() throws Exception {
        BasicConfig.getInstance().setAppContext(RuntimeEnvironment.getApplication());
        File dir = tmp.newFolder();
        // MLog writes into the temporary folder, so the log file can be read back after flush.
        MLog.initialize(dir.getPath(), null);
        List<String> lines = new ArrayList<>();
        LoggingStopWatch w = new LoggingStopWatch("boot");
        w.setPrinter(lines::add);
        w.start();
        w.split("init");
        w.stop();
        assertEquals("start stopwatch [boot]", lines.get(0));
        assertTrue(lines.get(1), lines.get(1).startsWith("stop stopwatch [boot] "));
        // flush writes out buffered entries before the file is read.
        MLog.flush();
        String log = new String(Files.readAllBytes(new File(MLog.getCurrentLogFile()).toPath()), "UTF-8");
        assertTrue(log, log.contains("I/TimeCount") && log.contains("split [boot][init] "));
    }
}
