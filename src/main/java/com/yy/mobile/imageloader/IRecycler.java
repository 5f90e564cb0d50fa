/*
 * Contract for releasing and restoring a RecycleImageView's image, each step returning a boolean.
 */
package com.yy.mobile.imageloader;

import com.yy.mobile.image.RecycleImageView;

/**
 * 图片控件的回收与恢复
 */
public interface IRecycler {

    boolean recycle(RecycleImageView imageView);

    boolean recovery(RecycleImageView imageView);
}
