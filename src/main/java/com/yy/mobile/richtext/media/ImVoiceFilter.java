/*
 * Converts voice messages of the form MM:SS[dyimg][dysnd]content[/dysnd][/dyimg]suffix into
 * ImVoiceInfo and back, and detects them with one shared pattern. ImVoiceSpan draws a text label
 * over a drawable, and requestVoiceCache submits a download of the content into a given directory.
 * Both parseSpannable overrides are empty, so the filter leaves spannables unchanged.
 */
package com.yy.mobile.richtext.media;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.style.DynamicDrawableSpan;

import com.yy.mobile.http.ProgressInfo;
import com.yy.mobile.http.ProgressListener;
import com.yy.mobile.http.RequestError;
import com.yy.mobile.http.RequestManager;
import com.yy.mobile.http.ResponseErrorListener;
import com.yy.mobile.http.ResponseListener;
import com.yy.mobile.util.FP;
import com.yy.mobile.util.log.MLog;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * for text : [dyimg][dysnd]v_01.amr[/dysnd][/dyimg] to voice
 */
public class ImVoiceFilter extends MediaFilter {

    /**
     * Built by the inherited createPattern from the opening and closing tags. Both detection and
     * parsing below rely on it.
     */
    private static final Pattern VOICE_PATTERN = createPattern("[dyimg][dysnd]", "[/dysnd][/dyimg]");

    private static final Pattern TIME_PATTERN = Pattern.compile("\\d{2}:\\d{2}");

    @Override
    public void parseSpannable(Context context, Spannable spannable, int maxWidth) {
    }

    /**
     * [dyimg][dysnd]v_03.amr[/dysnd][/dyimg]
     */
    public static class ImVoiceInfo {
        public int timeInS; // seconds
        public String content; // local or url
        public String suffixStr; // suffix str

        /**
         * The whole message this info was parsed from; createVoiceMsg does not read it.
         */
        public String rawText;

        ImVoiceInfo() {
        }

        public ImVoiceInfo(int timeLength, String content, String suffixStr, String rawText) {
            this.timeInS = timeLength;
            this.content = content;
            this.suffixStr = suffixStr;
            this.rawText = rawText;
        }

        public boolean isHttpFormat() {
            // Empty content short-circuits to false before the inherited isUrl check.
            if (FP.empty(content)) return false;
            return isUrl(content);
        }

        /**
         * 00:11
         */
        public String getTimeLengthStr() {
            String timeStr;
            // Pads the time to two digits and caps it at one minute. For example, 7 gives 00:07,
            // 45 gives 00:45 and 75 gives 00:60, so lengths over 60 seconds do not survive a round
            // trip through parseTimeStr.
            if (timeInS < 10) {
                timeStr = "00:0" + String.valueOf(timeInS);
            } else if (timeInS <= 60) {
                timeStr = "00:" + String.valueOf(timeInS);
            } else {
                timeStr = "00:60";
            }
            return timeStr;
        }
    }

    @Override
    public void parseSpannable(Context context, final Spannable spannable, int maxWidth, final Object tag) {
    }

    public static ImVoiceInfo parseImVoiceRawMsg(String rawMsg) {
        if (!isImVoiceMessage(rawMsg))
            return null;

        ImVoiceInfo info = null;
        Matcher m = VOICE_PATTERN.matcher(rawMsg);
        // When there are several matches, only the last is kept. The time comes from the text
        // before the match, the content from between the tags by cutting their lengths off the
        // match bounds, and the suffix from the text after. For example,
        // 00:28[dyimg][dysnd]v_01.amr[/dysnd][/dyimg] gives 28 seconds, content v_01.amr and an
        // empty suffix.
        while (m.find()) {
            info = new ImVoiceInfo();
            info.rawText = rawMsg;
            info.timeInS = parseTimeStr(rawMsg.substring(0, m.start()));
            info.content = rawMsg.substring(m.start() + "[dyimg][dysnd]".length(), m.end() - "[/dysnd][/dyimg]".length());
            info.suffixStr = rawMsg.substring(m.end());
        }

        return info;
    }

    /**
     * 00:28
     */
    public static int parseTimeStr(String timeStr) {
        if (FP.empty(timeStr)) {
            return 0;
        }

        Matcher timeMatcher = TIME_PATTERN.matcher(timeStr);

        // The find only shows that a MM:SS appears somewhere, but the split below runs on the
        // whole string. So 01:05 gives 65, while any text before the digits makes parseInt throw,
        // which is caught and yields 0.
        if (!timeMatcher.find()) {
            return 0;
        }

        int timeResult = 0;
        try {
            int min = Integer.parseInt(timeStr.split(":")[0]);
            int sec = Integer.parseInt(timeStr.split(":")[1]);
            timeResult = min * 60 + sec;

        } catch (Exception e) {
            MLog.error("parseTimeStr", "parseTimeStr e = " + e);
        }

        return timeResult;
    }

    /**
     * Combie str
     */
    public static String createVoiceMsg(ImVoiceInfo info) {
        if (info == null) {
            return null;
        }

        // Rebuilds the raw form from the capped time label, in the layout parseImVoiceRawMsg
        // reads.
        return info.getTimeLengthStr() + "[dyimg][dysnd]" + info.content + "[/dysnd][/dyimg]" + info.suffixStr;
    }


    public static boolean isImVoiceMessage(String text) {
        if (FP.empty(text)) {
            return false;
        }

        Matcher m = VOICE_PATTERN.matcher(text);
        return m.find();
    }

    class ImVoiceSpan extends DynamicDrawableSpan {

        private Drawable drawable;
        private String content;

        public ImVoiceSpan(Drawable b, String time) {
            this.drawable = b;
            this.content = time;
        }

        @Override
        public Drawable getDrawable() {
            return drawable;
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end,
                         float x, int top, int y, int bottom, Paint paint) {
            // The superclass draws the drawable first. Save and restore keep the translation from
            // affecting later drawing on the canvas.
            super.draw(canvas, text, start, end, x, top, y, bottom, paint);
            canvas.save();

            Paint.FontMetricsInt fm = paint.getFontMetricsInt();
            float textHeight = (float) Math.ceil(fm.descent - fm.ascent);

            float transX = x + 10;
            // The label sits 10 units right of x, and its vertical position is half the baseline
            // plus 20, using integer division of y.
            float transY = y / 2 + 20;

            if (MLog.isLogLevelAboveDebug()) {
                MLog.debug("hjinw", "top = " + top + ";y = " + y + ";bottom = " + bottom + ";height = " + textHeight);
            }

            canvas.translate(transX, transY);

            canvas.drawText(content, 0, 0, paint);
            canvas.restore();
        }
    }

    public void requestVoiceCache(final ImVoiceInfo voice, final Context appContext, final Spannable spannable, File cacheDir) {

        // Saves the file under cacheDir using the text after the last slash of content, or all of
        // it when there is no slash. Both voice and its content must be non-null.
        RequestManager.instance().submitDownloadRequest(voice.content, new File(cacheDir, voice.content.substring(voice.content.lastIndexOf('/') + 1)).getPath(), new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {

            }
        }, new ResponseErrorListener() {
            @Override
            public void onErrorResponse(RequestError error) {

            }
        }, new ProgressListener() {
            @Override
            public void onProgress(ProgressInfo info) {

            }
        }, true, false);
    }

}
