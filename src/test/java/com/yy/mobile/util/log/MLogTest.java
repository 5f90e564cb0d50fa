/*
 * Exercises MLog end to end: initialize with a fresh temporary folder and LogOptions, log at
 * several levels, flush, then read the current log file back to check what was kept. setUp sets
 * the app context and turns debuggable off before each test, since the second test relies on
 * debuggable changing how updateLogLevel behaves and echoing lines to logcat. The perf test also
 * drives PerfLog and reads the PerfSDK report list. It polls the log file for the success line
 * because the report does not finish on the test thread.
 */
package com.yy.mobile.util.log;

import static org.junit.Assert.*;

import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.perf.PerfSDK;
import com.yy.mobile.perf.loggable.model.CommonLogData;
import com.yy.mobile.util.NetworkUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MLogTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        BasicConfig.getInstance().setAppContext(RuntimeEnvironment.getApplication());
        BasicConfig.getInstance().setDebuggable(false);
    }

    /**
     * Reads the whole file as UTF-8. Callers flush MLog first so buffered lines are on disk.
     */
    static String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
    }

    /**
     * Each call gets a new folder so files from earlier tests cannot be picked up. initialize must
     * return true or the test stops here.
     */
    private File init(String name, int level) throws Exception {
        File dir = tmp.newFolder();
        MLog.LogOptions o = new MLog.LogOptions();
        o.logFileName = name + ".txt";
        o.logLevel = level;
        assertTrue(MLog.initialize(dir.getPath(), o));
        return dir;
    }

    @Test
    public void writesLinesAtOrAboveLevelToItsFile() throws Exception {
        File dir = init("app", 3);
        // This file sits in the log folder and shares the prefix but not the dated pattern, so it
        // must not be taken as the current file or as a backup.
        new File(dir, "app_old.txt").createNewFile(); // not of the current pattern
        // With level 3 the debug line is dropped while info, warn and error are written. The warn
        // message has a bare percent sign and no arguments, so it must come out unchanged rather
        // than fail as a format string.
        MLog.debug("T", "hidden %d", 1);
        MLog.info("T", "shown %d %s", 2, "x");
        MLog.warn("T", "100% sure");
        MLog.error("T", "boom", new IllegalStateException("bad"));
        MLog.flush();

        String path = MLog.getCurrentLogFile();
        assertEquals(dir, new File(path).getParentFile());
        assertTrue(path, new File(path).getName().matches("app_\\d{4}_\\d{2}_\\d{2}\\.txt"));
        String text = read(path);
        assertFalse(text.contains("hidden"));
        assertTrue(text, text.contains("I/T") && text.contains("shown 2 x") && text.contains("100% sure"));
        assertTrue(text.contains("IllegalStateException: bad"));

        MLog.LogOutputPaths paths = MLog.getLogOutputPaths();
        assertEquals(dir.getPath(), paths.dir);
        assertEquals(path, paths.currentLogFile);
        // With no .bak files present, latestBackupFile is the empty string, not null.
        assertEquals("", paths.latestBackupFile);
        File older = new File(dir, "app-20150910-113631.126.bak"), newer = new File(dir, "app-20160101-080000.000.bak");
        // newer is created before older, so the expected pick depends on the timestamp in the
        // name, not on which file was made last.
        assertTrue(newer.createNewFile() && older.createNewFile());
        assertEquals(newer.getPath(), MLog.getLogOutputPaths().latestBackupFile);

        // Lowering the level to 2 lets debug lines through. printThreadStacks is expected to write
        // the caller's stack frames, including this test method, at debug level under the given
        // tag.
        MLog.updateLogLevel(2);
        assertEquals(2, MLog.getLogLevel());
        MLog.debug("T", "now %s", "visible");
        MLog.printThreadStacks("Stk", "MLogTest");
        MLog.flush();
        text = read(path);
        assertTrue(text.contains("now visible"));
        assertTrue(text.contains("D/Stk") && text.contains("MLogTest.writesLinesAtOrAboveLevelToItsFile"));

        assertTrue(MLog.stackTrace().contains("writesLinesAtOrAboveLevelToItsFile"));
        assertTrue(MLog.stackTraceOf(new RuntimeException("rx")).contains("RuntimeException: rx"));
    }

    @Test
    public void levelRulesAndLogcatEcho() throws Exception {
        // An empty directory with null options is refused before any file is opened.
        assertFalse(MLog.initialize("", null));
        BasicConfig.getInstance().setDebuggable(true);
        init("dbg", 2);
        MLog.updateLogLevel(0);  // cannot close logs
        MLog.updateLogLevel(4);  // dev mode keeps them
        // Neither the 0 nor the 4 took effect, so the level is still the 2 given to init.
        assertEquals(2, MLog.getLogLevel());
        // With debuggable on, the line is also echoed to logcat, where ShadowLog captures it by
        // tag with the formatted message.
        MLog.debug("Echo", "to logcat %d", 5);
        boolean seen = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Echo")) {
            seen |= item.msg.equals("to logcat 5");
        }
        assertTrue(seen);
    }

    @Test
    public void perfLogReportsCommonLogData() throws Exception {
        init("perf", 1);
        MLog.info("T", "start");
        // Stores the uid and phone number that each later report carries.
        PerfLog.init(77L, "13800000000");
        // Reports are appended, so this size is the index of the report webLog is about to add.
        int before = PerfSDK.instance().getReported().size();
        PerfLog.webLog("web", "hello");
        String success = "";
        // Up to 100 rounds of 50 ms, about 5 seconds. Each round runs pending main-looper tasks
        // and flushes before rereading the file.
        for (int i = 0; i < 100 && !success.contains("PerfLog webLog success"); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            MLog.flush();
            success = read(MLog.getCurrentLogFile());
        }
        assertTrue(success.contains("PerfLog webLog success"));
        CommonLogData d = PerfSDK.instance().getReported().get(before);
        // The report carries a fixed scode, the ids from init, the key and value passed to webLog,
        // the current network name, a device id and a timestamp to the second.
        assertEquals(50062, d.scode);
        assertEquals(77L, d.uid);
        assertEquals("13800000000", d.phoneNum);
        assertEquals("hello", d.info.get("web"));
        assertEquals(NetworkUtils.getNetworkName(RuntimeEnvironment.getApplication()), d.net);
        assertNotNull(d.devId);
        assertTrue(d.time, d.time.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
    }
}
