/*
 * Base for the Glide bitmap transformations here. Equality, the hash and the disk cache key all
 * derive from one id string, which defaults to the class name.
 */
package com.yy.mobile.imageloader.transform;

import android.support.annotation.NonNull;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * ImageLoader使用的Glide位图变换基类，缓存key由{@link #getId()}区分
 */
public abstract class YYBitmapTransformation extends BitmapTransformation {

    protected String getId() {
        return getClass().getName();
    }

    @Override
    public boolean equals(Object o) {
        // Requires the same class and the same id. Subclasses whose output depends on a setting
        // fold that setting into getId, as GlideRoundTransform does.
        return o != null && o.getClass() == getClass() && ((YYBitmapTransformation) o).getId().equals(getId());
    }

    @Override
    public int hashCode() {
        return getId().hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // CHARSET is the charset constant that Glide's Key interface provides.
        messageDigest.update(getId().getBytes(CHARSET));
    }
}
