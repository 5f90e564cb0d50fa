/*
 * Measures a view's frame rate between a start call and an end call made with the same key.
 * startCalFPS attaches a pre-draw listener that counts frames, records the start time in an
 * FPSInfo, and keeps it in a static map shared by all callers. endCalFPS detaches the listener,
 * removes the entry and returns frames divided by elapsed seconds. A key must be ended before it
 * can be started again.
 */
package com.yy.mobile.stuckminor;

import android.view.View;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class FPSCal {
    private static HashMap<String, FPSInfo> mFPSInfoMap = new HashMap<String, FPSInfo>();

    public static void startCalFPS(String key, View view) {
        if (null == key || key.trim().length() == 0) {
            return;
        }
        if (view == null) {
            return;
        }
        synchronized (FPSCal.class) {
            FPSInfo fpsInfo = mFPSInfoMap.get(key);
            // A key already being measured keeps its first start time and view, and the second
            // call is ignored.
            if (null != fpsInfo) {
                return;
            }
        }

        FPSInfo info = new FPSInfo();
        info.setView(view);
        synchronized (FPSCal.class) {
            mFPSInfoMap.put(key, info);
        }
    }

    public static int endCalFPS(String key) {
        // Returns -1 when nothing is being measured at all, but 0 for a blank or unknown key.
        if (mFPSInfoMap.size() <= 0) {
            return -1;
        }
        if (null == key || key.trim().length() == 0) {
            return 0;
        }
        synchronized (FPSCal.class) {
            FPSInfo fpsInfo = mFPSInfoMap.get(key);
            if (fpsInfo == null) {
                return 0;
            }
            fpsInfo.removeObserver();
            mFPSInfoMap.remove(key);
            return fpsInfo.fps();
        }

    }

    private static class FPSInfo {
        /**
         * Held weakly so measuring does not keep the view alive; if the view has been collected,
         * removeObserver does nothing.
         */
        private WeakReference<View> mView;
        public long mTotalFrame;
        private ViewTreeObserver.OnPreDrawListener mLis;

        private long mStartTime;

        public int fps() {
            float msgCostTime = (System.currentTimeMillis() - mStartTime) / 1000.f;
            // For example, 120 frames over 2000 ms gives 120 / 2.0 = 60; any fraction is truncated
            // toward zero.
            int fps = (int) (mTotalFrame / msgCostTime);
            if (fps <= 0) {
                fps = 0;
            }
            return fps;
        }

        public void setView(View view) {
            if (view == null) {
                return;
            }
            this.mView = new WeakReference<View>(view);
            mLis = new ViewTreeObserver.OnPreDrawListener() {

                @Override
                public boolean onPreDraw() {
                    mTotalFrame++;
                    // Returning true lets the draw go ahead; the listener only counts.
                    return true;
                }
            };
            View tempView = mView.get();
            if (tempView != null) {
                ViewTreeObserver observer = tempView.getViewTreeObserver();
                observer.addOnPreDrawListener(mLis);
            }
            mStartTime = System.currentTimeMillis();
        }

        public void removeObserver() {
            if (mView == null || mLis == null) {
                return;
            }
            View v = mView.get();
            if (v == null) {
                return;
            }
            ViewTreeObserver observer = v.getViewTreeObserver();
            observer.removeOnPreDrawListener(mLis);
        }

    }
}
