/*
 * ImageView base that adds a direct accessor for the held drawable and a flag saying whether
 * automatic drawable recycling is off; that flag is always true here.
 */
package com.yy.mobile.memoryrecycle.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 图片控件基类
 */
public class YYImageView extends ImageView {

    public YYImageView(Context context) {
        super(context);
    }

    public YYImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YYImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 控件当前持有的图片
     */
    public Drawable getImageDrawableInner() {
        // Calls the ImageView getter directly, so any subclass override of getDrawable is
        // bypassed.
        return super.getDrawable();
    }

    /**
     * 是否关闭了图片的自动回收；基类不做自动回收，子类自己回收时返回false
     */
    public boolean closeAutoRecycleDrawables() {
        return true;
    }
}
