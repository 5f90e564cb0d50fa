package com.yy.mobile.richtext;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.View.OnClickListener;

import com.yy.mobile.ui.widget.CustomImageSpan;
import com.yy.mobile.util.ResolutionUtils;
import com.yy.mobile.util.log.MLog;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 频道手机航班Ticket解析器
 *
 */
public class NewChannelAirTicketFilter extends NewChannelTicketFilter {
    public NewChannelAirTicketFilter(int ticketDrawableId, AirSpanClickListener l) {
        super(ticketDrawableId);
        airClickListener = l;
    }

    /**
     * One ticket: its [start, end) range in the rewritten text and its ids, 0 for any id not
     * found.
     */
    public static class ChannelTicketInfo {
        public int start;

        public int end;

        public long sid;

        public long subSid;

        public ChannelTicketInfo(int start, int end, long sid, long subSid) {
            super();
            this.start = start;
            this.end = end;
            this.sid = sid;
            this.subSid = subSid;
        }

        @Override
        public String toString() {
            return "[start = " + start + "; end = " + end + "; sid = " + sid + "; subSid = " + subSid + "]";
        }

    }

    public interface AirSpanClickListener {
        public void onSpanClick(final long sid, final long subSid);
    }

    /**
     * Read when a span is clicked, so it may be set or changed after the spans exist; when null,
     * clicks do nothing.
     */
    public AirSpanClickListener airClickListener;
    private static final Pattern NUMBER_PATTERN = Pattern.compile("[0-9]+");

    /**
     * 收集频道机票信息
     */
    public static List<ChannelTicketInfo> parseChannelTicket(String str) {
        List<ChannelTicketInfo> infoList = new ArrayList<NewChannelAirTicketFilter.ChannelTicketInfo>();
        // Ranges are taken from this rewritten text, not from str, so they differ from str's
        // offsets when a short form was rewritten.
        CharSequence transformMsg = ChannelAirTicketParser.parseCompleteFormatMsg(str);
        Matcher matcher;
        matcher = ChannelAirTicketParser.AIR_TICKET_PATTERN.matcher(transformMsg);
        while (matcher.find()) {
            long sid = 0L;
            long subSid = 0L;
            String channelMsg = transformMsg.toString().substring(matcher.start(), matcher.end());
            Matcher m = NUMBER_PATTERN.matcher(channelMsg);
            try {
                if (m.find()) {
                    sid = Long.parseLong(channelMsg.substring(m.start(), m.end()));
                }
                // subSid is the second digit run, read only when "subid=" appears, giving 456 in
                // the example above.
                if (channelMsg.contains("subid=") && m.find()) {
                    subSid = Long.parseLong(channelMsg.substring(m.start(), m.end()));
                }
            } catch (NumberFormatException e) {
                MLog.error("hjinw", "parse Channel sid or subSid error :%s", e);
            }

            if (MLog.isLogLevelAboveDebug()) {
                MLog.debug("hjinw", "sid = %d, subSid = %d", sid, subSid);
            }
            infoList.add(new ChannelTicketInfo(matcher.start(), matcher.end(), sid, subSid));
        }

        return infoList;
    }

    @Override
    public void parseSpannable(Context context, Spannable contentSpannable, int maxWidth) {
        this.parseSpannable(context, contentSpannable, maxWidth, null);
    }

    @Override
    public void parseSpannable(Context context, Spannable contentSpannable, int maxWidth, Object extra) {
        if (!isChannelTicketMessage(contentSpannable)) {
            return;
        }

        if (ticketDrawable == null) {
            ticketDrawable = this.getTicketDrawable(context);
        }

        setSpannable(contentSpannable, context);
    }

    private void setSpannable(Spannable contentSpannable, Context context) {
        // only an editable text can take the replacement: it is completed, then its tickets are replaced in place
        // from the first, parsed again each time, as a text watcher may already have replaced the later ones
        if (!(contentSpannable instanceof Editable)) {
            return;
        }
        // The completed text replaces the whole content only when the parser rewrote something,
        // since it returns the same object otherwise.
        Editable text = (Editable) contentSpannable;
        CharSequence complete = ChannelAirTicketParser.parseCompleteFormatMsg(text);
        if (complete != text) {
            text.replace(0, text.length(), complete);
        }
        List<ChannelTicketInfo> infos;
        while (!(infos = parseChannelTicket(text.toString())).isEmpty()) {
            ChannelTicketInfo info = infos.get(0);
            // The label is "{air}" plus text and sid; the icon span covers only the five
            // placeholder characters.
            text.replace(info.start, info.end, "{air}" + "点击进入" + info.sid + "房间");
            text.setSpan(
                    new CustomImageSpan(ticketDrawable, 2, ResolutionUtils
                            .convertDpToPixel(6f, context), ResolutionUtils
                            .convertDpToPixel(6f, context)), info.start, info.start + "{air}".length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }


    @Override
    public SpannableStringBuilder filterSpan(Context context, SpannableStringBuilder contentSpannable) {

        if (!isChannelTicketMessage(contentSpannable)) {
            return contentSpannable;
        }

        if (ticketDrawable == null) {
            ticketDrawable = this.getTicketDrawable(context);
        }

        // parseChannelTicket rewrites the text itself, so these ranges fit the builder made on the
        // next line.
        List<ChannelTicketInfo> infos = parseChannelTicket(contentSpannable.toString());
        // the ranges are in the completed form; replace in place from the last so earlier ranges and spans stay valid
        contentSpannable = new SpannableStringBuilder(ChannelAirTicketParser.parseCompleteFormatMsg(contentSpannable));
        for (int i = infos.size() - 1; i >= 0; i--) {
            final ChannelTicketInfo info = infos.get(i);

            String enterStr = "点击进入" + info.sid + "频道";
            contentSpannable.replace(info.start, info.end, "{air}" + enterStr);
            contentSpannable.setSpan(
                    new CustomImageSpan(ticketDrawable, 2, ResolutionUtils
                            .convertDpToPixel(6f, context), ResolutionUtils
                            .convertDpToPixel(6f, context)), info.start, info.start + "{air}".length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            contentSpannable.setSpan(new UnderlineSpan(), info.start, info.start + "{air}".length() + enterStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // The click reads airClickListener at that moment and passes this ticket's ids.
            MyClickableSpan airClickableSpan = new MyClickableSpan(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (airClickListener != null) {
                        airClickListener.onSpanClick(info.sid, info.subSid);
                    }
                }

            });
            contentSpannable.setSpan(airClickableSpan, info.start, info.start + "{air}".length() + enterStr.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        }
        return contentSpannable;
    }

    /**
     * Click span that draws its text in a fixed colour over the default link drawing and hands
     * each click to the given listener.
     */
    class MyClickableSpan extends ClickableSpan {
        private OnClickListener mListener;

        public MyClickableSpan(OnClickListener l) {
            mListener = l;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(Color.parseColor("#ffda81"));
        }

        public void onClick(View v) {
            mListener.onClick(v);
        }
    }

    public static boolean isChannelTicketMessage(CharSequence text) {
        return ChannelAirTicketParser.isChannelTicketMessage(text);
    }

    /**
     * Rewrites short forms, replaces every full-form ticket with givenStr and trims; givenStr is a
     * regex replacement, so '$' and '\' in it are special.
     */
    public static String replaceChannelTicketWithGivenStr(String msg, String givenStr) {
        Matcher matcher;
        CharSequence transformMsg = ChannelAirTicketParser.parseCompleteFormatMsg(msg);
        matcher = ChannelAirTicketParser.AIR_TICKET_PATTERN.matcher(transformMsg);
        return matcher.replaceAll(givenStr).trim();
    }
}
