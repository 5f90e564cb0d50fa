/*
 * Decodes a GIF file into an AnimationDrawable whose frames are BitmapDrawables, each added with
 * the decoder's delay for that frame and also kept in a list. The caller steps the frames:
 * nextFrame advances a wrapping index and notifies the listener, and getDrawable and
 * getFrameDuration read the frame and delay at that index. The handler returned by getHandler is
 * shared with callers, and stop only removes what was posted to it.
 */
package com.yy.mobile.util.gif;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.yy.mobile.util.SafeDispatchHandler;
import com.yy.mobile.util.log.MLog;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;

/**
 * 播放gif
 */
public class AnimatedGifDrawable extends AnimationDrawable {
    public interface UpdateListener {
        public void update();
    }

    /**
     * Index of the frame that getDrawable returns; once frames exist it stays between 0 and frame
     * count minus 1.
     */
    private int mCurrentIndex = 0;
    private ArrayList<Drawable> mDrawableList = new ArrayList<Drawable>();
    private UpdateListener mListener;
    private SafeDispatchHandler mHandler = new SafeDispatchHandler();

    public SafeDispatchHandler getHandler() {
        return mHandler;
    }

    @Override
    public void stop() {
        // A null token removes every pending callback and message on this handler.
        mHandler.removeCallbacksAndMessages(null);
    }

    public AnimatedGifDrawable(String fileName, UpdateListener listener) {
        mListener = listener;
        final GifDecoder decoder = new GifDecoder();
        try {
            decoder.read(new FileInputStream(fileName));
        } catch (FileNotFoundException e) {
            MLog.error(AnimatedGifDrawable.class.getSimpleName(), e);
            // With no file the drawable keeps zero frames, so nextFrame returns at once and never
            // divides by zero.
            return;
        }

        for (int i = 0; i < decoder.getFrameCount(); i++) {
            Bitmap b = decoder.getFrame(i);

            BitmapDrawable bd = new BitmapDrawable(b);
            // Each frame starts sized to its own bitmap until onBoundsChange resizes all of them
            // together.
            bd.setBounds(0, 0, b.getWidth(), b.getHeight());
            addFrame(bd, decoder.getDelay(i));
            mDrawableList.add(bd);
        }
    }

    public void nextFrame() {
        int count = getNumberOfFrames();
        if (count <= 0) {
            return;
        }
        // Wraps to 0 after the last frame; with 3 frames the index goes 0, 1, 2, 0.
        mCurrentIndex = (mCurrentIndex + 1) % getNumberOfFrames();
        if (mListener != null) {
            mListener.update();
        }
    }

    public int getFrameDuration() {
        return getDuration(mCurrentIndex);
    }

    public Drawable getDrawable() {
        return getFrame(mCurrentIndex);
    }

    protected void onBoundsChange(Rect bounds) {
        for (Drawable item : mDrawableList) {
            item.setBounds(bounds);
        }
    }
}
