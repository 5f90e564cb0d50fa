/*
 * Replaces emoticon codes in a Spannable with bottom-aligned square image spans. The first parse
 * loads the code and image arrays into a map and a single alternation regex of quoted codes. Each
 * later parse reuses them, removes the emoticon spans from earlier passes and rescans the whole
 * text. The square side is capped at maxWidth.
 */
package com.yy.mobile.richtext;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.yy.mobile.framework.R;
import com.yy.mobile.util.DimenConverter;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns emoticon codes (table in res/values/emoticons.xml) into their images.
 * extra: the image size in px (an Integer); 18dp when not given.
 */
public class EmoticonFilter extends BaseRichTextFilter {

    private static final int DEFAULT_SIZE_DP = 18;

    /**
     * Created lazily; the synchronized getter keeps two threads from each building an instance.
     */
    private static EmoticonFilter sInstance;

    private Map<String, Integer> codeToImage;

    private Pattern codePattern;

    public static synchronized EmoticonFilter getInstance() {
        if (sInstance == null) {
            sInstance = new EmoticonFilter();
        }
        return sInstance;
    }

    static class EmoticonSpan extends ImageSpan {
        EmoticonSpan(Drawable drawable, String code) {
            super(drawable, code, ALIGN_BOTTOM);
        }
    }

    /**
     * A non-null codePattern means the table is loaded; the method lock keeps two first parses
     * from building it twice.
     */
    private synchronized void loadTable(Resources res) {
        if (codePattern != null) {
            return;
        }
        String[] codes = res.getStringArray(R.array.emoticon_codes);
        TypedArray images = res.obtainTypedArray(R.array.emoticon_images);
        Map<String, Integer> map = new HashMap<String, Integer>();
        StringBuilder reg = new StringBuilder();
        for (int i = 0; i < codes.length; i++) {
            // Codes and images are paired by index, and an entry with no resource id is stored as
            // 0.
            map.put(codes[i], images.getResourceId(i, 0));
            if (reg.length() > 0) {
                reg.append('|');
            }
            // Quoting makes codes with characters such as ( or [ match literally. The alternation
            // tries codes in array order, so at one position an earlier code wins over a later
            // code that it starts.
            reg.append(Pattern.quote(codes[i]));
        }
        // A TypedArray must be recycled after use.
        images.recycle();
        codeToImage = map;
        codePattern = Pattern.compile(reg.toString());
    }

    @Override
    public void parseSpannable(Context context, Spannable spannable, int maxWidth) {
        parseSpannable(context, spannable, maxWidth, null);
    }

    @Override
    public void parseSpannable(Context context, Spannable spannable, int maxWidth, Object extra) {
        loadTable(context.getResources());
        int size = extra instanceof Integer ? (Integer) extra : DimenConverter.dip2px(context, DEFAULT_SIZE_DP);
        // An extra of 64 with a maxWidth of 48 gives 48 px squares.
        size = Math.min(size, maxWidth);
        // parse again from scratch: spans left from an earlier pass may no longer cover a whole code
        for (EmoticonSpan old : spannable.getSpans(0, spannable.length(), EmoticonSpan.class)) {
            spannable.removeSpan(old);
        }
        Matcher matcher = codePattern.matcher(spannable);
        while (matcher.find()) {
            // Every match is a key in the map, because the regex is built from the same codes.
            Drawable drawable = context.getResources().getDrawable(codeToImage.get(matcher.group()));
            drawable.setBounds(0, 0, size, size);
            // With exclusive-exclusive flags, text typed at either edge is not covered by the
            // span.
            spannable.setSpan(new EmoticonSpan(drawable, matcher.group()), matcher.start(), matcher.end(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
