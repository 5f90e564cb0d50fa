/*
 * A PopupWindow that shows a content view as a wrap-content, focusable bubble with a transparent
 * background, placed relative to an anchor view. show takes the anchor's screen position and the
 * content's unconstrained measured size to place the bubble above, left, right or top-right
 * aligned, or shows it as a drop-down below. Calling show while the bubble is showing dismisses it
 * instead, so repeated calls toggle it.
 */
package com.yy.mobile.ui.widget.bubblelayout;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Bubble extension of PopupWindow.
 */
public class BubblePopupWindow extends PopupWindow {

    private Context context = null;

    public BubblePopupWindow(Context context) {
        this.context = context;
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setOutsideTouchable(false);
        // With clipping off, the bubble may extend past the screen edges when the anchor is near
        // one.
        this.setClippingEnabled(false);

        // A fully transparent background lets the content view's own shape show as the bubble.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        setBackgroundDrawable(dw);
    }

    public void setBubbleView(View bubbleView) {
        this.setContentView(bubbleView);
    }


    /**
     * Replaces the wrap-content size set in the constructor with explicit values.
     */
    public void setParam(int width, int height) {
        this.setWidth(width);
        this.setHeight(height);
    }

    /**
     * Defaults to centered above the anchor with no offset.
     */
    public void show(View parent) {
        show(parent, Gravity.TOP, 0, 0);
    }

    public void show(View parent, int gravity, int offsetX, int offsetY) {
        if (!this.isShowing()) {
            // Positions are computed from the parent's location on screen
            int[] location = new int[2];
            parent.getLocationOnScreen(location);
            switch (gravity) {
                case Gravity.TOP:
                    // Example: an anchor at x=100 with width 200 and content 80 wide gives
                    // x=100+100-40=160, centered. y is the anchor top minus the content height.
                    this.showAtLocation(parent, Gravity.NO_GRAVITY, location[0] + parent.getWidth() / 2 - getMeasuredWidth() / 2 + offsetX, location[1] - getMeasureHeight() + offsetY);
                    break;
                case Gravity.BOTTOM:
                    this.showAsDropDown(parent);
                    break;
                case Gravity.LEFT:
                    this.showAtLocation(parent, Gravity.NO_GRAVITY, location[0] - this.getMeasuredWidth() + offsetX, location[1] + parent.getHeight() / 2 - getMeasureHeight() / 2 + offsetY);
                    break;
                case Gravity.RIGHT:
                    this.showAtLocation(parent, Gravity.NO_GRAVITY, location[0] + parent.getWidth() + offsetX, location[1] + parent.getHeight() / 2 - getMeasureHeight() / 2 + offsetY);
                    break;
                case Gravity.TOP | Gravity.RIGHT:
                    // Right edges aligned: anchor right edge minus the content width, placed above
                    // the anchor.
                    this.showAtLocation(parent, Gravity.NO_GRAVITY, location[0] + parent.getWidth() - this.getMeasuredWidth() + offsetX, location[1] - getMeasureHeight() + offsetY);
                    break;
                // Any other gravity value shows nothing.
                default:
            }
        } else {
            this.dismiss();
        }
    }

    /**
     * Measures the content unconstrained on every call and returns 0 when no content view is set.
     */
    public int getMeasureHeight() {
        int popHeight = 0;
        View popView = getContentView();
        if (getContentView() != null) {
            popView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            popHeight = popView.getMeasuredHeight();
        }

        return popHeight;
    }

    public int getMeasuredWidth() {
        int popWidth = 0;
        View popView = getContentView();
        if (popView != null) {
            popView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            popWidth = popView.getMeasuredWidth();
        }

        return popWidth;
    }

}
