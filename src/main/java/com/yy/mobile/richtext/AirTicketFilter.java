package com.yy.mobile.richtext;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A filter for tickets, shown with a ticket image.
 */
public abstract class AirTicketFilter extends BaseRichTextFilter {

    private final int ticketDrawableId;

    protected Drawable ticketDrawable;

    public AirTicketFilter(int ticketDrawableId) {
        this.ticketDrawableId = ticketDrawableId;
    }

    protected Drawable getTicketDrawable(Context context) {
        // A new drawable on each call. The bounds must be set because AirTicketSpan sizes and
        // places the image from getBounds().
        Drawable drawable = context.getResources().getDrawable(ticketDrawableId);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return drawable;
    }

    /**
     * Click on a ticket: tells the span click listener which ticket it was.
     */
    public class TicketClickSpan extends ClickableSpan {

        @Override
        public void onClick(View widget) {
            // With no listener set, clicks do nothing. The span passes itself as data so the
            // listener can tell which ticket was clicked.
            if (mOnSpanClickListener != null) {
                mOnSpanClickListener.onClick(widget, this);
            }
        }
    }
}
