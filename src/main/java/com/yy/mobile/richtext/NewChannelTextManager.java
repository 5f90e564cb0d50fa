/*
 * Deprecated holder of a channel ticket filter and an emoticon filter keyed by feature. init
 * creates them and must run before the other methods, as the map is null until then; flag makes
 * repeated init calls keep the first filters and listener until dispose empties the map and clears
 * flag. getSpannableString runs only the requested features, in list order, on a builder, while
 * filterAll runs every registered filter on a Spannable in the map's unspecified order.
 */
package com.yy.mobile.richtext;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;

import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.framework.R;
import com.yy.mobile.util.DimenConverter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Controler for rich text parses.
 *
 * @Deprecated 这个类是废弃的,请不要使用
 */
@Deprecated
public class NewChannelTextManager {

    private Map<RichTextManager.Feature, BaseRichTextFilter> filterMap;

    /**
     * 18dp in pixels, set by init and handed to the emoticon filter as its extra.
     */
    private int emotionSize = 0;

    public boolean flag;

    public void init(NewChannelAirTicketFilter.AirSpanClickListener airClickListener) {
        if (flag) {
            return;
        }

        filterMap = new HashMap<RichTextManager.Feature, BaseRichTextFilter>();

        filterMap.put(RichTextManager.Feature.CHANNELAIRTICKET, new NewChannelAirTicketFilter(R.drawable.icon_plane20, airClickListener));
        filterMap.put(RichTextManager.Feature.EMOTICON, EmoticonFilter.getInstance());

        flag = true;
        // Uses the application context from BasicConfig, so init needs no Context argument.
        emotionSize = DimenConverter.dip2px(BasicConfig.getInstance().getAppContext(), 18);
    }

    /**
     * The map object is kept but emptied, so between dispose and the next init every feature is
     * skipped.
     */
    public void dispose() {
        if (filterMap != null) {
            filterMap.clear();
        }
        flag = false;
    }

    public NewChannelTextManager() {
    }

    public SpannableStringBuilder getSpannableString(Context context, CharSequence text, List<RichTextManager.Feature> features) {
        return getSpannableString(context, text, features, Integer.MAX_VALUE);
    }

    /**
     * @param text 不需要拆Span
     */
    public SpannableStringBuilder getSpannableString(Context context, CharSequence text, List<RichTextManager.Feature> features, int maxWidth) {

        SpannableStringBuilder sb;
        // A builder passed in is worked on directly; other text is copied into a new one.
        if (text instanceof SpannableStringBuilder) {
            sb = (SpannableStringBuilder) text;
        } else {
            sb = new SpannableStringBuilder(text);
        }

        for (RichTextManager.Feature feature : features) {
            BaseRichTextFilter baseRichTextFilter;
            // A feature with no registered filter yields null and is skipped.
            baseRichTextFilter = filterMap.get(feature);
            if (baseRichTextFilter instanceof NewChannelAirTicketFilter) {
                NewChannelAirTicketFilter channelAirTicketFilter = ((NewChannelAirTicketFilter) baseRichTextFilter);
                // The ticket filter returns a new builder when it finds a ticket, so sb is
                // reassigned and later features, and the caller, get that one.
                sb = channelAirTicketFilter.filterSpan(context, sb);
            } else if (baseRichTextFilter instanceof EmoticonFilter) {
                // A maxWidth of zero or less means no width limit.
                baseRichTextFilter.parseSpannable(context, sb, maxWidth > 0 ? maxWidth : Integer.MAX_VALUE, emotionSize);
            } else {
                if (baseRichTextFilter != null) {
                    baseRichTextFilter.parseSpannable(context, sb, maxWidth > 0 ? maxWidth : Integer.MAX_VALUE);
                }
            }
        }
        return sb;
    }


    /**
     * Same loop as above, chosen when the text is already typed as a builder.
     */
    public SpannableStringBuilder getSpannableString(Context context, SpannableStringBuilder sb, List<RichTextManager.Feature> features, int maxWidth) {
        for (RichTextManager.Feature feature : features) {
            BaseRichTextFilter baseRichTextFilter;
            baseRichTextFilter = filterMap.get(feature);
            if (baseRichTextFilter instanceof NewChannelAirTicketFilter) {
                NewChannelAirTicketFilter channelAirTicketFilter = ((NewChannelAirTicketFilter) baseRichTextFilter);
                sb = channelAirTicketFilter.filterSpan(context, sb);
            } else if (baseRichTextFilter instanceof EmoticonFilter) {
                baseRichTextFilter.parseSpannable(context, sb, maxWidth > 0 ? maxWidth : Integer.MAX_VALUE, emotionSize);
            } else {
                if (baseRichTextFilter != null) {
                    baseRichTextFilter.parseSpannable(context, sb, maxWidth > 0 ? maxWidth : Integer.MAX_VALUE);
                }
            }
        }
        return sb;
    }

    public void filterAll(Context context, CharSequence text, int maxWidth) {
        filterAll(context, text, maxWidth, null);
    }

    /**
     * @param text 不需要拆Span
     */
    public void filterAll(Context context, CharSequence text, int maxWidth, Object extra) {

        Spannable spannable;
        if (text instanceof Spannable) {
            spannable = (Spannable) text;
        } else {
            spannable = new SpannableString(text);
        }

        // HashMap order is unspecified, so the filters may run in either order; the ticket filter
        // changes only Editable text.
        for (Map.Entry<RichTextManager.Feature, BaseRichTextFilter> value : filterMap.entrySet()) {
            BaseRichTextFilter filter = value.getValue();
            // With no extra the three-argument overload runs; otherwise extra goes to every filter
            // as given, in place of emotionSize.
            if (extra == null) {
                filter.parseSpannable(context, spannable, maxWidth > 0 ? maxWidth : Integer.MAX_VALUE);
            } else {
                filter.parseSpannable(context, spannable, maxWidth > 0 ? maxWidth : Integer.MAX_VALUE, extra);
            }
        }
    }
}
