/*
 * Exercises LooperMonitorUtil on a dedicated HandlerThread and FPSCal on a plain View. runOn posts
 * work to the monitored looper and blocks until it has run, which keeps the listener reports in
 * step with the assertions. printer reads the looper's private mLogging field to show which
 * Printer the monitor installed and whether stop removed it. The monitor is started from the
 * looper thread itself, and the check that follows shows it is installed on that same looper.
 */
package com.yy.mobile.stuckminor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.view.View;

import com.yy.mobile.stuckminor.base.IMsgListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StuckMinorTest {

    /** Runs r on the looper thread and waits until it is done. */
    private static void runOn(Handler h, Runnable r) throws InterruptedException {
        BlockingQueue<Boolean> done = new LinkedBlockingQueue<>();
        h.post(() -> {
            r.run();
            done.add(true);
        });
        // A timeout yields null from poll, which fails the test when unboxed, so a stuck looper
        // cannot hang the run.
        assertTrue(done.poll(10, TimeUnit.SECONDS));
    }

    private static Object printer(Looper looper) throws Exception {
        // mLogging is the field that Looper.setMessageLogging writes, so reading it shows the
        // printer currently installed.
        Field f = Looper.class.getDeclaredField("mLogging");
        f.setAccessible(true);
        return f.get(looper);
    }

    @Test
    public void looperMonitorReportsSlowAndStuckMessagesUntilStopped() throws Exception {
        HandlerThread thread = new HandlerThread("monitored");
        thread.start();
        Looper looper = thread.getLooper();
        Handler h = new Handler(looper);
        List<String> slow = new CopyOnWriteArrayList<>();
        BlockingQueue<String> anr = new LinkedBlockingQueue<>();
        // Only costR and the message text are kept, formatted as "<costR> <msg>".
        IMsgListener msgListener = (msg, startR, startC, costR, costC) -> slow.add(costR + " " + msg);
        runOn(h, () -> LooperMonitorUtil.start(RuntimeEnvironment.getApplication(), anr::add, msgListener));
        assertEquals("LooperLoggerEx", printer(looper).getClass().getSimpleName());

        runOn(h, () -> SystemClock.sleep(300));
        // runOn returns as soon as the runnable itself has run, before the looper logs the end of
        // that dispatch. Posting an empty message makes sure the slow message's report has been
        // made before the size is checked.
        runOn(h, () -> { });
        assertEquals(1, slow.size());
        // The one report carries the 300 ms slept. The empty runnable is not reported.
        assertTrue(slow.get(0), slow.get(0).startsWith("300 >>>>> Dispatching to"));
        while (thread.getState() == Thread.State.RUNNABLE) Thread.sleep(1);
        SystemClock.sleep(6000); // idle past the timeout after quick messages: no ANR
        assertNull(anr.poll(1, TimeUnit.SECONDS));

        // blocks past the 5 s limit: the stack of the blocked thread is handed over
        runOn(h, () -> {
            // Sleeps past the limit and then keeps the message running, yielding while the queue
            // is idle for up to 5 s. This way the reported stack is taken while this thread is
            // still inside the test's lambda.
            SystemClock.sleep(6000);
            MessageQueue q = Looper.myQueue();
            long end = System.currentTimeMillis() + 5000;
            while (q.isIdle() && System.currentTimeMillis() < end) {
                Thread.yield();
            }
        });
        String stack = anr.poll(10, TimeUnit.SECONDS);
        assertTrue(stack, stack.startsWith("FreeMem:") && stack.contains("monitored")
                && stack.contains("StuckMinorTest"));

        runOn(h, LooperMonitorUtil::stop);
        runOn(h, () -> SystemClock.sleep(300));
        // After stop, the 300 ms message adds no report: the two entries are the first slow
        // message and the stuck one.
        assertEquals(2, slow.size());
        // stop also clears the looper's printer back to null.
        assertNull(printer(looper));
        thread.quit();
    }

    @Test
    public void fpsIsFramesDrawnOverTheTimeTaken() throws Exception {
        // Ending a tag that was never started returns -1.
        assertEquals(-1, FPSCal.endCalFPS("list"));
        View view = new View(RuntimeEnvironment.getApplication());
        FPSCal.startCalFPS("list", view);
        for (int i = 0; i < 30; i++) {
            view.getViewTreeObserver().dispatchOnPreDraw();
        }
        Thread.sleep(500);
        // Ending another tag, or a blank one, while "list" runs returns 0 and leaves "list"
        // running.
        assertEquals(0, FPSCal.endCalFPS("grid"));
        assertEquals(0, FPSCal.endCalFPS(" "));
        int fps = FPSCal.endCalFPS("list");
        // 30 predraw frames over at least 500 ms give at most 30 / 0.5 = 60 fps. The lower bound
        // leaves room for a slow run.
        assertTrue("fps " + fps, fps > 20 && fps <= 60);
        // The first end removed the tag, so ending it again behaves like an unknown tag.
        assertEquals(-1, FPSCal.endCalFPS("list"));
    }
}
