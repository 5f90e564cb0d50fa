/*
 * Replacement span that draws an optional image on the left, resting on the line bottom, followed
 * by the text, and caps its reported width at maxWidth. getSize raises the line's ascent so that a
 * tall image fits. draw ellipsizes the text into whatever width the image leaves.
 */
package com.yy.mobile.richtext;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ReplacementSpan;

/**
 * Shows a ticket as its image followed by its title, no wider than maxWidth.
 */
public class AirTicketSpan extends ReplacementSpan {

    final Drawable drawable;

    final String text;

    final int maxWidth;

    public AirTicketSpan(Drawable drawable, String text, int maxWidth) {
        this.drawable = drawable;
        this.text = text;
        this.maxWidth = maxWidth;
    }

    private int drawableWidth() {
        // The width comes from the bounds, so the drawable needs bounds set beforehand, as
        // AirTicketFilter.getTicketDrawable does.
        return drawable == null ? 0 : drawable.getBounds().width();
    }

    @Override
    public int getSize(Paint paint, CharSequence cs, int start, int end, Paint.FontMetricsInt fm) {
        if (fm != null && drawable != null) {
            Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
            // Raises the ascent so the image, resting on the descent line, fits; a descent of 8
            // and a 60 px image give an ascent of at most -52.
            fm.ascent = Math.min(pfm.ascent, pfm.descent - drawable.getBounds().height());
            fm.top = Math.min(pfm.top, fm.ascent);
            fm.descent = pfm.descent;
            fm.bottom = pfm.bottom;
        }
        int width = drawableWidth() + (int) Math.ceil(paint.measureText(text));
        // With a 40 px image, 200 px of text and a maxWidth of 180, the span reports 180.
        return Math.min(width, maxWidth);
    }

    @Override
    public void draw(Canvas canvas, CharSequence cs, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        int imageWidth = drawableWidth();
        if (drawable != null) {
            canvas.save();
            canvas.translate(x, bottom - drawable.getBounds().bottom);
            drawable.draw(canvas);
            canvas.restore();
        }
        // Never negative, so an image wider than maxWidth leaves the text an empty ellipsis
        // instead of a negative width.
        float avail = Math.max(0, maxWidth - imageWidth);
        CharSequence shown = TextUtils.ellipsize(text, new TextPaint(paint), avail, TextUtils.TruncateAt.END);
        canvas.drawText(shown, 0, shown.length(), x + imageWidth, y, paint);
    }
}
