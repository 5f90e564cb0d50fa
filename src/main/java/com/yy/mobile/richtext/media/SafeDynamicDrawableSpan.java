package com.yy.mobile.richtext.media;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.DynamicDrawableSpan;

import com.yy.mobile.util.log.MLog;

/**
 * A DynamicDrawableSpan whose measuring and drawing never throw into the TextView
 * (a missing or recycled image is logged and shown as nothing).
 */
public abstract class SafeDynamicDrawableSpan extends DynamicDrawableSpan {

    public SafeDynamicDrawableSpan(int verticalAlignment) {
        super(verticalAlignment);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        try {
            return super.getSize(paint, text, start, end, fm);
        } catch (Exception e) {
            MLog.error("SafeDynamicDrawableSpan", "getSize error: " + e);
            // Takes no width when measuring fails. Only Exception is caught; Errors still
            // propagate.
            return 0;
        }
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        try {
            super.draw(canvas, text, start, end, x, top, y, bottom, paint);
        } catch (Exception e) {
            // Draws nothing on failure, so the TextView keeps drawing the rest of the text.
            MLog.error("SafeDynamicDrawableSpan", "draw error: " + e);
        }
    }
}
