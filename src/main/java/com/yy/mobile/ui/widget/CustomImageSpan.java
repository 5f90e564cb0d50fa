/*
 * Widens an image span by fixed margins: getSize reserves both margins around the image width, and
 * draw shifts the image right by the left margin, so the right margin only adds blank space.
 */
package com.yy.mobile.ui.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * An ImageSpan with room left and right of the image.
 */
public class CustomImageSpan extends ImageSpan {

    private final float marginLeft;

    private final float marginRight;

    public CustomImageSpan(Drawable drawable, int verticalAlignment, float marginLeft, float marginRight) {
        super(drawable, verticalAlignment);
        this.marginLeft = marginLeft;
        this.marginRight = marginRight;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // Example: margins 4.5 and 3 around a 20 px image give round(27.5) = 28 px; super.getSize
        // still fills fm.
        return Math.round(marginLeft + super.getSize(paint, text, start, end, fm) + marginRight);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        super.draw(canvas, text, start, end, x + marginLeft, top, y, bottom, paint);
    }
}
