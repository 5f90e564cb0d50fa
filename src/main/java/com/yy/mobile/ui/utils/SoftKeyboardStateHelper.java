/*
 * Registers itself in the constructor as a global layout listener on the given view. On each
 * layout pass it compares the window's visible frame with the height of the root view. A boolean
 * holds the last state, so listeners hear each opening or closing once rather than every pass.
 * Listeners sit in a copy-on-write list, so iteration works on a snapshot even if one is added
 * during a callback.
 */
package com.yy.mobile.ui.utils;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches the layouts of a root view and tells its listeners when the soft keyboard covers
 * (more than a quarter of) the window or leaves it.
 */
public class SoftKeyboardStateHelper implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface SoftKeyboardStateListener {
        void onSoftKeyboardOpened(int keyboardHeightInPx);

        void onSoftKeyboardClosed();
    }

    private final List<SoftKeyboardStateListener> mListeners = new CopyOnWriteArrayList<>();
    private final View mRootView;
    private boolean mIsSoftKeyboardOpened;

    public SoftKeyboardStateHelper(View rootView) {
        mRootView = rootView;
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void addSoftKeyboardStateListener(SoftKeyboardStateListener listener) {
        mListeners.add(listener);
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        mRootView.getWindowVisibleDisplayFrame(visible);
        int rootHeight = mRootView.getRootView().getHeight();
        // The height hidden below the visible frame; a root of 2000 with a visible bottom of 1200
        // gives 800.
        int keyboardHeight = rootHeight - visible.bottom;
        // Against the quarter threshold of 500, 800 counts as open, while a 100 px bar stays below
        // it.
        if (!mIsSoftKeyboardOpened && keyboardHeight > rootHeight / 4) {
            mIsSoftKeyboardOpened = true;
            for (SoftKeyboardStateListener l : mListeners) {
                l.onSoftKeyboardOpened(keyboardHeight);
            }
        } else if (mIsSoftKeyboardOpened && keyboardHeight <= rootHeight / 4) {
            mIsSoftKeyboardOpened = false;
            for (SoftKeyboardStateListener l : mListeners) {
                l.onSoftKeyboardClosed();
            }
        }
    }
}
