/*
 * Base for filters that find marks in a Spannable and attach spans to them. Spans in subclasses
 * report clicks to the shared listener. setSpannable applies every span in a list over the same
 * range with the same flags.
 */
package com.yy.mobile.richtext;

import android.content.Context;
import android.text.Spannable;
import android.view.View;

import java.util.List;

/**
 * A filter that turns the marks it knows in a text into spans.
 */
public abstract class BaseRichTextFilter {

    public interface OnSpanClickListener {
        void onClick(View view, Object data);
    }

    protected OnSpanClickListener mOnSpanClickListener;

    public void setSpanClickListener(OnSpanClickListener listener) {
        mOnSpanClickListener = listener;
    }

    /**
     * maxWidth caps the width of an image or span, as EmoticonFilter and AirTicketSpan use it.
     */
    public abstract void parseSpannable(Context context, Spannable spannable, int maxWidth);

    public abstract void parseSpannable(Context context, Spannable spannable, int maxWidth, Object extra);

    protected void setSpannable(List<?> spans, Spannable spannable, int start, int end, int flags) {
        for (Object span : spans) {
            spannable.setSpan(span, start, end, flags);
        }
    }
}
