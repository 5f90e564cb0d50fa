/*
 * Decodes images from resources, byte arrays or files at a power-of-two sample size chosen from an
 * ImageConfig. Resource images go through ImageLoader's memory cache, keyed by the resource id as
 * text. Each decoder calls BitmapFactory twice. The first call uses inJustDecodeBounds to read
 * only the source size; setSampleSize then picks the factor and turns bounds-only mode off for the
 * real decode. The load helpers set the result as an image or a background, and prefer an image
 * cached under a url key before falling back to the resource.
 */
package com.yy.mobile.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.image.ImageConfig;
import com.yy.mobile.image.RecycleImageView;

/**
 * 按ImageConfig尺寸采样解码图片，并经ImageLoader的内存缓存复用
 */
public class ImageUtil {

    /**
     * The allocated byte count can exceed the pixels in use when a bitmap has been reused; null
     * counts as 0.
     */
    public static int getBitmapSize(Bitmap bitmap) {
        if (bitmap == null) {
            return 0;
        }
        return bitmap.getAllocationByteCount();
    }

    /**
     * 资源图按尺寸解码，先取内存缓存，解码后放入缓存
     */
    public static BitmapDrawable getBitmapDrawableFromResource(int resId, ImageConfig config) {
        // The key is the id as text, so 2131230720 becomes "2131230720"; the config is passed to
        // ImageLoader alongside it.
        String key = String.valueOf(resId);
        BitmapDrawable drawable = ImageLoader.getBitmapFromCache(key, config);
        if (drawable != null) {
            return drawable;
        }
        Context context = BasicConfig.getInstance().getAppContext();
        Bitmap bitmap = decodeSampledBitmapFromResourceId(context, resId, config);
        // Decoding failed, so nothing is cached and callers such as loadImageResource set a null
        // drawable.
        if (bitmap == null) {
            return null;
        }
        drawable = new BitmapDrawable(context.getResources(), bitmap);
        ImageLoader.addBitmapToCache(key, drawable, config);
        return drawable;
    }

    public static void loadImageResource(int resId, RecycleImageView imageView, ImageConfig config) {
        imageView.setImageDrawable(getBitmapDrawableFromResource(resId, config));
    }

    /**
     * 有url的缓存图时显示缓存图，否则显示资源图
     */
    public static void loadImageResource(String iuri, RecycleImageView imageView, ImageConfig config, int resId) {
        imageView.setImageDrawable(getCachedOrResource(iuri, config, resId));
    }

    public static void loadImageBackgroundResource(int resId, View view, ImageConfig config) {
        view.setBackgroundDrawable(getBitmapDrawableFromResource(resId, config));
    }

    public static void loadImageBackgroundResource(String iuri, View view, ImageConfig config, int resId) {
        view.setBackgroundDrawable(getCachedOrResource(iuri, config, resId));
    }

    public static void loadImageBackgroundResource(String iuri, RecycleImageView imageView, ImageConfig config, int resId) {
        // The cast picks the View overload, so this sets the image view's background, not its
        // image.
        loadImageBackgroundResource(iuri, (View) imageView, config, resId);
    }

    private static Drawable getCachedOrResource(String iuri, ImageConfig config, int resId) {
        BitmapDrawable drawable = ImageLoader.getBitmapFromCache(iuri, config);
        // A url miss falls back to the resource path, which checks the cache again under the id
        // key.
        return drawable != null ? drawable : getBitmapDrawableFromResource(resId, config);
    }

    public static Bitmap decodeSampledBitmapFromByteArray(byte[] data, ImageConfig config) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The bounds-only pass returns no bitmap but fills outWidth and outHeight for
        // setSampleSize.
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        setSampleSize(options, config);
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    public static Bitmap decodeSampledBitmapFromResourceId(Context context, int resId, ImageConfig config) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resId, options);
        setSampleSize(options, config);
        return BitmapFactory.decodeResource(context.getResources(), resId, options);
    }

    public static Bitmap decodeSampledBitmapFile(String path, ImageConfig config) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        setSampleSize(options, config);
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 取最大的2的幂采样率，使解码后的宽高都不小于配置尺寸
     */
    private static void setSampleSize(BitmapFactory.Options options, ImageConfig config) {
        int reqWidth = config.getImagePrecision().getWidth();
        int reqHeight = config.getImagePrecision().getHeight();
        int sampleSize = 1;
        // A zero or negative side in the config means decoding at full size, with a factor of 1.
        if (reqWidth > 0 && reqHeight > 0) {
            // The factor doubles only while both halved sides stay at or above the target. For a
            // 4000 x 3000 source and a 1000 x 800 target, 2000 x 1500 fits, so the factor becomes
            // 2. At 1000 x 750 the height falls below 800, so the factor stays at 2.
            while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
                sampleSize *= 2;
            }
        }
        options.inSampleSize = sampleSize;
        // Turning bounds-only off lets the second decode return pixels.
        options.inJustDecodeBounds = false;
    }
}
