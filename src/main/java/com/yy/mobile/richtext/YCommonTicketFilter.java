package com.yy.mobile.richtext;

import android.content.Context;
import android.text.Spannable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class YCommonTicketFilter extends AirTicketFilter {
    public YCommonTicketFilter(int ticketDrawableId) {
        super(ticketDrawableId);
    }


    private static final Pattern GROUP_TICKET_PATTERN = Pattern
            .compile("(((?i)yy)://(\\w+)-((\\[([^\\].]+)\\])|(\\w+))(/\\[([^\\]]+)\\])?)");

    private static final Pattern NUMBER_PATTERN = Pattern.compile("[0-9]+");

    @Override
    public void parseSpannable(Context context, Spannable contentSpannable, int maxWidth) {
        this.parseSpannable(context, contentSpannable, maxWidth, null);
    }

    @Override
    public void parseSpannable(Context context, Spannable contentSpannable, int maxWidth, Object extra) {
        // Intentionally does nothing.
    }

    /**
     * 检测是否是游戏、栏目、明星等机票的样式
     */
    public static boolean isCommonTicketMessage(CharSequence message) {
        return YCommonTicketFilter.GROUP_TICKET_PATTERN.matcher(message).find();
    }

    /**
     * 若消息中有机票则用指定的文字代替
     */

    public static String replaceGroupTicketWithGivenStr(String msg, String value) {
        // value is a regex replacement, so '$' and '\' in it are special; the result is trimmed.
        Matcher matcher = YCommonTicketFilter.GROUP_TICKET_PATTERN.matcher(msg);
        return matcher.replaceAll(value).trim();
    }

}
