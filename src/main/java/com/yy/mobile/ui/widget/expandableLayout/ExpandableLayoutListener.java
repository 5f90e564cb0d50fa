package com.yy.mobile.ui.widget.expandableLayout;

/**
 * Listener an ExpandableLayout is given through setListener.
 */
public interface ExpandableLayoutListener {
}
