/*
 * Crops or scales a bitmap, returning the input unchanged when it is null or the request cannot
 * apply.
 */
package com.yy.mobile.util;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class YYImageUtils {

    /**
     * 截取 rect 区域（超出部分按图片边界裁掉）
     */
    public static Bitmap createClipBitmap(Bitmap bitmap, Rect rect) {
        Rect r = new Rect(rect);
        // The rect is copied so the caller's rect is not clipped. For example, rect (-10,0,50,50)
        // on a 40x40 bitmap crops (0,0,40,40), and a rect fully outside returns the original.
        if (bitmap == null || !r.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
    }

    public static Bitmap resize(Bitmap bitmap, int width, int height) {
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
