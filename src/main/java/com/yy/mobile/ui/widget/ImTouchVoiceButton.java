/*
 * A hold-to-talk button that inflates a button image and a sound-wave image, then follows each
 * touch gesture in screen coordinates against the image's on-screen bounds. It reports press,
 * slide-out, slide-back-in and release first to the optional external listener and then to
 * mInternalListener, which drives the wave animation and the button drawable. A press starts only
 * if the down lands inside the image and more than 500 ms have passed since the last recorded
 * down, up or cancel. foreceUp ends a gesture from outside, and the rest of that touch stream is
 * ignored until its up or cancel.
 */
package com.yy.mobile.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.yy.mobile.framework.R;

public class ImTouchVoiceButton extends RelativeLayout {
    public ImageView mImage;
    public ImageView mWave;

    /**
     * Global on-screen bounds of mImage, filled on the first touch event and not recomputed once
     * non-empty; raw event coordinates are tested against it, so it must stay in screen
     * coordinates.
     */
    private Rect mImageRect = new Rect();

    private float mDownX;
    private float mDownY;

    public TouchVoiceListener mListener;

    public ImTouchVoiceButton(Context context) {
        super(context);
        init();
    }

    public ImTouchVoiceButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ImTouchVoiceButton(Context context, AttributeSet attrs,
                              int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.widget_touch_voice,
                this, true);
        // Both ids must exist in widget_touch_voice or these fields stay null and later touch
        // handling fails.
        mImage = (ImageView) findViewById(R.id.voice_btn);
        mWave = (ImageView) findViewById(R.id.sound_wave);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void setListener(TouchVoiceListener listener) {
        mListener = listener;
    }
    /**
     * Fires the same press-start callbacks as an accepted down, but leaves mEverDown false, so a
     * later up in onTouchEvent sends no onLossen.
     */
    public Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (mListener != null)
                mListener.onPressDown();
            mInternalListener.onPressDown();
        }
    };
    /**
     * Set only when a down was accepted; it gates every move and release callback of the gesture.
     */
    private boolean mEverDown;
    /**
     * mEverOutside and mEverInside record which side of mImageRect the finger is on, so onMoveOut
     * and onMoveIn each fire once per crossing rather than on every move.
     */
    private boolean mEverOutside;
    private boolean mEverInside;
    private boolean shouldHandle = true;
    /**
     * elapsedRealtime of the last down, up or cancel, used for the 500 ms debounce.
     */
    private long lastDownTime = 0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // After foreceUp, events are swallowed with false until this gesture's up or cancel clears
        // the flag, so the remaining moves cannot restart a press.
        if(forceUp){
            if(action == MotionEvent.ACTION_UP || action ==MotionEvent.ACTION_CANCEL ){
                forceUp = false;
            }
            return false;
        }
        float rawX = event.getRawX();
        float rawY = event.getRawY();
        if (mImageRect.isEmpty()) {
            mImage.getGlobalVisibleRect(mImageRect);
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mDownX = rawX;
                mDownY = rawY;
                long now = SystemClock.elapsedRealtime();
                // Example: an up at 700 ms and a down inside at 1000 ms give 300, which is not
                // over 500, so the down is ignored and lastDownTime stays 700; a down at 1300
                // would be accepted.
                if (mImageRect.contains((int) rawX, (int) rawY) &&
                        now - lastDownTime > 500) {
                    lastDownTime = now;
                    if (mListener != null)
                        mListener.onPressDown();
                    mInternalListener.onPressDown();
                    mEverDown = true;
                    mEverInside = true;
                } else if (now - lastDownTime > 500){
                    lastDownTime = now;
                }
                break;
            case MotionEvent.ACTION_UP:
                mDownX = 0;
                mDownY = 0;
                // Every release restarts the window, even when no press was accepted, so a new
                // press needs more than 500 ms after lifting.
                lastDownTime = SystemClock.elapsedRealtime();
                if (mEverDown) {
                    if (mListener != null) {
                        // isInside is true when the finger is back over the image or never left
                        // it.
                        mListener.onLossen(mEverInside);
                    }
                    mInternalListener.onLossen(mEverInside);
                }

                mEverDown = false;
                mEverOutside = false;
                mEverInside = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only the first exit after a press fires onMoveOut. After a re-entry both flags
                // flip back, so the next exit fires again.
                if (!mEverOutside && mEverDown && !mImageRect.contains((int) rawX, (int) rawY)) {
                    mEverOutside = true;
                    mEverInside = false;
                    if (mListener != null)
                        mListener.onMoveOut();
                    mInternalListener.onMoveOut();
                } else if (mImageRect.contains((int) rawX, (int) rawY) && mEverOutside && !mEverInside) {
                    mEverOutside = false;
                    mEverInside = true;
                    if (mListener != null)
                        mListener.onMoveIn();
                    mInternalListener.onMoveIn();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mDownX = 0;
                mDownY = 0;
                // a canceled press ends as one released outside
                if (mEverDown) {
                    if (mListener != null) {
                        mListener.onLossen(false);
                    }
                    mInternalListener.onLossen(false);
                }

                mEverDown = false;
                mEverOutside = false;
                mEverInside = false;
                lastDownTime = SystemClock.elapsedRealtime();
                break;
        }
        // true for every handled event keeps the view receiving the whole gesture, including moves
        // beyond its own bounds.
        return true;
    }

    public interface TouchVoiceListener {
        public void onPressDown();

        /**
         * isInside tells whether the press ended over the button image.
         */
        public void onLossen(boolean isInside);

        public void onMoveOut();

        public void onMoveIn();
    }
    private boolean forceUp = false;
    /**
     * Clears the gesture state and runs only the internal onLossen(true), so the external listener
     * gets no release callback. The forceUp flag then drops events until the up or cancel arrives.
     */
    public void foreceUp(){
        forceUp = true;
        mDownX = 0;
        mDownY = 0;

        mEverDown = false;
        mEverOutside = false;
        mEverInside = false;
        mInternalListener.onLossen(true);
    }
    /**
     * Clears mEverDown so the coming up or cancel sends no onLossen, and resets the visuals. The
     * outside and inside flags and the external listener are left untouched.
     */
    public void moveOut(){
        mEverDown = false;
        mInternalListener.onLossen(false);
    }
    /**
     * The wave is visible and animating only between onPressDown and onLossen. onMoveOut switches
     * to the pressed drawable, while onMoveIn and onLossen restore the unpressed one.
     */
    public TouchVoiceListener mInternalListener = new TouchVoiceListener() {
        @Override
        public void onPressDown() {
            mWave.setVisibility(View.VISIBLE);
            if (mWave.getDrawable() instanceof AnimationDrawable) {
                ((AnimationDrawable) mWave.getDrawable()).start();
            }
        }

        @Override
        public void onLossen(boolean isInside) {
            if (mWave.getDrawable() instanceof AnimationDrawable) {
                ((AnimationDrawable) mWave.getDrawable()).stop();
            }
            mWave.setVisibility(View.GONE);
            mImage.setImageResource(R.drawable.touch_voice_btn_unpressed);
        }

        @Override
        public void onMoveOut() {
            mImage.setImageResource(R.drawable.touch_voice_btn_pressed);
        }

        @Override
        public void onMoveIn() {
            mImage.setImageResource(R.drawable.touch_voice_btn_unpressed);
        }
    };
}
