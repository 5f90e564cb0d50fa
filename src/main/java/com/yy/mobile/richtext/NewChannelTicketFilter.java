package com.yy.mobile.richtext;

import android.content.Context;
import android.text.SpannableStringBuilder;

/**
 * A ticket filter that may rewrite the text of the tickets it finds.
 */
public abstract class NewChannelTicketFilter extends AirTicketFilter {

    public NewChannelTicketFilter(int ticketDrawableId) {
        super(ticketDrawableId);
    }

    public abstract SpannableStringBuilder filterSpan(Context context, SpannableStringBuilder contentSpannable);
}
