/*
 * A horizontally scrolling strip of radio-button choices, 44dp tall, pinned to the bottom of this
 * keyboard view. The constructor builds the fixed hierarchy (scroll view, then a linear layout,
 * then a radio group). setSelectList rebuilds the buttons from a list of strings. Each button
 * click reports its list index and text to the listener held in mClickListener. The keyboard show,
 * hide and focus callbacks from the base class do nothing here.
 */
package com.yy.mobile.ui.widget.keyboard;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.yy.mobile.framework.R;
import com.yy.mobile.ui.utils.DimensUtils;

import java.lang.reflect.Field;
import java.util.List;

public class KeyboardRadioView extends BaseKeyboardView {
    private HorizontalScrollView mScrollView;

    private RadioGroup mGroup;

    public KeyboardRadioView(Context context) {
        super(context);
        init();
    }

    /**
     * The 12dp right margin on the radio group leaves a gap after the last button when the strip
     * is scrolled to its end.
     */
    private void init(){
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) DimensUtils.dip2pixel(getContext(),44));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mScrollView = new HorizontalScrollView(getContext());
        mScrollView.setBackgroundColor(getResources().getColor(R.color.color_keyboard_select));
        mScrollView.setHorizontalScrollBarEnabled(false);
        addView(mScrollView, params);

        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);

        mGroup = new RadioGroup(getContext());
        mGroup.setOrientation(LinearLayout.HORIZONTAL);
        mGroup.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params1.rightMargin = (int) DimensUtils.dip2pixel(getContext(), 12);
        layout.addView(mGroup, params1);

        mScrollView.addView(layout);

        // Replaces this view's own layout params; a parent that adds it with explicit params, as
        // KeyboardSelectLayout.addKeyboardView does, overrides them.
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(params);
    }



    /**
     * A null or empty list returns early and leaves the current buttons in place, so it cannot be
     * used to clear the strip. Otherwise all old buttons are removed and one is added per string,
     * in list order. Example: ["A","B"] gives "A" reporting index 0 and "B" reporting index 1.
     * Because the buttons share one RadioGroup, checking one unchecks the other.
     */
    public void setSelectList(List<String> list) {
        if (list == null || list.isEmpty() ){
            return;
        }
        mGroup.removeAllViews();
        int count = list.size();
        for (int i = 0; i < count; i++) {
            String text = list.get(i);
            final RadioButton rb = new RadioButton(getContext());
            // Final copy of the loop counter so each click listener reports its own position.
            final int index = i;
            rb.setBackgroundResource(R.drawable.btn_input_select_selector);
            // Removes the radio circle, so only the background selector marks the checked state.
            rb.setButtonDrawable(null);

            // older platforms keep drawing the button drawable unless the field itself is cleared
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                try {
                    // RadioButton's superclass CompoundButton declares the field. If the
                    // reflection fails, the error is only logged and the button keeps its default
                    // drawable.
                    Field mButtonDrawableField = rb.getClass().getSuperclass().getDeclaredField("mButtonDrawable");
                    mButtonDrawableField.setAccessible(true);
                    mButtonDrawableField.set(rb, null);
                } catch (Exception e) {
                    Log.e("KeyboardRadioView", "printStackTrace", e);
                }
            }

            rb.setPadding((int) DimensUtils.dip2pixel(getContext(),16),0,(int) DimensUtils.dip2pixel(getContext(),16),0);
            rb.setTextSize(14);
            rb.setGravity(Gravity.CENTER_VERTICAL);
            rb.setText(text);
            rb.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Read at click time, so a listener set after setSelectList still receives
                    // clicks; while it is null, clicks are ignored.
                    if (mClickListener != null) {
                        mClickListener.onClick(index,text);
                    }
                }
            });
            // Each button is 32dp tall inside the 44dp strip, with 12dp before it and 16dp of text
            // padding on each side.
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) DimensUtils.dip2pixel(getContext(),32));
            params.setMargins((int) DimensUtils.dip2pixel(getContext(),12),0,0,0);
            mGroup.addView(rb, params);
        }
    }

    public OnItemClickListener mClickListener;
    public void setOnItemClick(OnItemClickListener l) {
        mClickListener = l;
    }
    public interface OnItemClickListener {
        public void onClick(int index, String text);
    }


    /**
     * The keyboard lifecycle callbacks are intentionally empty for this view.
     */
    @Override
    public void onKeyboardShow() {

    }

    @Override
    public void onKeyboardHide() {

    }

    @Override
    public void onFoucsChange(View view) {

    }
}
