/*
 * Glide transformation that redraws the source at its own size with anti-aliased rounded corners
 * into a pooled ARGB_8888 bitmap; the output size arguments are ignored.
 */
package com.yy.mobile.imageloader.transform;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

/**
 * 圆角图，圆角半径4dp
 */
public class GlideRoundTransform extends YYBitmapTransformation {

    /**
     * Four dp converted with the system display density, so a density of 3.0 gives 12 px.
     */
    private final float mRadius = Resources.getSystem().getDisplayMetrics().density * 4;

    @Override
    protected String getId() {
        // Appending the radius, for example the class name followed by 12.0, ties equals, hashCode
        // and the disk cache key to it.
        return super.getId() + mRadius;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap result = pool.get(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(toTransform, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        RectF rect = new RectF(0, 0, toTransform.getWidth(), toTransform.getHeight());
        new Canvas(result).drawRoundRect(rect, mRadius, mRadius, paint);
        return result;
    }
}
