/*
 * Parses and builds bracket-tagged media markup for text filters. createPattern and convertReg
 * build a regex for a begin/end tag pair. parseMediaInfo walks its matches and, through
 * parseMessage, splits each body into content and an optional ";state=" number, producing
 * MediaInfo records with offsets and a running index. isUrl decides whether a record's content is
 * a remote address.
 */
package com.yy.mobile.richtext.media;

import android.text.TextUtils;
import android.util.Pair;

import com.yy.mobile.richtext.BaseRichTextFilter;
import com.yy.mobile.util.log.MLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class MediaFilter extends BaseRichTextFilter {

    public static final Pattern UrlPattern = Pattern.compile(
            "\\(?(http://|https://|www[.])[-A-Za-z0-9+&@#/%?=~_()|!:,.;]*[-A-Za-z0-9+&@#/%=~_()|.]",
            Pattern.CASE_INSENSITIVE);

    protected static Pattern createPattern(String begin, String end) {
        String reg = convertReg(begin) + "[^\\[\\]]+" + convertReg(end);
        return Pattern.compile(reg);
    }

    /**
     * Only square brackets are escaped, so tag strings must not contain other regex
     * metacharacters.
     */
    protected static String convertReg(String str) {
        str = str.replace("[", "\\[");
        str = str.replace("]", "\\]");
        return str;

    }

    protected static String createMessage(String begin, String end, String portrait) {
        return begin + portrait + end;
    }

    protected static String createMessage(String begin, String end, String portrait, int progress) {
        // The state is appended inside the tags, after the content, as ";state=" followed by a
        // decimal number.
        return begin + portrait + String.format(";state=%d", progress) + end;
    }

    protected static String getMessageContent(String message, int start, int end,
                                              String beginTag, String endTag) {
        // start and end are the whole-match offsets, so removing the tag lengths leaves only the
        // body.
        return message.substring(start + beginTag.length(), end - endTag.length());
    }

    protected static Pair<String, Integer> parseMessage(String message, int start, int end,
                                                        String beginTag, String endTag) {
        String strMsg = getMessageContent(message, start, end, beginTag, endTag);
        // Only the text before the first ";state=" is kept as content, and only the second piece
        // is parsed as the number.
        String[] strs = strMsg.split(";state=");
        // 101 is used when the message carries no state
        int state = 101;
        if (strs.length > 1) {
            try {
                // An unparsable number is logged and the state stays at 101.
                state = Integer.parseInt(strs[1]);
            } catch (NumberFormatException e) {
                MLog.error("MediaFilter", "bad state: " + strs[1]);
            }
        }
        return new Pair<String, Integer>(strs[0], state);
    }

    protected static List<MediaInfo> parseMediaInfo(String message, Matcher matcher,
                                                    String beginTag, String endTag) {
        List<MediaInfo> result = new ArrayList<MediaInfo>();
        int index = 0;
        // index counts matches from 0 in the order they appear in message.
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();

            Pair<String, Integer> pair = parseMessage(message, start, end, beginTag, endTag);
            MediaInfo mediaInfo = new MediaInfo(matcher.start(), matcher.end(),
                    pair.first, pair.second, null, index);
            index++;
            result.add(mediaInfo);
        }
        return result;
    }

    public static class MediaInfo implements Serializable {

        /**
         * This constructor leaves index at 0.
         */
        public MediaInfo(int start, int end, String content, int progress, Object tag) {
            this.start = start;
            this.end = end;
            this.content = content;
            this.progress = progress;
            this.tag = tag;
        }

        // 表示index int
        public MediaInfo(int start, int end, String content, int progress, Object tag, int index) {
            this.start = start;
            this.end = end;
            this.content = content;
            this.progress = progress;
            this.tag = tag;
            this.index = index;
        }

        public MediaInfo(int start, int end, String content, int progress) {
            this.start = start;
            this.end = end;
            this.content = content;
            this.progress = progress;
        }

        public int start, end, progress;

        /**
         * getMedia info
         */
        public String content;

        public Object tag;


        /**
         * Two distinct instances are equal only if both tags are non-null and equal and the
         * content and index match; with a null tag an instance equals only itself.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            MediaInfo mediaInfo = (MediaInfo) o;

            if (tag != null && mediaInfo.tag != null && tag.equals(mediaInfo.tag)) {
                if (!content.equals(mediaInfo.content)) return false;
                if (index != mediaInfo.index) return false;
            } else {
                return false;
            }

            return true;
        }

        /**
         * Hashing on content alone is consistent with equals, since equal instances always have
         * equal content.
         */
        @Override
        public int hashCode() {
            return content.hashCode();
        }

        public int index;
    }


    /**
     * Requires the whole string to be a URL; null or empty input returns false.
     */
    public static boolean isUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String regex = "^\\(?(http://|https://|www[.])[-A-Za-z0-9+&@#/%?=~_()|!:,.;]*[-A-Za-z0-9+&@#/%=~_()|.]$";
        return Pattern.matches(regex, url);
    }
}
