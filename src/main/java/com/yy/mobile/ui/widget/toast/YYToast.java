/*
 * Builds Android toasts from the framework's own layouts instead of the platform default: a
 * text-only style, a text-plus-image style, and an in-activity banner with a clickable link and a
 * close button. The makeText overloads resolve resource ids to text, pick a layout, fill it
 * through fulfilToastLayout and hand it to createToastWithLayout, which wraps it in a plain Toast.
 * The banner is not a Toast at all but a view added over the activity's content and taken off
 * again through removeViewFromParent. The factories return plain Toast instances, not YYToast.
 */
package com.yy.mobile.ui.widget.toast;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.yy.mobile.framework.R;

/**
 * Description: 为了改变toast的显示样式,
 * Remark: 本类使用,无须赘述.使用的方法参考原生Toast.
 */
public class YYToast extends Toast
{
           
    public YYToast(Context context)
    {
        super(context);
    }

    /**
     * Inflates with no parent, so the root's XML layout params are not applied. Text goes into the
     * TextView only when it is non-empty; with null or empty text the layout's default text stays,
     * and long-click stays enabled.
     */
    private static View fulfilToastLayout(Context context, int layoutID,
            int txtViewID, CharSequence text) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View toastLayout = inflater.inflate(layoutID, null);
        TextView tv = (TextView) toastLayout.findViewById(txtViewID);
        if (!TextUtils.isEmpty(text)) {
            tv.setText(text);
            tv.setLongClickable(false);
        }
        return toastLayout;
    }

    /**
     * Runs the text-only overload first and then sets the image, so the layout given must hold
     * both the text view id and the image view id.
     */
    private static View fulfilToastLayout(Context context, int layoutID, int imgViewID, int imgResID,
            int txtViewID, CharSequence text) {
        View toastLayout = fulfilToastLayout(context, layoutID, txtViewID, text);
        ImageView iv = (ImageView) toastLayout.findViewById(imgViewID);
        iv.setImageResource(imgResID);
        return toastLayout;
    }

    /**
     * Duration is passed through unchanged, so callers use Toast.LENGTH_SHORT or Toast.LENGTH_LONG
     * as with the platform toast.
     */
    private static Toast createToastWithLayout(Context context, View toastLayout, int duration) {
        Toast toast = new Toast(context);
        toast.setView(toastLayout);
        //居中显示
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(duration);
        return toast;
    }

	public static Toast makeText(Context context, CharSequence text,
			int duration) {
        View toastLayout = fulfilToastLayout(context, R.layout.yy_new_toast_style1, R.id.toast_text, text);
        return createToastWithLayout(context, toastLayout, duration);
	}
    
	/**
	 * getText keeps any styling in the string resource; an unknown id makes it throw
	 * Resources.NotFoundException.
	 */
	public static Toast makeText(Context context, int resId,
			int duration) {
		return makeText(context, context.getResources().getText(resId), duration);
	}
    
    /**
     * toast with an image and a text; falls back to a text-only toast if imageResId is 0
     * @param context
     * @param imageResId image resource to show
     * @param text text to be show
     * @param duration 
     */
    public static Toast makeText(Context context, int imageResId, CharSequence text,
            int duration) {
        if(imageResId != 0) {
            View toastLayout = fulfilToastLayout(context, R.layout.yy_new_toast_style2, R.id.toast_image, imageResId, R.id.toast_text, text);
            return createToastWithLayout(context, toastLayout, duration);
        }else{
            return makeText(context, text, duration);
        }
    }
    
    /**
     * Resolves the text and then goes through the image overload, so an imageResId of 0 still ends
     * in the text-only toast.
     */
    public static Toast makeText(Context context, int imageResId, int resId, int duration){
    	return makeText(context, imageResId, context.getResources().getText(resId), duration);
    }
    
    /**
     * Detaches a view only when its parent is a ViewGroup; a view with no parent, or with any
     * other kind of parent, is left where it is. Both the link tap and the close button take the
     * banner off screen this way.
     */
    public static void removeViewFromParent(View view) {
        ViewParent parent = view.getParent();
        if (parent == null || !(parent instanceof ViewGroup)) {
            return;
        }
        ViewGroup parentView = (ViewGroup) parent;
        parentView.removeView(view);
    }
    
    /**
     * 顶部存在超链接的toast,有关闭按钮
     * @param activity Toast 显示的界面
     * @param txt  显示文字
     * @param start 超链接的起始位置
     * @param end   超链接的结束位置
     * @param listener 超链接对应的事件
     */
    public static void showToastWithCloseBtn(Activity activity, String txt, int start, int end,
            ToastClickListener listener){
        // The call does nothing when there is no activity or when a view with id toast_style3 is
        // already anywhere in the activity's hierarchy.
        if(activity == null || activity.findViewById(R.id.toast_style3) != null){
            return;
        }
        final View toastLayout = LayoutInflater.from(activity).inflate(
                R.layout.yy_new_toast_style3, null);
        SpannableString msp = new SpannableString(txt); 
        // Only the characters from start up to end become clickable; a range outside txt makes
        // setSpan throw IndexOutOfBoundsException.
        msp.setSpan(new ClickableSpan() {  
               @Override
            public void onClick(View widget) {
                // The banner closes on a link tap only when the listener returns true, so a
                // listener can keep it on screen.
                if (listener != null && listener.onClick(widget)) {
                    removeViewFromParent(toastLayout);
                }
            }
            public void updateDrawState(TextPaint ds) {  
                super.updateDrawState(ds);
                if (listener != null){
                    listener.updateDrawState(ds);  
                }
            }  
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);  
        TextView tv = (TextView)toastLayout.findViewById(R.id.toast_text);
        tv.setText(msp);
        tv.setLongClickable(false);
        // LinkMovementMethod is what routes touches to the ClickableSpan; without it the link
        // would not respond. The transparent highlight hides the selection colour drawn on tap.
        tv.setHighlightColor(Color.TRANSPARENT);
        tv.setMovementMethod(LinkMovementMethod.getInstance());  
        ImageView iv = (ImageView)toastLayout.findViewById(R.id.toast_close);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeViewFromParent(toastLayout);
            }
        });
        // The banner is added over the existing content and fills the window, so unlike a toast it
        // has no duration and stays until it is closed.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
        activity.addContentView(toastLayout,lp);
        return;
    }
}
