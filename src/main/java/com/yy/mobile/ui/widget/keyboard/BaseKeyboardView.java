package com.yy.mobile.ui.widget.keyboard;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * A view that KeyboardSelectLayout shows above the soft keyboard.
 */
public abstract class BaseKeyboardView extends RelativeLayout {

    public BaseKeyboardView(Context context) {
        super(context);
    }

    /**
     * Hooks for the keyboard being shown or hidden and for a focus change; subclasses decide what
     * each does.
     */
    public abstract void onKeyboardShow();

    public abstract void onKeyboardHide();

    public abstract void onFoucsChange(View view);
}
