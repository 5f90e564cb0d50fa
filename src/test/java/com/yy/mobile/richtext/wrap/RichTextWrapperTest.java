/*
 * Drives a RichTextWrapper bound to a real TextView and reads back the view's own text and spans
 * after each step. BasicConfig gets the app context and RichTextManager is initialised before the
 * wrapper is built. Text arrives two ways: through wrapper.setText, and by appending to the view's
 * Editable afterwards, so the checks cover both paths.
 */
package com.yy.mobile.richtext.wrap;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.text.Editable;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.richtext.RichTextManager;
import com.yy.mobile.ui.widget.CustomImageSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RichTextWrapperTest {

    @Test
    public void imageTextGoesOnItsOwnLineAndTypingIsFiltered() {
        Context ctx = RuntimeEnvironment.getApplication();
        BasicConfig.getInstance().setAppContext(ctx);
        RichTextManager.getInstance().init(null);
        TextView tv = new TextView(ctx);
        RichTextWrapper wrapper = new RichTextWrapper(tv);

        wrapper.setText("[dyimg]/sdcard/a.jpg[/dyimg]look /{wx");
        // A dyimg block followed by more text gets a newline inserted after its closing tag; with
        // nothing after the block, as in the next setText, no newline is added.
        assertEquals("[dyimg]/sdcard/a.jpg[/dyimg]\nlook /{wx", tv.getText().toString());
        Spanned text = (Spanned) tv.getText();
        ImageSpan[] faces = text.getSpans(0, text.length(), ImageSpan.class);
        assertEquals(1, faces.length);
        // The only face span covers the trailing "/{wx", which is four characters, so it starts at
        // length minus 4.
        assertEquals(text.length() - 4, text.getSpanStart(faces[0]));

        wrapper.setText("[dyimg]/sdcard/a.jpg[/dyimg]");
        assertEquals("[dyimg]/sdcard/a.jpg[/dyimg]", tv.getText().toString());

        // The two-argument setText still leaves an Editable in the view, so text appended to it
        // later is scanned too.
        wrapper.setText("no image", "tag");
        ((Editable) tv.getText()).append(" /{dx");
        text = (Spanned) tv.getText();
        faces = text.getSpans(0, text.length(), ImageSpan.class);
        assertEquals(1, faces.length);
        // The appended face code gets an ImageSpan whose source is the code itself.
        assertEquals("/{dx", faces[0].getSource());

        // a channel ticket typed in is replaced in the view's own text, its image on the first ticket
        ((Editable) tv.getText()).append(" yy://12 yy://pd-34");
        text = (Spanned) tv.getText();
        assertEquals("no image /{dx {air}点击进入12房间 {air}点击进入34房间", text.toString());
        int t = text.toString().indexOf("{air}");
        // The CustomImageSpan starts exactly at the first {air}, and the earlier face span keeps
        // its source through the replacement, as the next lines check.
        assertEquals(t, text.getSpanStart(text.getSpans(t, t + 1, CustomImageSpan.class)[0]));
        int f = text.toString().indexOf("/{dx");
        assertEquals("/{dx", text.getSpans(f, f + 1, ImageSpan.class)[0].getSource());
    }
}
