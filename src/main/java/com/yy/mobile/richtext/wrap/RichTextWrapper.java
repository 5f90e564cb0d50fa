/*
 * Wraps a TextView so that every text change passes through RichTextManager.filterAll with the
 * wrapper's max width and current tag. The constructor registers a TextWatcher whose
 * afterTextChanged receives the Editable the TextView holds, so the filter works on the displayed
 * text in place. The setText overloads store the tag first and then set the text, which fires the
 * watcher. Image messages get the text after the image match moved onto a new line.
 */
package com.yy.mobile.richtext.wrap;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.yy.mobile.richtext.RichTextManager;
import com.yy.mobile.richtext.media.ImageFilter;

import java.util.regex.Matcher;

public class RichTextWrapper {

    public TextView textView;
    /**
     * Passed to the filter on every change; Integer.MAX_VALUE means no width limit, and a new
     * value only affects text set afterwards.
     */
    public int mMaxWidth = Integer.MAX_VALUE;

    /**
     * Read by the watcher, so it must be assigned before textView.setText for the filter to see
     * the tag that belongs to that text.
     */
    public Object tag;

    public RichTextWrapper(TextView textView) {
        this(textView, true);
    }

    public RichTextWrapper(TextView textView, boolean needLinkMovement) {
        this.textView = textView;
        if (needLinkMovement) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        init();
    }

    public void setMaxWidth(int width) {
        this.mMaxWidth = width;
    }

    public TextView getTextView() {
        return textView;
    }

    public void setText(CharSequence cs) {
        setText(cs, null);
    }

    public void setText(CharSequence cs, Object tag) {
        this.tag = tag;
        String text = cs.toString();
        StringBuilder sb = new StringBuilder();
        if (ImageFilter.isImageMessage(text)) {
            sb.reverse();
            Matcher matcher = ImageFilter.getImageMatcher(text);
            if (matcher.find()) {
                // Put the text following the image on its own line
                String s = text.substring(0, matcher.end());
                // Everything after the first image match; for "[img]hi" with the match ending at 5
                // the result is "[img]\nhi", and with nothing after it the text is left as is.
                String s1 = text.substring(matcher.end(), text.length());
                if (TextUtils.isEmpty(s1)) {
                    sb.append(s);
                } else {
                    sb.append(s).append("\n").append(s1);
                }
            }
        } else {
            sb.append(text);
        }
        textView.setText(sb.toString());
    }

    /**
     * Sets cs unchanged, without the image line split; the watcher still filters it.
     */
    public void setText(CharSequence cs, Object tag, boolean isParseBrower) {
        this.tag = tag;
        textView.setText(cs);
    }


    private void init() {
        textView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                RichTextManager.getInstance().filterAll(textView.getContext(), s, mMaxWidth, tag);

            }
        });
    }

    public void setVisibility(int visibility) {
        textView.setVisibility(visibility);
    }

}
