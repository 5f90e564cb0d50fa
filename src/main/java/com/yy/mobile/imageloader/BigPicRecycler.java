/*
 * Frees large bitmaps held by RecycleImageViews of an activity that stays stopped for five seconds
 * and restores them when it resumes. init registers activity callbacks, only below Android N, that
 * queue a delayed task per stopped activity in sRunnables and cancel it on resume or destroy.
 * Recycling walks the decor view tree, passes each large non-GIF image to the IRecycler and tags
 * the view and the decor view with yy_bigpic_recycled; recovery walks the tree again and asks the
 * IRecycler to restore tagged views that have no drawable.
 */
package com.yy.mobile.imageloader;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.framework.R;
import com.yy.mobile.image.ImageConfig;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.util.activity.YYActivityManager;
import com.yy.mobile.util.log.MLog;
import com.yy.mobile.util.taskexecutor.YYTaskExecutor;

import java.util.ArrayList;

public class BigPicRecycler {

    private static volatile boolean sBigImageAutoRecycle = true;
    /**
     * Multiplies the threshold computed in recycleBigPicIfNeed(ImageView); updateParams can change
     * it and the auto-recycle switch at any time.
     */
    private static volatile int sBigRecycleSizeMultiplier = 5;
    /**
     * Set by init; while it is null nothing is recycled or recovered, though the decor view tag is
     * still written.
     */
    private static IRecycler sRecycler;
    /**
     * Each stop adds one entry whose arg is the stopped activity; a second stop before the first
     * task runs adds another, and resume or destroy removes only the first match.
     */
    public static final ArrayList<YYTaskExecutor.RunnableEx> sRunnables = new ArrayList<YYTaskExecutor.RunnableEx>(12);

    public static void init(Application application, IRecycler recycler) {
        sRecycler = recycler;
        // The callbacks are registered only below Android N; the recycler is stored either way.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            YYActivityManager.INSTANCE.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity activity) {

                }

                @Override
                public void onActivityResumed(Activity activity) {
                    // Cancels the pending recycle before it fires; the break right after remove
                    // keeps the for-each from continuing over the modified list.
                    for (YYTaskExecutor.RunnableEx runnableEx : sRunnables) {
                        if (runnableEx.getArg() == activity) {
                            YYTaskExecutor.removeRunnableFromMainThread(runnableEx);
                            sRunnables.remove(runnableEx);
                            break;
                        }
                    }
                    // Runs even when no task was pending, because a task that already fired has
                    // left the decor view tagged as recycled.
                    recoveryBigPicIfNeed(activity);
                }

                @Override
                public void onActivityPaused(Activity activity) {

                }

                @Override
                public void onActivityStopped(Activity activity) {
                    // The activity is stored as the task's arg so the resume and destroy callbacks
                    // can find the task by identity and cancel it.
                    final YYTaskExecutor.RunnableEx runnableEx = new YYTaskExecutor.RunnableEx() {
                        @Override
                        public void run() {
                            if (getArg() instanceof Activity) {
                                recycleBigPicIfNeed((Activity) getArg());
                            }
                            // The task removes itself after running so sRunnables no longer holds
                            // the activity.
                            sRunnables.remove(this);
                        }
                    };
                    runnableEx.setArg(activity);
                    sRunnables.add(runnableEx);
                    // 5 * 1000 = 5000 ms, so an activity resumed within five seconds of stopping
                    // never has its images recycled.
                    YYTaskExecutor.postToMainThread(runnableEx, 5 * 1000);
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    // Destroy only cancels the pending task; neither recycling nor recovery runs
                    // for a destroyed activity.
                    for (YYTaskExecutor.RunnableEx runnableEx : sRunnables) {
                        if (runnableEx.getArg() == activity) {
                            YYTaskExecutor.removeRunnableFromMainThread(runnableEx);
                            sRunnables.remove(runnableEx);
                            break;
                        }
                    }
                }
            });
        }
    }

    public static void updateParams(boolean bigImageAutoRecycle, int recycleSizeMultiplier) {
        sBigImageAutoRecycle = bigImageAutoRecycle;
        sBigRecycleSizeMultiplier = recycleSizeMultiplier;
    }

    public static void recycleBigPicIfNeed(Activity activity) {
        if (!sBigImageAutoRecycle || activity == null) {
            return;
        }
        if (BasicConfig.getInstance().isDebuggable() && ImageLoader.sDebugSwitch && MLog.isLogLevelAboveDebug()) {
            MLog.debug("BigPicRecycler", "recycleBigPic activity:" + activity.toString());
        }
        View rootView = activity.getWindow().getDecorView();
        if (rootView instanceof ViewGroup) {
            recycleBigPicIfNeed((ViewGroup) rootView);
            // The decor view is tagged even when no image met the threshold;
            // recoveryBigPicIfNeed(Activity) reads this tag.
            rootView.setTag(R.id.yy_bigpic_recycled, true);
        }
    }

    public static void recoveryBigPicIfNeed(Activity activity) {
        if (activity == null) {
            return;
        }
        View rootView = activity.getWindow().getDecorView();
        if (rootView instanceof ViewGroup) {
            boolean needRecovery = rootView.getTag(R.id.yy_bigpic_recycled) instanceof Boolean ? (Boolean) rootView.getTag(R.id.yy_bigpic_recycled) : false;
            // Returns only when the decor view was not marked recycled and auto-recycle is off, so
            // images recycled before the switch was turned off still come back.
            if (!needRecovery && !sBigImageAutoRecycle) {
                return;
            }
            if (BasicConfig.getInstance().isDebuggable() && ImageLoader.sDebugSwitch && MLog.isLogLevelAboveDebug()) {
                MLog.debug("BigPicRecycler", "recovery:" + activity.toString());
            }
            recoveryBigPicIfNeed((ViewGroup) rootView);
            rootView.setTag(R.id.yy_bigpic_recycled, false);
        }
    }

    private static void recycleBigPicIfNeed(ViewGroup viewGroup) {
        int childSize = viewGroup.getChildCount();
        View child = null;
        // Depth-first walk: a ViewGroup is recursed into and never checked as an image itself;
        // only ImageView leaves are examined.
        for (int i = 0; i < childSize; i++) {
            child = viewGroup.getChildAt(i);
            if (child == null) {
                continue;
            }
            if (child instanceof ViewGroup) {
                recycleBigPicIfNeed((ViewGroup) child);
            } else if (child instanceof ImageView) {
                recycleBigPicIfNeed((ImageView) child);
            }
        }
    }

    private static void recycleBigPicIfNeed(ImageView child) {
        if (child == null || !(child instanceof RecycleImageView)) {
            return;
        }
        RecycleImageView imageView = (RecycleImageView) child;
        Drawable drawable = imageView.getImageDrawableInner();
        // Views with no drawable, or showing a GIF, are left alone.
        if (drawable == null || drawable instanceof GifDrawable) {
            return;
        }
        Bitmap bitmap = ImageLoader.getBitmapFromCustomDrawable(drawable);
        // The base is 10% of the full image precision area, floored at 77760, which is 10% of 1080
        // * 720 = 777600; a 720x480 precision gives 345600 < 777600, so size becomes 77760, while
        // 1920x1080 gives 2073600 and size becomes 207360.
        float size = ImageConfig.fullImageConfig().getImagePrecision().getHeight() * ImageConfig.fullImageConfig().getImagePrecision().getWidth();
        // 阈值下限按 1080 * 720 像素计算
        if (size < 777600f) {
            size = 77760f;
        } else {
            size *= 0.1f;
        }

        // With 1920x1080 and the default multiplier 5 the bitmap must reach 207360 * 5 = 1036800
        // as measured by ImageUtil.getBitmapSize.
        if (ImageUtil.getBitmapSize(bitmap) >= size * sBigRecycleSizeMultiplier) {
            // The view is tagged only when the recycler reports success, so recovery later touches
            // only views it actually released.
            if (sRecycler != null && sRecycler.recycle(imageView)) {
                imageView.setTag(R.id.yy_bigpic_recycled, true);
                MLog.info("BigPicRecycler", "recycle imageView:" + imageView.toString());
            }
        }
    }

    private static void recoveryBigPicIfNeed(ViewGroup viewGroup) {
        int childSize = viewGroup.getChildCount();
        View child = null;
        for (int i = 0; i < childSize; i++) {
            child = viewGroup.getChildAt(i);
            if (child == null) {
                continue;
            }
            if (child instanceof ViewGroup) {
                recoveryBigPicIfNeed((ViewGroup) child);
            } else if (child instanceof ImageView) {
                recoveryBigPicIfNeed((ImageView) child);
            }
        }
    }

    private static void recoveryBigPicIfNeed(ImageView child) {
        if (child == null || !(child instanceof RecycleImageView)) {
            return;
        }
        RecycleImageView imageView = (RecycleImageView) child;
        Drawable drawable = imageView.getImageDrawableInner();
        // A view that has a drawable again is skipped and its recycled tag is left unchanged.
        if (drawable != null) {
            return;
        }
        Object object = imageView.getTag(R.id.yy_bigpic_recycled);
        boolean needRecovery = object instanceof Boolean ? (Boolean) object : false;
        if (needRecovery) {
            // The tag is cleared only when a recycler exists; with sRecycler null it stays true.
            if (sRecycler != null) {
                sRecycler.recovery(imageView);
                child.setTag(R.id.yy_bigpic_recycled, false);
                MLog.info("BigPicRecycler", "recovery imageView:" + imageView.toString());
            }
        }
    }

}
