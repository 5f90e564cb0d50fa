/*
 * Wraps a target width and height that the decoders sample toward. Both factories read the display
 * metrics of the app context from BasicConfig: one uses the full screen, the other half of each
 * side, so 1080 x 1920 becomes 540 x 960.
 */
package com.yy.mobile.image;

import android.util.DisplayMetrics;

import com.yy.mobile.config.BasicConfig;

/**
 * 图片尺寸配置：解码、缓存按此尺寸进行
 */
public class ImageConfig {

    private final ImagePrecision mImagePrecision;

    public ImageConfig(int width, int height) {
        mImagePrecision = new ImagePrecision(width, height);
    }

    public ImagePrecision getImagePrecision() {
        return mImagePrecision;
    }

    /**
     * 全屏尺寸
     */
    public static ImageConfig fullImageConfig() {
        DisplayMetrics dm = BasicConfig.getInstance().getAppContext().getResources().getDisplayMetrics();
        return new ImageConfig(dm.widthPixels, dm.heightPixels);
    }

    /**
     * 默认尺寸：半屏
     */
    public static ImageConfig defaultImageConfig() {
        DisplayMetrics dm = BasicConfig.getInstance().getAppContext().getResources().getDisplayMetrics();
        // Integer division rounds odd sizes down, so 1081 / 2 gives 540.
        return new ImageConfig(dm.widthPixels / 2, dm.heightPixels / 2);
    }

    /**
     * Immutable pair of pixel sizes. ImageUtil.setSampleSize skips sampling when either size is
     * zero or negative.
     */
    public static class ImagePrecision {
        private final int mWidth;
        private final int mHeight;

        public ImagePrecision(int width, int height) {
            mWidth = width;
            mHeight = height;
        }

        public int getWidth() {
            return mWidth;
        }

        public int getHeight() {
            return mHeight;
        }
    }
}
