/*
 * Contract for a layout that expands and collapses with a settable animation duration,
 * interpolator and listener, and that can be toggled or set to a state directly.
 */
package com.yy.mobile.ui.widget.expandableLayout;

import android.animation.TimeInterpolator;
import android.support.annotation.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface ExpandableLayout {


    /**
     * Kept only in source and has no members, so on its own it constrains no value.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Orientation {
    }

    void setInterpolator(@NonNull TimeInterpolator interpolator);

    void setDuration(int duration);

    void expand();

    void collapse();

    void toggle();

    boolean isExpanded();

    void setExpanded(boolean expanded);

    void setListener(@NonNull ExpandableLayoutListener listener);

    void initLayout();
}
