package com.yy.mobile.ui.widget.listenkeyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Tells its listener the soft keyboard is shown when its height shrinks (same width),
 * hidden when the height grows back.
 */
public class ListenIntoKeyboardShowOrHideRelativeLayout extends RelativeLayout {
    private KeyboardStateListener mKeyboardStateListener;

    public ListenIntoKeyboardShowOrHideRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setKeyboardStateListener(KeyboardStateListener listener) {
        mKeyboardStateListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Skips the first layout (oldh 0), width changes such as rotation, and calls with no
        // height change, so only a pure height change counts.
        if (mKeyboardStateListener == null || oldh == 0 || w != oldw || h == oldh) {
            return;
        }
        // A shorter view means the keyboard took the space, e.g. 1920 to 1100 reports true, and
        // back to 1920 reports false.
        mKeyboardStateListener.stateChange(h < oldh);
    }
}
