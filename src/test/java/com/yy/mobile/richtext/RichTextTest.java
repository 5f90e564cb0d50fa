/*
 * Exercises the rich-text filters on Robolectric's Android text classes: channel ticket parsing
 * and replacement, group and common ticket detection, the text manager that chains the emoticon
 * and channel ticket filters, and repeated emoticon passes. Each test builds a message and runs a
 * filter over it. It then reads the spans back by type and checks their start and end offsets,
 * their drawables and their click callbacks. setUp stores the application as the app context in
 * BasicConfig before each test runs.
 */
package com.yy.mobile.richtext;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;

import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.framework.R;
import com.yy.mobile.ui.widget.CustomImageSpan;
import com.yy.mobile.util.DimenConverter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RichTextTest {
    private Context ctx;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        BasicConfig.getInstance().setAppContext(ctx);
    }

    /**
     * Pairs a span's start and end so that a whole range can be compared with assertArrayEquals.
     * Both values are -1 if the span is not attached.
     */
    private static int[] range(Spanned s, Object span) {
        return new int[]{s.getSpanStart(span), s.getSpanEnd(span)};
    }

    @Test
    public void channelTicketsParsedAndTurnedIntoClickableTickets() {
        String msg = "go yy://123 or yy://pd-[sid=456&subid=789] now";
        List<NewChannelAirTicketFilter.ChannelTicketInfo> infos = NewChannelAirTicketFilter.parseChannelTicket(msg);
        assertEquals(2, infos.size());
        CharSequence full = ChannelAirTicketParser.parseCompleteFormatMsg(msg);
        assertEquals("yy://pd-123", full.subSequence(infos.get(0).start, infos.get(0).end).toString());
        assertEquals("yy://pd-[sid=456&subid=789]", full.subSequence(infos.get(1).start, infos.get(1).end).toString());
        assertEquals(123, infos.get(0).sid);
        assertEquals(0, infos.get(0).subSid);
        assertEquals(456, infos.get(1).sid);
        assertEquals(789, infos.get(1).subSid);

        final long[] clicked = new long[2];
        // The lambda records the sid and subSid that a ticket click reports, so clicking the
        // second ticket below must yield 456 and 789.
        NewChannelAirTicketFilter filter = new NewChannelAirTicketFilter(R.drawable.icon_plane20,
                (sid, subSid) -> { clicked[0] = sid; clicked[1] = subSid; });
        SpannableStringBuilder out = filter.filterSpan(ctx, new SpannableStringBuilder(msg));
        // filterSpan returns text in which each ticket is replaced by a label ending in the
        // channel suffix. The offsets from parseChannelTicket no longer apply to this text, so
        // positions are found with indexOf.
        assertEquals("go {air}点击进入123频道 or {air}点击进入456频道 now", out.toString());
        assertEquals(2, out.getSpans(0, out.length(), CustomImageSpan.class).length);
        int s = out.toString().indexOf("{air}点击进入456");
        int e = s + "{air}点击进入456频道".length();
        // The image covers only the five characters of {air}. The underline and click spans cover
        // the whole label, from s to e = s + label length.
        CustomImageSpan image = out.getSpans(s, s + 1, CustomImageSpan.class)[0];
        assertArrayEquals(new int[]{s, s + 5}, range(out, image));
        assertSame(filter.ticketDrawable, image.getDrawable());
        assertArrayEquals(new int[]{s, e}, range(out, out.getSpans(s, s + 1, UnderlineSpan.class)[0]));
        ClickableSpan click = out.getSpans(s, s + 1, ClickableSpan.class)[0];
        assertArrayEquals(new int[]{s, e}, range(out, click));
        click.onClick(null);
        assertArrayEquals(new long[]{456, 789}, clicked);

        // parseSpannable replaces the tickets in the caller's own editable text
        SpannableStringBuilder typed = new SpannableStringBuilder("go yy://12 or yy://pd-34");
        // Here the builder passed in is changed in place, and the label takes the room suffix
        // instead of the channel one.
        filter.parseSpannable(ctx, typed, 300);
        assertEquals("go {air}点击进入12房间 or {air}点击进入34房间", typed.toString());
        int t = typed.toString().indexOf("{air}点击进入34");
        assertEquals(2, typed.getSpans(0, typed.length(), CustomImageSpan.class).length);
        assertArrayEquals(new int[]{t, t + 5}, range(typed, typed.getSpans(t, t + 1, CustomImageSpan.class)[0]));

        // Both the short ticket and the long ticket are replaced by the given string.
        assertEquals("go T or T now", NewChannelAirTicketFilter.replaceChannelTicketWithGivenStr(msg, "T"));
        assertTrue(NewChannelAirTicketFilter.isChannelTicketMessage("YY://42"));
        assertFalse(NewChannelAirTicketFilter.isChannelTicketMessage("yy://abc"));
        // several short tickets each complete to their own long form
        List<NewChannelAirTicketFilter.ChannelTicketInfo> two = NewChannelAirTicketFilter.parseChannelTicket("yy://1 yy://2");
        assertEquals(2, two.size());
        assertEquals(2, two.get(1).sid);
    }

    @Test
    public void groupAndCommonTickets() {
        String msg = "join yy://qun-[gaid=42&action=add] ok";
        List<YGroupTicketFilter.GroupTicketInfo> infos = YGroupTicketFilter.parseGroupTicket(msg);
        assertEquals(1, infos.size());
        assertEquals(42, infos.get(0).groupAliasId);
        int s = msg.indexOf("yy://"), e = msg.indexOf(" ok");
        assertEquals(s, infos.get(0).start);
        assertEquals(e, infos.get(0).end);

        YGroupTicketFilter filter = new YGroupTicketFilter(R.drawable.icon_plane20);
        final Object[] clicked = new Object[1];
        // The listener receives the clicked span itself as its data, which the assertSame at the
        // end of this block checks.
        filter.setSpanClickListener((v, data) -> clicked[0] = data);
        SpannableString sp = new SpannableString(msg);
        // On a SpannableString the text is kept as it is. An AirTicketSpan and a click span are
        // laid over the ticket range; the AirTicketSpan carries the Y群 prefix with the alias id,
        // the filter's drawable and the 300 max width.
        filter.parseSpannable(ctx, sp, 300);
        AirTicketSpan[] tickets = sp.getSpans(0, sp.length(), AirTicketSpan.class);
        assertEquals(1, tickets.length);
        assertArrayEquals(new int[]{s, e}, range(sp, tickets[0]));
        assertEquals("Y群42", tickets[0].text);
        assertSame(filter.ticketDrawable, tickets[0].drawable);
        assertEquals(300, tickets[0].maxWidth);
        YGroupTicketFilter.GroupTicketClickSpan[] clicks = sp.getSpans(0, sp.length(), YGroupTicketFilter.GroupTicketClickSpan.class);
        assertEquals(1, clicks.length);
        assertArrayEquals(new int[]{s, e}, range(sp, clicks[0]));
        assertEquals(42, clicks[0].groupAliasId);
        clicks[0].onClick(null);
        assertSame(clicks[0], clicked[0]);

        assertEquals("join [群] ok", YGroupTicketFilter.replaceGroupTicketWithGivenStr(msg, "[群]"));
        // A non-numeric gaid does not count as a group ticket.
        assertFalse(YGroupTicketFilter.isYGroupTicketMessage("yy://qun-[gaid=x&action=add]"));
        assertTrue(YCommonTicketFilter.isCommonTicketMessage("see yy://game-[id=7]"));
        assertFalse(YCommonTicketFilter.isCommonTicketMessage("see yy://7"));
        assertEquals("see [票]", YCommonTicketFilter.replaceGroupTicketWithGivenStr("see yy://game-[id=7]", "[票]"));
    }

    @Test
    public void textManagerRunsTicketAndEmoticonFilters() {
        NewChannelTextManager manager = new NewChannelTextManager();
        final long[] clicked = new long[1];
        // Only the sid from the channel ticket click is kept.
        manager.init((sid, subSid) -> clicked[0] = sid);
        // Listing both features runs the emoticon filter and the channel ticket filter in one
        // call. The code /{wx keeps its text and gains a span at 3..7, while the ticket is
        // replaced by its label starting at 8.
        SpannableStringBuilder sb = manager.getSpannableString(ctx, "hi /{wx yy://pd-77",
                Arrays.asList(RichTextManager.Feature.EMOTICON, RichTextManager.Feature.CHANNELAIRTICKET));
        assertEquals("hi /{wx {air}点击进入77频道", sb.toString());
        EmoticonFilter.EmoticonSpan[] faces = sb.getSpans(0, sb.length(), EmoticonFilter.EmoticonSpan.class);
        assertEquals(1, faces.length);
        assertArrayEquals(new int[]{3, 7}, range(sb, faces[0]));
        // Without a size argument, the emoticon is 18 dp wide, converted to pixels.
        assertEquals(DimenConverter.dip2px(ctx, 18), faces[0].getDrawable().getBounds().width());
        sb.getSpans(8, 9, ClickableSpan.class)[0].onClick(null);
        assertEquals(77, clicked[0]);

        // The trailing 10 makes the emoticon 10 px high.
        SpannableStringBuilder limited = manager.getSpannableString(ctx, "/{dx", Arrays.asList(RichTextManager.Feature.EMOTICON), 10);
        assertEquals(10, limited.getSpans(0, 4, EmoticonFilter.EmoticonSpan.class)[0].getDrawable().getBounds().height());

        SpannableString typed = new SpannableString("a/{ku");
        // filterAll works on the caller's own SpannableString, so the code after a is spanned at
        // 1..5.
        manager.filterAll(ctx, typed, 0);
        assertArrayEquals(new int[]{1, 5}, range(typed, typed.getSpans(0, 5, EmoticonFilter.EmoticonSpan.class)[0]));
    }

    @Test
    public void emoticonCodesMatchedWholeAndOncePerPass() {
        EmoticonFilter filter = EmoticonFilter.getInstance();
        SpannableStringBuilder sb = new SpannableStringBuilder("/{wx/{dx /{zz /{se");
        // Two passes over the same text must not stack spans: the three known codes still give
        // three spans, each 40 px wide from the last argument.
        filter.parseSpannable(ctx, sb, Integer.MAX_VALUE, 40);
        filter.parseSpannable(ctx, sb, Integer.MAX_VALUE, 40);
        EmoticonFilter.EmoticonSpan[] faces = sb.getSpans(0, sb.length(), EmoticonFilter.EmoticonSpan.class);
        assertEquals(3, faces.length);
        assertEquals(40, faces[0].getDrawable().getBounds().width());
        // /{zz at 9..13 is not a known code, so it gets no span. The codes written back to back in
        // /{wx/{dx are each still found whole.
        assertEquals(0, sb.getSpans(9, 13, EmoticonFilter.EmoticonSpan.class).length);
        // a broken code loses its image on the next pass
        sb.delete(2, 3);
        // Deleting index 2 removes the w and leaves /{x, so this pass drops that span and the
        // first face left is /{dx.
        filter.parseSpannable(ctx, sb, Integer.MAX_VALUE, 40);
        faces = sb.getSpans(0, sb.length(), EmoticonFilter.EmoticonSpan.class);
        assertEquals(2, faces.length);
        assertEquals("/{dx", faces[0].getSource());
    }
}
