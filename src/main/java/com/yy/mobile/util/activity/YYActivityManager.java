/*
 * A process-wide singleton that registers one ActivityLifecycleCallbacks on the Application and
 * forwards each event to listeners added through registerActivityLifecycleCallbacks. It also
 * tracks the current Activity, which is set on create and resume and cleared on destroy only if
 * the destroyed activity is still current. init must run before getApplication returns anything
 * but null and before the current activity is tracked. Each further call to init registers another
 * forwarder, which delivers every event again.
 */
package com.yy.mobile.util.activity;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.yy.mobile.util.log.MLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public enum YYActivityManager {
    INSTANCE;


    private Application mApplication;

    /**
     * Copy-on-write, so listeners can be added or removed during a dispatch, even from inside a
     * callback; each dispatch iterates over a snapshot. Duplicates are kept, so the same callback
     * registered twice receives each event twice.
     */
    public List<Application.ActivityLifecycleCallbacks> activityLifecycleCallbacks = new
            CopyOnWriteArrayList<>();

    public void init(Application application) {
        this.mApplication = application;
        application.registerActivityLifecycleCallbacks(
                new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityCreated(Activity activity, Bundle
                            savedInstanceState) {
                        MLog.info("BaseActivity", "activity onCreate: %s",
                                activity);
                        // The current activity is updated before listeners run, so a listener that
                        // calls getCurrentActivity sees this activity.
                        setCurrentActivity(activity);
                        for (Application.ActivityLifecycleCallbacks cb :
                                YYActivityManager.this.activityLifecycleCallbacks) {
                            cb.onActivityCreated(activity,
                                    savedInstanceState);
                        }
                    }

                    @Override
                    public void onActivityStarted(Activity activity) {

                        for (Application.ActivityLifecycleCallbacks cb :
                                YYActivityManager.this.activityLifecycleCallbacks) {
                            cb.onActivityStarted(activity);
                        }
                    }

                    @Override
                    public void onActivityResumed(Activity activity) {
                        MLog.info("BaseActivity", "activity onResume: %s",
                                activity);
                        // Resume makes the activity current again, so after another activity
                        // finishes, the one brought back to the front is tracked.
                        setCurrentActivity(activity);
                        for (Application.ActivityLifecycleCallbacks cb :
                                YYActivityManager.this.activityLifecycleCallbacks) {
                            cb.onActivityResumed(activity);
                        }
                    }

                    @Override
                    public void onActivityPaused(Activity activity) {
                        // Pause leaves the current activity unchanged, so during and after onPause
                        // it still names the paused activity.
                        MLog.info("BaseActivity", "activity onPause: %s",
                                activity);

                        for (Application.ActivityLifecycleCallbacks cb :
                                YYActivityManager.this.activityLifecycleCallbacks) {
                            cb.onActivityPaused(activity);
                        }
                    }

                    @Override
                    public void onActivityStopped(Activity activity) {
                        for (Application.ActivityLifecycleCallbacks cb :
                                YYActivityManager.this.activityLifecycleCallbacks) {
                            cb.onActivityStopped(activity);
                        }
                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity,
                                                            Bundle outState) {
                        for (Application.ActivityLifecycleCallbacks cb :
                                YYActivityManager.this.activityLifecycleCallbacks) {
                            cb.onActivitySaveInstanceState(activity,
                                    outState);
                        }
                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {
                        MLog.info("BaseActivity", "activity onDestroy: %s",
                                activity);
                        // Clears only if the destroyed activity is still current. For example, if
                        // A resumed before B's onDestroy, the current activity stays A.
                        if (isCurrentActivity(activity)) {
                            setCurrentActivity(null);
                        }
                        for (Application.ActivityLifecycleCallbacks cb :
                                YYActivityManager.this.activityLifecycleCallbacks) {
                            cb.onActivityDestroyed(activity);
                        }
                    }
                });
    }

    public Application getApplication() {
        return mApplication;
    }

    public void registerActivityLifecycleCallbacks(
            Application.ActivityLifecycleCallbacks callback) {
        activityLifecycleCallbacks.add(callback);
    }

    public void unregisterActivityLifecycleCallbacks(
            Application.ActivityLifecycleCallbacks callback) {
        // Removes one occurrence; a callback registered twice needs two calls to stop receiving
        // events.
        activityLifecycleCallbacks.remove(callback);
    }

    public boolean isCurrentActivity(Activity activity) {
        // Identity comparison, so passing null returns true when no activity is current.
        return activity == getCurrentActivity();
    }

    //current activity
    private Activity mActivity;

    /**
     * @return null or Activity
     */
    public Activity getCurrentActivity() {
        if (mActivity == null) {
            return null;
        } else {
            return mActivity;
        }
    }

    /**
     * Null clears the field; any other activity replaces it, and setting the same instance again
     * changes nothing except the log line.
     */
    public void setCurrentActivity(final Activity activity) {
        MLog.info("YYActivityManager", "set current activity: %s",
                activity);
        if (activity == null) {
            mActivity = null;
        } else if (mActivity == null || mActivity != activity) {
            mActivity = activity;
        }
    }
}
