/*
 * Fragment base that, after calling the superclass, reports attach, resume, pause, stop, destroy,
 * detach, hidden and selection changes to one static listener when one is set. It also keeps
 * hidden, selected and paused flags for callers to query. A selection change is reported only when
 * the hint's value differs from the stored one.
 */
package com.yy.mobile.ui.widget;

import android.content.Context;

import androidx.fragment.app.Fragment;

/**
 * Fragment基类：把生命周期、隐藏和选中(setUserVisibleHint)的变化告诉静态的 {@link ILifeCycleListener}
 */
public class BaseFragment extends Fragment {

    public interface ILifeCycleListener {
        void onResumed(BaseFragment fragment);

        void onPaused(BaseFragment fragment);

        void onStoped(BaseFragment fragment);

        void onDestroyed(BaseFragment fragment);

        void onAttached(BaseFragment fragment);

        void onDetached(BaseFragment fragment);

        void onHiddenChanged(BaseFragment fragment, boolean hidden);

        void onSelectChanged(BaseFragment fragment, boolean selected);
    }

    /**
     * Static, so one listener serves every BaseFragment; setting a new one replaces the previous
     * one.
     */
    private static ILifeCycleListener sLifeCycleListener;

    private boolean mHiddened = false;
    /**
     * Starts true, so a fragment outside a pager counts as selected and a first hint of true
     * produces no callback.
     */
    private boolean mSelected = true;
    /**
     * Changed only by onResume and onPause, so it is false before the first resume.
     */
    private boolean mPaused = false;

    public static ILifeCycleListener getLifeCycleListener() {
        return sLifeCycleListener;
    }

    public static void setLifeCycleListener(ILifeCycleListener listener) {
        sLifeCycleListener = listener;
    }

    public boolean isHiddened() {
        return mHiddened;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public boolean isPaused() {
        return mPaused;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (sLifeCycleListener != null) {
            sLifeCycleListener.onAttached(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag changes before the listener runs, so isPaused returns the new state inside the
        // callback.
        mPaused = false;
        if (sLifeCycleListener != null) {
            sLifeCycleListener.onResumed(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mPaused = true;
        if (sLifeCycleListener != null) {
            sLifeCycleListener.onPaused(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (sLifeCycleListener != null) {
            sLifeCycleListener.onStoped(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (sLifeCycleListener != null) {
            sLifeCycleListener.onDestroyed(this);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (sLifeCycleListener != null) {
            sLifeCycleListener.onDetached(this);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The flag is updated first, so isHiddened inside the callback matches the hidden
        // argument.
        mHiddened = hidden;
        if (sLifeCycleListener != null) {
            sLifeCycleListener.onHiddenChanged(this, hidden);
        }
    }

    /**
     * ViewPager等容器以此告知本页是否被选中
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Repeated hints with the same value are dropped; the sequence true, true, false yields
        // one callback, for false.
        if (mSelected != isVisibleToUser) {
            mSelected = isVisibleToUser;
            if (sLifeCycleListener != null) {
                sLifeCycleListener.onSelectChanged(this, isVisibleToUser);
            }
        }
    }
}
