/*
 * Hosts one custom keyboard view and shows or hides it in step with the soft keyboard and with the
 * focus of a given input view. Two sources report keyboard state. The inflated listening layout's
 * stateChange posts the show or close work to the handler. The SoftKeyboardStateHelper on the root
 * view runs it directly. Both paths end in doSelectComponentShow or doCloseKeyboard, which share
 * mKeyboardVisiable, mKeyHeight and mFocusView. The show or hide decision goes to an
 * OnKeyboardAction, which is DefaultAction unless replaced. The outcome is reported to an optional
 * OnKeyboardListener.
 */
package com.yy.mobile.ui.widget.keyboard;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.yy.mobile.framework.R;
import com.yy.mobile.ui.utils.SoftKeyboardStateHelper;
import com.yy.mobile.ui.widget.listenkeyboard.KeyboardStateListener;
import com.yy.mobile.ui.widget.listenkeyboard.ListenIntoKeyboardShowOrHideRelativeLayout;
import com.yy.mobile.util.ImeUtil;
import com.yy.mobile.util.log.MLog;

public class KeyboardSelectLayout extends RelativeLayout {
    private BaseKeyboardView mKeyboardView;
    private OnKeyboardAction mAction = new DefaultAction();
    private SoftKeyboardStateHelper mSoftKeyboardStateHelper;
    /**
     * Last soft keyboard height in pixels from the helper; it stays 0 until the first open and is
     * used as a bottom margin in landscape.
     */
    public int mKeyHeight = 0;
    /**
     * Both listeners set this to true on open; only stateChange sets it back to false.
     */
    public boolean mKeyboardVisiable = false;
    public View mFocusView;

    public KeyboardSelectLayout(Context context, View focusView) {
        super(context);
        mFocusView = focusView;
        init();
    }

    /**
     * Skips init, so no layout is inflated and no keyboard or focus listeners are registered.
     */
    public KeyboardSelectLayout(Context context) {
        super(context);
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_keyboard_select, this);
        // The cast requires the inflated layout's layout_keyboard view to be a
        // ListenIntoKeyboardShowOrHideRelativeLayout.
        ListenIntoKeyboardShowOrHideRelativeLayout keyboard_layout = (ListenIntoKeyboardShowOrHideRelativeLayout) findViewById(R.id.layout_keyboard);
        keyboard_layout.setKeyboardStateListener(new KeyboardStateListener() {
            @Override
            public void stateChange(final boolean isKeyboardVisiable) {
                if (MLog.isLogLevelAboveDebug()) {
                    MLog.debug("KeyboardSelectLayout", "->stateChange isKeyboardVisiable=" + isKeyboardVisiable + ",current keyboardVisiable=" + mKeyboardVisiable);
                }
                // Acts only on a real change, so repeated reports of the same state are ignored.
                if (mKeyboardVisiable != isKeyboardVisiable) {
                    mKeyboardVisiable = isKeyboardVisiable;
                    if (!mKeyboardVisiable) {
                        // Requires the context to be an Activity, or the cast throws.
                        ImeUtil.hideIME((Activity) getContext());
                        // Posting runs the close after the current state callback returns instead
                        // of inside it.
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                doCloseKeyboard();
                            }
                        });
                    } else {
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                doSelectComponentShow();
                            }
                        });
                    }
                }
            }
        });

        if (mFocusView != null) {
            // Replaces any focus listener already set on the focus view.
            mFocusView.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (MLog.isLogLevelAboveDebug()) {
                        MLog.debug("KeyboardSelectLayout", "->focus keyboardVisiable=" + mKeyboardVisiable);
                    }
                    if (mListener != null && mFocusView != null) {
                        mListener.onFocus(v, hasFocus);
                    }
                    // While the keyboard is up, every focus change re-evaluates the keyboard view;
                    // with DefaultAction, losing focus hides it and gaining focus shows it.
                    if (mKeyboardVisiable) {
                        doSelectComponentShow();
                    }
                }
            });
        }

        // Observes the window's root view, so keyboard changes anywhere in the window are reported
        // here.
        mSoftKeyboardStateHelper = new SoftKeyboardStateHelper(findViewById(R.id.layout_keyboard).getRootView());
        mSoftKeyboardStateHelper.addSoftKeyboardStateListener(new SoftKeyboardStateHelper.SoftKeyboardStateListener() {
            @Override
            public void onSoftKeyboardOpened(int keyboardHeightInPx) {
                if (MLog.isLogLevelAboveDebug()) {
                    MLog.debug("KeyboardSelectLayout", "->open keyboardVisiable=" + mKeyboardVisiable);
                }
                mKeyboardVisiable = true;
                mKeyHeight = keyboardHeightInPx;
                doSelectComponentShow();
            }

            @Override
            public void onSoftKeyboardClosed() {
                if (MLog.isLogLevelAboveDebug()) {
                    MLog.debug("KeyboardSelectLayout", "->close keyboardVisiable=" + mKeyboardVisiable);
                }
                doCloseKeyboard();
            }
        });
    }

    /**
     * If the focus view had focus, clearing it first fires the focus listener from init. The
     * OnKeyboardListener therefore gets onFocus(false) before onVisible(false). The keyboard view
     * is hidden before it is told through onKeyboardHide.
     */
    public void doCloseKeyboard() {
        if (mFocusView != null) {
            mFocusView.clearFocus();
        }
        doKeyboardAction(false);
        dispatchKeyboardEvent(false);
        if (mKeyboardView != null) {
            mKeyboardView.onKeyboardHide();
        }
    }

    /**
     * Only the latest view is driven by this layout. It starts GONE, and its RelativeLayout params
     * are the ones DefaultAction.onFocus casts and adjusts.
     */
    public void addKeyboardView(BaseKeyboardView view) {
        mKeyboardView = view;
        mKeyboardView.setVisibility(GONE);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(view, params);
    }

    /**
     * Default show and hide handling: it only toggles visibility and, on focus, sets the landscape
     * bottom margin.
     */
    private static class DefaultAction implements OnKeyboardAction {

        @Override
        public void onShow(View view) {
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onHide(View view) {
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }

        @Override
        public void onFocus(View focusView, View view, int keyHeight) {
            // Hides the keyboard view when a focus view exists but is not the window's focused
            // view. It shows the view when there is no focus view or the focus view holds focus.
            if (focusView != null && (view == null || view.getRootView() == null || focusView != view.getRootView().findFocus())) {
                if (view != null) {
                    view.setVisibility(GONE);
                }
            } else {
                if (view != null) {
                    view.setVisibility(VISIBLE);
                    // in landscape the keyboard view is lifted above the soft keyboard
                    if (view.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        // Example: in landscape with keyHeight 600 the bottom margin becomes
                        // 600px; in portrait it is reset to 0.
                        LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
                        layoutParams.bottomMargin = keyHeight;
                        view.setLayoutParams(layoutParams);
                    } else {
                        LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
                        layoutParams.bottomMargin = 0;
                        view.setLayoutParams(layoutParams);
                    }
                }
            }
        }
    }

    /**
     * Lets the action decide visibility and then notifies the keyboard view, passing this layout
     * rather than the focused view. It reports onVisible(true) only when there is no focus view or
     * the focus view holds focus.
     */
    public void doSelectComponentShow() {
        if (mAction != null) {
            mAction.onFocus(mFocusView, mKeyboardView, mKeyHeight);
        }
        if ( mKeyboardView != null) {
            mKeyboardView.onFoucsChange(this);
        }
        if (mFocusView == null || mFocusView == getRootView().findFocus()) {
            dispatchKeyboardEvent(true);
        }
    }

    private boolean isLandScape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * onShow and onHide are reached only through doKeyboardAction; onFocus receives the current
     * keyboard height.
     */
    public interface OnKeyboardAction {

        void onShow(View kView);

        void onHide(View kView);

        void onFocus(View mFocusView, View kView, int keyHeight);
    }

    /**
     * A null action turns off all show and hide handling, and the keyboard view keeps whatever
     * visibility it has.
     */
    public void setKeyboardAction(OnKeyboardAction action) {
        mAction = action;
    }

    private void doKeyboardAction(boolean isVisible) {
        if (mAction != null) {
            if (isVisible) {
                mAction.onShow(mKeyboardView);
            } else {
                mAction.onHide(mKeyboardView);
            }
        }
    }

    private void dispatchKeyboardEvent(boolean isVisible) {
        if (mListener != null) {
            mListener.onVisible(isVisible);
        }
    }

    /**
     * onVisible comes from dispatchKeyboardEvent; onFocus comes from the focus view's listener set
     * in init.
     */
    public interface OnKeyboardListener {
        void onVisible(boolean visible);

        void onFocus(View view, boolean hasFocus);
    }

    public OnKeyboardListener mListener;

    public void setOnKeyboardListener(OnKeyboardListener listener) {
        this.mListener = listener;
    }
}
