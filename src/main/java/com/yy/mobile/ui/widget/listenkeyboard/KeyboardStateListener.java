/*
 * Receives one boolean per change: true when the keyboard counts as shown.
 */
package com.yy.mobile.ui.widget.listenkeyboard;

public interface KeyboardStateListener {
    void stateChange(boolean isKeyboardVisiable);
}
