/*
 * Checks two things under Robolectric. First, YYActivityManager relays every lifecycle callback of
 * a real activity to a registered listener and tracks the current activity. Second, the crash
 * counters kept in CommonPref rise and fall as UncatchCrashReporter.handleMessage receives codes
 * for launch, java crash, native crash and exit. Code 6 hands the accumulated counts to an
 * IReporter as a string map and resets some of the counters.
 */
package com.yy.mobile.crash;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;

import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.util.activity.YYActivityManager;
import com.yy.mobile.util.pref.CommonPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UncatchCrashReporterTest {

    @Test
    public void activityManagerRelaysLifecycle() {
        Application app = RuntimeEnvironment.getApplication();
        // init must come before registering so the manager is hooked into the application's
        // callbacks.
        YYActivityManager.INSTANCE.init(app);
        List<String> events = new ArrayList<>();
        // A dynamic proxy implements every callback method at once and records only the method
        // name, so the list shows exactly which callbacks arrived and in what order.
        Application.ActivityLifecycleCallbacks cb = (Application.ActivityLifecycleCallbacks) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class[]{Application.ActivityLifecycleCallbacks.class},
                (p, m, a) -> {
                    events.add(m.getName());
                    return null;
                });
        YYActivityManager.INSTANCE.registerActivityLifecycleCallbacks(cb);
        // setup() drives the activity through create, start and resume, making it the current
        // activity.
        ActivityController<Activity> c = Robolectric.buildActivity(Activity.class).setup();
        assertSame(app, YYActivityManager.INSTANCE.getApplication());
        assertSame(c.get(), YYActivityManager.INSTANCE.getCurrentActivity());
        c.pause().saveInstanceState(new android.os.Bundle()).stop().destroy();
        // After destroy, the manager no longer holds the activity.
        assertNull(YYActivityManager.INSTANCE.getCurrentActivity());
        // List equality proves that each callback arrived once, in lifecycle order, with nothing
        // extra.
        assertEquals(Arrays.asList("onActivityCreated", "onActivityStarted", "onActivityResumed", "onActivityPaused",
                "onActivitySaveInstanceState", "onActivityStopped", "onActivityDestroyed"), events);
    }

    @Test
    public void countersAndStats() {
        Application app = RuntimeEnvironment.getApplication();
        BasicConfig.getInstance().setAppContext(app);
        // Zeroing all three counters isolates this test from values that earlier tests left in the
        // shared preferences.
        for (String k : new String[]{"uncatch_crash_flag", "java_catch_crash_flag", "native_catch_crash_flag"}) {
            CommonPref.instance().putInt(k, 0);
        }
        UncatchCrashReporter.handleMessage(1, app);            // launch
        UncatchCrashReporter.handleMessage(3, null);           // native crash: counted as the exit
        UncatchCrashReporter.handleMessage(4, null);           // no second exit
        assertEquals(0, CommonPref.instance().getInt("uncatch_crash_flag"));
        assertEquals(1, CommonPref.instance().getInt("native_catch_crash_flag"));
        UncatchCrashReporter.handleMessage(1, app);            // launch, then killed with no exit
        UncatchCrashReporter.handleMessage(1, app);            // next launch
        UncatchCrashReporter.handleMessage(2, null);           // java crash
        UncatchCrashReporter.handleMessage(1, app);

        Map<String, String> stats = new HashMap<>();
        // Code 6 with an argument that is not an IReporter returns null.
        assertNull(UncatchCrashReporter.handleMessage(6, "not a reporter"));
        // The method reference turns Map.putAll into an IReporter, so the reported map is copied
        // into stats.
        UncatchCrashReporter.handleMessage(6, (UncatchCrashReporter.IReporter) stats::putAll);
        Map<String, String> want = new HashMap<>();
        want.put("skey", "1");
        want.put("mema", "1");
        want.put("vlen", "1");
        want.put("mem", "1");
        // After the sequence above, the report has exactly these four keys, each with the value
        // "1".
        assertEquals(want, stats);
        // Reporting clears the native and java crash counters.
        assertEquals(0, CommonPref.instance().getInt("native_catch_crash_flag"));
        assertEquals(0, CommonPref.instance().getInt("java_catch_crash_flag"));
        // the live launch, before its first activity, stays counted: killed now, the next report shows it
        assertEquals(1, CommonPref.instance().getInt("uncatch_crash_flag"));
        // stats is not cleared, so this only checks that a second report after a fresh launch
        // still leaves mema at "1".
        UncatchCrashReporter.handleMessage(1, app);
        UncatchCrashReporter.handleMessage(6, (UncatchCrashReporter.IReporter) stats::putAll);
        assertEquals("1", stats.get("mema"));
    }
}
