/*
 * Keeps a persisted count of app sessions that are in the foreground without a recorded exit, so a
 * count left over at the next report shows an uncaught termination. handleMessage is the single
 * entry point. Type 1 resets the static state, counts the launch, hooks activity start and stop
 * through YYActivityManager and registers a shutdown receiver. Types 2 to 5 close the session once
 * through handleExit, and types 2 and 3 also count Java and native crashes. Type 6 builds the
 * stats map, hands it to an IReporter and resets the stored counters. Type 1 must run first,
 * because until then sHasStatExit is true and exits are ignored.
 */
package com.yy.mobile.crash;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.yy.mobile.util.activity.YYActivityManager;
import com.yy.mobile.util.log.MLog;
import com.yy.mobile.util.pref.CommonPref;

import java.util.HashMap;
import java.util.Map;

public class UncatchCrashReporter {
    /**
     * True once the current session's exit has been recorded, and also before type 1 runs;
     * handleExit and the lifecycle callbacks check it so the counter drops at most once per exit.
     */
    public static boolean sHasStatExit = true;
    /**
     * The activity last started and not yet stopped; null means no visible activity is tracked,
     * which type 6 uses to decide whether the session still counts.
     */
    public static Activity sCurrentStartedActivity = null;
    /**
     * Set by the first onActivityStarted after init, so a null sCurrentStartedActivity can be read
     * as either "backgrounded" or "no activity shown yet".
     */
    public static boolean sFirstActivityComed = false;

    private static ShutdownBroadcastReceiver sShutdownBroadcastReceiver;

    /**
     * msgType: 1 初始化, 2 Java崩溃, 3 底层崩溃, 4 正常退出, 5 关机, 6 上报统计
     */
    public static Object handleMessage(int msgType, Object what) {
        if (msgType == 1) {
            if (!(what instanceof Application)) {
                return null;
            }
            sHasStatExit = false;
            sCurrentStartedActivity = null;
            sFirstActivityComed = false;
            increaseNum();
            YYActivityManager.INSTANCE.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                }

                @Override
                public void onActivityStarted(Activity activity) {
                    // 从没有可见Activity的状态回到前台时，重新计数
                    if (sFirstActivityComed && sCurrentStartedActivity == null && !sHasStatExit) {
                        // Adds back the count removed when the last activity stopped, so a crash
                        // after returning to the foreground is counted again.
                        increaseNum();
                    }
                    sCurrentStartedActivity = activity;
                    sFirstActivityComed = true;

                }

                @Override
                public void onActivityResumed(Activity activity) {

                }

                @Override
                public void onActivityPaused(Activity activity) {

                }

                @Override
                public void onActivityStopped(Activity activity) {
                    // Only the tracked activity lowers the count: when A starts B, B is started
                    // before A stops, so A's stop is ignored and the app stays counted.
                    if (sCurrentStartedActivity == activity) {
                        if (!sHasStatExit) {
                            decreaseNum();
                        }
                        sCurrentStartedActivity = null;
                    }
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {

                }
            });
            // 关机广播也视为一次退出
            if (sShutdownBroadcastReceiver == null) {
                sShutdownBroadcastReceiver = new ShutdownBroadcastReceiver();
                IntentFilter filter = new IntentFilter(Intent.ACTION_SHUTDOWN);
                ((Application) what).registerReceiver(sShutdownBroadcastReceiver, filter);
            }
        } else if (msgType == 2) {
            // handleExit returns true only for the first exit of a session, so a crash reported
            // after a normal exit is not counted.
            if (handleExit()) {
                int num = CommonPref.instance().getInt("java_catch_crash_flag");
                // Stored values at or below zero restart at one; for example, -1 or 0 become 1 and
                // 2 becomes 3.
                if (num <= 0) {
                    num = 1;
                } else {
                    num += 1;
                }
                CommonPref.instance().putInt("java_catch_crash_flag", num);
            }
        } else if (msgType == 3) {
            if (handleExit()) {
                int num = CommonPref.instance().getInt("native_catch_crash_flag");
                if (num <= 0) {
                    num = 1;
                } else {
                    num += 1;
                }
                CommonPref.instance().putInt("native_catch_crash_flag", num);
            }
        } else if (msgType == 4) {
            handleExit();
        } else if (msgType == 5) {
            handleExit();
        } else if (msgType == 6) {
            if (!(what instanceof IReporter)) {
                return null;
            }
            int unCatchNum = CommonPref.instance().getInt("uncatch_crash_flag");
            // Example: the previous session died in the foreground and left 1, and this launch
            // added 1, giving 2; with an activity visible, or none shown yet, it drops to 1, so
            // skey is "1".
            if (unCatchNum < 1) {
                unCatchNum = 0;
            } else if (sCurrentStartedActivity == null && sFirstActivityComed) {
                // 当前没有可见的Activity时不扣减
            } else {
                // Removes this session's own launch count, which is still held while the session
                // is in the foreground or has not shown an activity yet.
                unCatchNum--;
            }
            int nativeNum = CommonPref.instance().getInt("native_catch_crash_flag");
            if (nativeNum < 0) {
                nativeNum = 0;
            }
            int javaNum = CommonPref.instance().getInt("java_catch_crash_flag");
            if (javaNum < 0) {
                javaNum = 0;
            }
            //上报的数据
            HashMap<String, String> keyAndValues = new HashMap<>();
            //是否有未捕获崩溃
            keyAndValues.put("skey", (unCatchNum > 0 ? "1" : "0"));
            //未捕获崩溃次数
            keyAndValues.put("mema", String.valueOf(unCatchNum));
            //异常崩溃次数
            keyAndValues.put("vlen", String.valueOf(javaNum));
            //底层崩溃次数
            keyAndValues.put("mem", String.valueOf(nativeNum));

            CommonPref.instance().putInt("native_catch_crash_flag", 0);
            CommonPref.instance().putInt("java_catch_crash_flag", 0);
            // Stores only this session's live count: 1 when an activity is visible or, before any
            // activity is shown, the session has not exited; otherwise 0.
            CommonPref.instance().putInt("uncatch_crash_flag", sCurrentStartedActivity == null && (sFirstActivityComed || sHasStatExit) ? 0 : 1);
            //上报数据
            ((IReporter) what).addStats(keyAndValues);
        }
        // Boxed true on every other path, including unknown types; null only when type 1 or 6 gets
        // the wrong argument.
        return true;
    }

    /**
     * Marks the session exited and lowers the launch count once; later calls return false and
     * change nothing.
     */
    private static boolean handleExit() {
        if (!sHasStatExit) {
            sHasStatExit = true;
            decreaseNum();
            return true;
        }
        return false;
    }

    /**
     * 应用启动数
     */
    public static void increaseNum() {
        int num = CommonPref.instance().getInt("uncatch_crash_flag");
        if (num <= 0) {
            num = 1;
        } else {
            num += 1;
        }
        CommonPref.instance().putInt("uncatch_crash_flag", num);
    }

    /**
     * 应用正常退出
     */
    public static void decreaseNum() {
        int num = CommonPref.instance().getInt("uncatch_crash_flag");
        // Clamped at zero, so repeated decrements never store a negative count.
        if (num <= 0) {
            num = 0;
        } else {
            num -= 1;
        }
        CommonPref.instance().putInt("uncatch_crash_flag", num);
    }

    public interface IReporter {
        void addStats(Map<String, String> keyAndValues);
    }

    private static class ShutdownBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SHUTDOWN)) {
                MLog.info("ShutdownBroadcastReceiver", "Shut down this system, ShutdownBroadcastReceiver onReceive()");
                // Type 5 ignores its argument, so null is passed.
                handleMessage(5, null);
            }
        }
    }
}
