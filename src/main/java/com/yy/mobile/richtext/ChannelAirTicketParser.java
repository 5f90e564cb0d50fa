package com.yy.mobile.richtext;

import com.yy.mobile.util.log.MLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 频道手机航班Ticket解析器
 *
 */
public class ChannelAirTicketParser {

    public static final Pattern AIR_TICKET_PATTERN_STYLE1 = Pattern.compile("(((?i)yy)://(\\d+))", Pattern.CASE_INSENSITIVE);

    public static final Pattern AIR_TICKET_PATTERN = Pattern
            .compile("((((?i)yy)://pd-)((\\[([^\\].]+)\\])|(\\w+))(/\\[([^\\]]+)\\])?)", Pattern.CASE_INSENSITIVE);

    /**
     * 解析字符串是否匹配频道机票形式, 给NewChannelAirTicketFilter内部使用
     */
    public static boolean isChannelTicketMessage(CharSequence text) {
        Matcher matcher;
        CharSequence transformMsg = parseCompleteFormatMsg(text);
        if (transformMsg == null) {
            return false;
        }
        matcher = AIR_TICKET_PATTERN.matcher(transformMsg);
        return matcher.find();
    }

    public static CharSequence parseCompleteFormatMsg(CharSequence msg) {
        CharSequence transformMsg = msg;
        Matcher m1 = AIR_TICKET_PATTERN_STYLE1.matcher(msg);
        while (m1.find()) {
            try {
                int start = m1.start();
                int end = m1.end();
                // 原始Sequence
                CharSequence result = msg.subSequence(start, end);
                // 截取大小写
                CharSequence captCaps = result.subSequence(0, 2);
                // 将yY等变成yy
                String process = result.toString().replace(captCaps, "yy");
                process = process.replace("yy://", "yy://pd-");
                // replaceFirst on the text rewritten so far hits this same occurrence, as the ones
                // already rewritten no longer match the short form.
                transformMsg = AIR_TICKET_PATTERN_STYLE1.matcher(transformMsg).replaceFirst(process);
            } catch (Throwable e) {
                MLog.error("[ChannelAirTicketParser]", "[parseCompleteFormatMsg] error! " + e);
            }

        }
        return transformMsg;
    }
}
