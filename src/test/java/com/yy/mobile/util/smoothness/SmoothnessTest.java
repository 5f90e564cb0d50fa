/*
 * Tests that Smoothness logs a warning under its tag when the frames skipped during a main-thread
 * stall pass its limit, and stays silent below it. The Choreographer is paused so frames come only
 * as the shadow clock moves. stall advances the clock, then idles the main looper so the next
 * frame is drawn.
 */
package com.yy.mobile.util.smoothness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import tv.athena.klog.hide.LogService;

@RunWith(RobolectricTestRunner.class)
public class SmoothnessTest {

    /**
     * Keeps only warn-level messages logged under the Smoothness tag, as captured by ShadowLog.
     */
    private static List<String> warnings() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Smoothness")) {
            if (item.type == Log.WARN) {
                out.add(item.msg);
            }
        }
        return out;
    }

    /** The main thread is blocked for the given time, then the next frame is drawn. */
    private static void stall(long millis) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    @Test
    public void warnsWhenFramesAreSkippedPastTheLimit() {
        // Logcat output is turned on so Smoothness messages reach ShadowLog.
        LogService.INSTANCE.config().logcat(true).apply();
        ShadowChoreographer.setPaused(true); // frames come as the clock moves, not at once
        Smoothness.getInstance().init();
        // Runs a second of ordinary frames after init, before the first stall.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        stall(300); // 18 frames, under the limit of 30
        assertEquals(warnings().toString(), 0, warnings().size());

        // At about 16.7 ms per frame, 1000 ms is about 60 frames, past the limit, so one warning
        // is expected. 59 to 61 are accepted to allow for rounding.
        stall(1000);
        List<String> warnings = warnings();
        assertEquals(1, warnings.size());
        assertTrue(warnings.get(0), warnings.get(0).matches("Skipped (59|60|61) frames!.*"));
    }
}
