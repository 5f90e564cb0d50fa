/*
 * Forwards attach, detach, drawable, draw, invalidate and visibility events of an image view to
 * ImageLoader and GifHandler so those helpers can track its image and GIF playback. On detach,
 * unless the reset flag is cleared, it notifies ImageLoader and, below Android N, drops its
 * drawable; drawing errors are logged rather than thrown.
 */
package com.yy.mobile.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;

import com.yy.mobile.imageloader.GifHandler;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.memoryrecycle.views.YYImageView;
import com.yy.mobile.util.log.MLog;

@Deprecated
public class RecycleImageView extends YYImageView {

    /**
     * Defaults to true; setDetachResetDrawableFlag(false) stops both the ImageLoader detach notice
     * and the pre-N drawable clearing on detach.
     */
    private boolean mResetDrawableOnDetached = true;

    public RecycleImageView(Context context) {
        super(context);
    }

    public RecycleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecycleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mResetDrawableOnDetached) {
            ImageLoader.onDetachedFromWindow(this);
        }
        // setImageDrawable(null) goes through the override below, so ImageLoader also receives the
        // null drawable update.
        if (getImageDrawableInner() != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.N && mResetDrawableOnDetached) {
            setImageDrawable(null);
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // ImageLoader is notified after the superclass attach, whereas on detach it is notified
        // before the superclass runs.
        ImageLoader.onAttachedFromWindow(this);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        ImageLoader.onImageDrawableUpdated(this, drawable);
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        super.setBackgroundDrawable(background);
    }

    public void setDetachResetDrawableFlag(boolean flag) {
        mResetDrawableOnDetached = flag;
    }

    @Override
    public boolean closeAutoRecycleDrawables() {
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            // An exception thrown while the superclass draws is logged and swallowed, so the GIF
            // hook below still runs for this frame.
            super.onDraw(canvas);
        } catch (Exception e) {
            MLog.error("RecycleImageView", e);
        }
        GifHandler.onDraw(this, getImageDrawableInner());
    }

    @Override
    public void invalidateDrawable(Drawable dr) {
        super.invalidateDrawable(dr);
        GifHandler.invalidateDrawable(this, dr);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        GifHandler.onVisibilityChanged(this, visibility);
    }
}
