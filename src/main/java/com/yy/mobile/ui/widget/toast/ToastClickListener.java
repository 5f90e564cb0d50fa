package com.yy.mobile.ui.widget.toast;

import android.text.TextPaint;
import android.view.View;

/**
 * Hears the link of YYToast.showToastWithCloseBtn.
 */
public interface ToastClickListener {
    /**
     * @return true to remove the toast
     */
    boolean onClick(View widget);

    /**
     * Receives the link's TextPaint so its look can be changed before it is drawn.
     */
    void updateDrawState(TextPaint ds);
}
