package com.yy.mobile.richtext;

import android.content.Context;
import android.text.Spannable;

import com.yy.mobile.util.FP;
import com.yy.mobile.util.log.MLog;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 群机票
 *
 */
public class YGroupTicketFilter extends AirTicketFilter {
    public YGroupTicketFilter(int ticketDrawableId) {
        super(ticketDrawableId);
    }

    /**
     * Inner click span that carries the group alias id of its ticket.
     */
    public class GroupTicketClickSpan extends TicketClickSpan {

        public final long groupAliasId;

        public GroupTicketClickSpan(long gAliasId) {
            super();
            groupAliasId = gAliasId;
        }
    }

    /**
     * One ticket's [start, end) range in the scanned string and its alias id.
     */
    public static class GroupTicketInfo {
        public int start;

        public int end;

        public long groupAliasId;

        public GroupTicketInfo(int start, int end, long aliasId) {
            super();
            this.start = start;
            this.end = end;
            groupAliasId = aliasId;
        }

        @Override
        public String toString() {
            return "[start = " + start + "; end = " + end + "; groupId = " + groupAliasId + "]";
        }

    }

    private static final Pattern GROUP_TICKET_PATTERN = Pattern
            .compile("(((?i)yy)://qun-\\[gaid=([0-9]+)&action=add])");

    private static final Pattern NUMBER_PATTERN = Pattern.compile("[0-9]+");

    public static List<GroupTicketInfo> parseGroupTicket(String str) {
        List<GroupTicketInfo> infoList = new ArrayList<YGroupTicketFilter.GroupTicketInfo>();
        Matcher matcher = GROUP_TICKET_PATTERN.matcher(str);

        while (matcher.find()) {
            String groupMsg = str.substring(matcher.start(), matcher.end());
            Matcher m = NUMBER_PATTERN.matcher(groupMsg);
            try {
                if (m.find()) {
                    infoList.add(
                            new GroupTicketInfo(
                                    matcher.start(),
                                    matcher.end(),
                                    Long.parseLong(groupMsg.substring(m.start(), m.end())
                            )
                    )
                    );
                }
            } catch (NumberFormatException e) {
                MLog.error("hjinw", "parse Channel sid or subSid error :%s", e);
            }

        }

        return infoList;
    }

    @Override
    public void parseSpannable(Context context, Spannable contentSpannable, int maxWidth) {
        this.parseSpannable(context, contentSpannable, maxWidth, null);
    }

    @Override
    public void parseSpannable(Context context, Spannable contentSpannable, int maxWidth, Object extra) {
        if (!isYGroupTicketMessage(contentSpannable)) {
            return;
        }

        if (ticketDrawable == null) {
            ticketDrawable = this.getTicketDrawable(context);
        }

        // maxWidth is passed on to each ticket span.
        setSpannable(contentSpannable, maxWidth);

    }

    private void setSpannable(Spannable contentSpannable) {
        setSpannable(contentSpannable, Integer.MAX_VALUE);
    }

    private void setSpannable(Spannable contentSpannable, int maxWidth) {
        // The text is not changed, so the ranges from this one parse stay valid for every ticket.
        List<GroupTicketInfo> infos = parseGroupTicket(contentSpannable.toString());

        for (GroupTicketInfo info : infos) {
            AirTicketSpan groupTicketSpan = new AirTicketSpan(ticketDrawable, "Y群" + String.valueOf(info.groupAliasId), maxWidth);
            GroupTicketClickSpan clickSpan = new GroupTicketClickSpan(info.groupAliasId);
            // Both spans cover the same range with exclusive bounds, set through the inherited
            // list helper.
            setSpannable(FP.toList(new Object[]{groupTicketSpan, clickSpan}), contentSpannable, info.start, info.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * 检测是否是群机票样式
     */
    public static boolean isYGroupTicketMessage(CharSequence message) {
        return GROUP_TICKET_PATTERN
                .matcher(message).find();
    }

    /**
     * 若消息中有gid的机票则用指定的文字代替
     */

    public static String replaceGroupTicketWithGivenStr(String msg, String value) {
        Matcher matcher;
        matcher = GROUP_TICKET_PATTERN.matcher(msg);
        // value is a regex replacement, so '$' and '\' in it are special; the result is trimmed.
        return matcher.replaceAll(value).trim();
    }

}
