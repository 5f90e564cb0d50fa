/*
 * Builds each widget inside a Robolectric activity and drives it through its public methods, raw
 * touch events, layout passes or clicks, recording callback output in the events list that each
 * test reads back. show sets the view as content and idles the main looper so layout and posted
 * work have run. idle advances the paused main looper's clock, which also lets time-based rules
 * such as press debouncing and animations progress. touch builds a MotionEvent at the centre of a
 * rect, or 50 px beyond its lower right corner, and hands it straight to onTouchEvent. res gives a
 * drawable's ConstantState so drawables from the same resource can be compared by identity.
 */
package com.yy.mobile.ui.widget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.framework.R;
import com.yy.mobile.ui.widget.bubblelayout.BubblePopupWindow;
import com.yy.mobile.ui.widget.comble.ArrowShakeManager;
import com.yy.mobile.ui.widget.keyboard.KeyboardRadioView;
import com.yy.mobile.ui.widget.keyboard.KeyboardSelectLayout;
import com.yy.mobile.ui.widget.keyboard.TextGridView;
import com.yy.mobile.ui.widget.toast.ToastClickListener;
import com.yy.mobile.ui.widget.toast.YYToast;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDisplay;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private Activity activity;
    /**
     * JUnit makes a new test instance for each test, so this list starts empty every time.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        BasicConfig.getInstance().setAppContext(RuntimeEnvironment.getApplication());
        // setup() takes the activity through create, start and resume, so setContentView has a
        // window to lay out in.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void show(View v) {
        activity.setContentView(v);
        // Runs the pending layout and any runnables the view posted.
        idle(50);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static boolean touch(View v, int action, Rect r, boolean inside) {
        // Outside points sit 50 px right of and below the rect, so they miss it whatever its size.
        float x = inside ? r.centerX() : r.right + 50, y = inside ? r.centerY() : r.bottom + 50;
        // onTouchEvent is called directly, so no parent dispatch or interception takes part.
        return v.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private Drawable.ConstantState res(int id) {
        // Drawables loaded from the same resource id share a ConstantState through the resource
        // cache, while getDrawable returns a new instance each time.
        return activity.getDrawable(id).getConstantState();
    }

    @Test
    public void touchVoiceButtonReportsPressMovesAndRelease() {
        ImTouchVoiceButton b = new ImTouchVoiceButton(activity);
        b.setListener(new ImTouchVoiceButton.TouchVoiceListener() {
            public void onPressDown() { events.add("down"); }
            public void onLossen(boolean in) { events.add("up" + in); }
            public void onMoveOut() { events.add("out"); }
            public void onMoveIn() { events.add("in"); }
        });
        show(b);
        idle(1000); // a press within 500 ms of the last one is ignored
        Rect r = new Rect();
        // mImage's on-screen rect supplies the touch points. It must be non-empty, or its centre
        // would not lie inside it.
        b.mImage.getGlobalVisibleRect(r);
        assertFalse(r.isEmpty());

        touch(b, MotionEvent.ACTION_DOWN, r, true);
        assertEquals(View.VISIBLE, b.mWave.getVisibility());
        // Leaving the rect during a press shows touch_voice_btn_pressed, and coming back shows
        // touch_voice_btn_unpressed.
        touch(b, MotionEvent.ACTION_MOVE, r, false);
        assertSame(res(R.drawable.touch_voice_btn_pressed), b.mImage.getDrawable().getConstantState());
        touch(b, MotionEvent.ACTION_MOVE, r, true);
        assertSame(res(R.drawable.touch_voice_btn_unpressed), b.mImage.getDrawable().getConstantState());
        touch(b, MotionEvent.ACTION_UP, r, true);
        assertEquals(View.GONE, b.mWave.getVisibility());
        // A release inside is reported as onLossen(true), recorded as "uptrue".
        assertEquals(Arrays.asList("down", "out", "in", "uptrue"), events);

        // foreceUp: wave hidden, the rest of the gesture ignored
        idle(600);
        // 600 ms since the last press clears the 500 ms window, so this down counts and adds
        // another "down".
        touch(b, MotionEvent.ACTION_DOWN, r, true);
        b.foreceUp();
        assertEquals(View.GONE, b.mWave.getVisibility());
        // After foreceUp both move and up return false, and neither adds an event.
        assertFalse(touch(b, MotionEvent.ACTION_MOVE, r, false));
        assertFalse(touch(b, MotionEvent.ACTION_UP, r, true));
        // moveOut: the press no longer counts, so its release tells nobody
        idle(600);
        // A press that counts returns true from onTouchEvent.
        assertTrue(touch(b, MotionEvent.ACTION_DOWN, r, true));
        b.moveOut();
        assertEquals(View.GONE, b.mWave.getVisibility());
        touch(b, MotionEvent.ACTION_UP, r, true);
        // After moveOut the up adds nothing, so the list gains only the downs of the last two
        // presses.
        assertEquals(Arrays.asList("down", "out", "in", "uptrue", "down", "down"), events);
        // a press the system cancels ends as released outside, and the wave stops
        idle(600);
        touch(b, MotionEvent.ACTION_DOWN, r, true);
        touch(b, MotionEvent.ACTION_CANCEL, r, true);
        assertEquals(View.GONE, b.mWave.getVisibility());
        // Six events precede this press, so its down and its cancel, reported as a release
        // outside, land at indices 6 and 7.
        assertEquals(Arrays.asList("down", "upfalse"), events.subList(6, 8));
    }

    @Test
    public void keyboardSelectLayoutFollowsSoftKeyboard() {
        FrameLayout root = new FrameLayout(activity);
        View sink = new View(activity); // takes the focus the edit gives up
        sink.setFocusable(true);
        // Gives focus somewhere to go: if the edit were the only focusable view, clearing its
        // focus would hand it straight back.
        root.addView(sink, 1, 1);
        EditText edit = new EditText(activity);
        root.addView(edit);
        KeyboardSelectLayout ksl = new KeyboardSelectLayout(activity, edit);
        KeyboardRadioView kv = new KeyboardRadioView(activity);
        ksl.addKeyboardView(kv);
        ksl.setOnKeyboardListener(new KeyboardSelectLayout.OnKeyboardListener() {
            public void onVisible(boolean visible) { events.add("visible" + visible); }
            public void onFocus(View view, boolean hasFocus) { }
        });
        root.addView(ksl);
        show(root);
        // Focus is requested before each keyboard change; hiding the keyboard later takes it away
        // again.
        edit.requestFocus();

        // the window resizes for the soft keyboard: the layout shrinks, then grows back
        root.setPadding(0, 0, 0, 400);
        idle(50);
        assertEquals(View.VISIBLE, kv.getVisibility());
        root.setPadding(0, 0, 0, 0);
        idle(50);
        assertEquals(View.GONE, kv.getVisibility());
        // Hiding also clears the edit's focus, which moves to sink.
        assertFalse(edit.hasFocus());
        assertEquals(Arrays.asList("visibletrue", "visiblefalse"), events);

        // the window's visible frame loses its lower part: SoftKeyboardStateHelper reports it
        edit.requestFocus();
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        int orig = ShadowDisplay.getDefaultDisplay().getHeight(), full = ksl.getRootView().getHeight();
        // Halving the display height shrinks the visible frame while the root view keeps its full
        // height.
        display.setHeight(full / 2);
        // dispatchOnGlobalLayout delivers the change to listeners on the root's tree observer at
        // once.
        ksl.getRootView().getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(View.VISIBLE, kv.getVisibility());
        // The keyboard height is the part of the root the frame lost: a 1000 px root gives 1000 -
        // 500 = 500, and a 999 px root gives 999 - 499 = 500.
        assertEquals(full - full / 2, ksl.mKeyHeight);
        display.setHeight(orig);
        // With the display height restored the frame is whole again, which is reported as the
        // keyboard hidden.
        ksl.getRootView().getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(View.GONE, kv.getVisibility());
        assertEquals(Arrays.asList("visibletrue", "visiblefalse", "visibletrue", "visiblefalse"), events);

        kv.setSelectList(Arrays.asList("a", "b", "c"));
        kv.setOnItemClick((index, text) -> events.add(index + text));
        // Path from kv to the RadioGroup: first child, its first child, then that view's first
        // child. The group holds one button per string.
        RadioGroup group = (RadioGroup) ((ViewGroup) ((ViewGroup) kv.getChildAt(0)).getChildAt(0)).getChildAt(0);
        assertEquals(3, group.getChildCount());
        group.getChildAt(1).performClick();
        // Clicking the second button reports index 1 and its text, recorded as "1b".
        assertEquals("1b", events.get(events.size() - 1));
    }

    @Test
    public void textGridViewSelectsOneCell() {
        TextGridView grid = new TextGridView(activity);
        grid.setTextList(Arrays.asList("x", "y", "z"));
        grid.setTextItemNormalRes(android.R.color.black);
        grid.setTextItemSelectRes(android.R.color.white);
        grid.setTextItemHeight(30);
        grid.setTextItemClickListener((text, index) -> events.add(index + text));
        show(grid);
        assertEquals(3, grid.getChildCount());
        TextView cell = grid.getChildAt(0).findViewById(R.id.txt_grid);
        assertEquals("x", cell.getText().toString());
        // The item height is taken as dp, converted with the display density and truncated to int;
        // at density 1.5 that is 45 px.
        assertEquals((int) (30 * activity.getResources().getDisplayMetrics().density), cell.getHeight());
        // Before any click, cell 0 shows the select colour, opaque white.
        assertEquals(0xFFFFFFFF, ((ColorDrawable) grid.getChildAt(0).getBackground()).getColor());

        grid.performItemClick(grid.getChildAt(2), 2, 2);
        idle(50);
        // After clicking cell 2 and a layout pass, only that cell is white and the other two are
        // opaque black.
        int[] want = {0xFF000000, 0xFF000000, 0xFFFFFFFF};
        for (int i = 0; i < 3; i++) {
            assertEquals(want[i], ((ColorDrawable) grid.getChildAt(i).getBackground()).getColor());
        }
        // The listener receives text then index; it is recorded as index then text.
        assertEquals(Arrays.asList("2z"), events);
    }

    @Test
    public void viewHolderAdapterReusesHolderThroughTag() {
        @SuppressWarnings("rawtypes")
        ViewHolderAdapter adapter = new ViewHolderAdapter() {
            public int getCount() { return 2; }
            public Object getItem(int p) { return p; }
            public long getItemId(int p) { return p; }
            public ViewHolderAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                events.add("create");
                return new ViewHolder(new TextView(activity));
            }
            public void onBindViewHolder(ViewHolderAdapter.ViewHolder holder, int p) {
                ((TextView) holder.itemView).setText("item" + p);
            }
        };
        View v = adapter.getView(0, null, null);
        // A null convertView makes the adapter create a holder. Passing that view back for
        // position 1 reuses its holder and only rebinds it, so onCreateViewHolder runs once.
        assertSame(v, adapter.getView(1, v, null));
        assertEquals("item1", ((TextView) v).getText().toString());
        assertEquals(Arrays.asList("create"), events);
    }

    @Test
    public void bubblePopupShowsAtComputedPositionAndToggles() {
        FrameLayout root = new FrameLayout(activity);
        View anchor = new View(activity);
        root.addView(anchor, new FrameLayout.LayoutParams(100, 60, Gravity.CENTER));
        show(root);
        int[] loc = new int[2];
        anchor.getLocationOnScreen(loc);
        View bubble = new View(activity);
        // The minimum size, 40 by 20, is the bubble size the expected offsets use.
        bubble.setMinimumWidth(40);
        bubble.setMinimumHeight(20);
        BubblePopupWindow pop = new BubblePopupWindow(activity);
        pop.setBubbleView(bubble);

        // Each row holds a gravity, the expected x and the expected y, with the x offset 5 and the
        // y offset 7 added. TOP centres the 40 px bubble over the 100 px anchor (50 - 20) and puts
        // it 20 px above. LEFT and RIGHT place it beside the anchor, centred on its 60 px height
        // (30 - 10). TOP|RIGHT lines its right edge up with the anchor's (100 - 40).
        int[][] cases = {
                {Gravity.TOP, loc[0] + 50 - 20 + 5, loc[1] - 20 + 7},
                {Gravity.LEFT, loc[0] - 40 + 5, loc[1] + 30 - 10 + 7},
                {Gravity.RIGHT, loc[0] + 100 + 5, loc[1] + 30 - 10 + 7},
                {Gravity.TOP | Gravity.RIGHT, loc[0] + 100 - 40 + 5, loc[1] - 20 + 7},
        };
        for (int[] c : cases) {
            pop.show(anchor, c[0], 5, 7);
            assertTrue(pop.isShowing());
            // The bubble's root view belongs to the popup window, and its layout params hold the
            // window position.
            WindowManager.LayoutParams p = (WindowManager.LayoutParams) bubble.getRootView().getLayoutParams();
            assertEquals("gravity " + c[0], c[1], p.x);
            assertEquals("gravity " + c[0], c[2], p.y);
            pop.show(anchor, c[0], 5, 7); // a second show dismisses it
            assertFalse(pop.isShowing());
        }
        pop.show(anchor, Gravity.BOTTOM, 0, 0);
        assertTrue(pop.isShowing());
        // The popup window is attached to the anchor's window token.
        assertSame(anchor.getWindowToken(), ((WindowManager.LayoutParams) bubble.getRootView().getLayoutParams()).token);
        pop.dismiss();
    }

    private static float maxShake(View v, int fromMs, int toMs) {
        // Steps the clock 20 ms at a time up to toMs and keeps the largest absolute translationY
        // seen from fromMs on. Stepping instead of jumping lets each frame's value be sampled.
        float max = 0;
        for (int t = 0; t < toMs; t += 20) {
            idle(20);
            if (t >= fromMs) max = Math.max(max, Math.abs(v.getTranslationY()));
        }
        return max;
    }

    @Test
    public void arrowShakesAgainUntilHidden() {
        ShadowChoreographer.setPaused(true); // frames only as the clock moves
        RelativeLayout rl = new RelativeLayout(activity);
        show(rl);
        ArrowShakeManager m = new ArrowShakeManager(activity, rl);
        // The manager adds the arrow as the first child of the layout it is given, invisible until
        // shown.
        View arrow = rl.getChildAt(0);
        assertEquals(View.INVISIBLE, arrow.getVisibility());
        m.showGuideArrow();
        assertEquals(View.VISIBLE, arrow.getVisibility());
        float delta = 5 * activity.getResources().getDisplayMetrics().density;
        // delta is 5 dp in pixels. More than half of it between 1100 and 1500 ms shows that the
        // shake has started a second round.
        assertTrue(maxShake(arrow, 1100, 1500) > delta / 2); // a second round
        m.setInVisible();
        assertEquals(View.INVISIBLE, arrow.getVisibility());
        // After setInVisible, no sampled frame between 1000 and 2000 ms moves the arrow.
        assertEquals(0f, maxShake(arrow, 1000, 2000), 0f);

        float density = activity.getResources().getDisplayMetrics().density;
        m.onOrientationChanges(true);
        // onOrientationChanges(true) sets the bottom margin to 200 dp and false sets it to 161 dp,
        // each truncated to int pixels.
        assertEquals((int) (200 * density), ((ViewGroup.MarginLayoutParams) arrow.getLayoutParams()).bottomMargin);
        m.onOrientationChanges(false);
        assertEquals((int) (161 * density), ((ViewGroup.MarginLayoutParams) arrow.getLayoutParams()).bottomMargin);
    }

    @Test
    public void yyToastStyles() {
        Toast t1 = YYToast.makeText(activity, "hello", Toast.LENGTH_SHORT);
        assertEquals("hello", ((TextView) t1.getView().findViewById(R.id.toast_text)).getText().toString());
        assertEquals(Toast.LENGTH_SHORT, t1.getDuration());
        Toast t2 = YYToast.makeText(activity, R.drawable.icon_loading, "img", Toast.LENGTH_LONG);
        assertNotNull(((ImageView) t2.getView().findViewById(R.id.toast_image)).getDrawable());
        assertEquals("img", ((TextView) t2.getView().findViewById(R.id.toast_text)).getText().toString());
        // An image resource of 0 leaves out the image view itself, not just its drawable.
        assertNull(YYToast.makeText(activity, 0, "plain", Toast.LENGTH_LONG).getView().findViewById(R.id.toast_image));

        final boolean[] close = {false};
        ToastClickListener l = new ToastClickListener() {
            public boolean onClick(View widget) { events.add("link"); return close[0]; }
            public void updateDrawState(TextPaint ds) { }
        };
        // Characters 6 to 14 of the message, "the room", become the clickable link.
        YYToast.showToastWithCloseBtn(activity, "go to the room", 6, 14, l);
        YYToast.showToastWithCloseBtn(activity, "again", 0, 5, l);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Showing again while a toast is up still leaves a single toast view in the content frame.
        assertEquals(1, content.getChildCount());
        TextView tv = activity.findViewById(R.id.toast_text);
        ClickableSpan link = ((Spanned) tv.getText()).getSpans(0, 14, ClickableSpan.class)[0];
        // The link span starts at character 6 of the message.
        assertEquals(6, ((Spanned) tv.getText()).getSpanStart(link));
        link.onClick(tv);
        // The listener's return value decides closing: false keeps toast_style3 in place and true
        // removes it. Both clicks reach the listener.
        assertNotNull(activity.findViewById(R.id.toast_style3));
        close[0] = true;
        link.onClick(tv);
        assertNull(activity.findViewById(R.id.toast_style3));
        assertEquals(Arrays.asList("link", "link"), events);

        YYToast.showToastWithCloseBtn(activity, "again", 0, 5, l);
        // The close button removes the toast as well.
        activity.findViewById(R.id.toast_close).performClick();
        assertNull(activity.findViewById(R.id.toast_style3));
    }
}
