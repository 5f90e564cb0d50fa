/*
 * Declares what an emoticon panel item supplies: an alpha value, a bitmap and a text.
 */
package com.yy.mobile.ui.widget.emoticons;

import android.graphics.Bitmap;

/**
 * 表情面板容器需要实现的接口
 * 
 */
public interface IEmoticonsDataInterface {
    int getAlphaValue();
    Bitmap getBitmap();
    String getText();
}
