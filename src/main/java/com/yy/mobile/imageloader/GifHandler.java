/*
 * Pauses and resumes GIF drawables inside RecycleImageViews by tagging containers with
 * yy_gif_auto_pause_id and single views with yy_gif_set_visible. init installs a BaseFragment
 * lifecycle listener that tags a fragment's root on pause, hide or unselect and clears the tags
 * and restarts GIFs on resume, show or select, then forwards every event to the listener installed
 * before it; below Android N it also registers activity callbacks that call the Activity overloads
 * of stopGif and restartGif. RecycleImageView calls onDraw, invalidateDrawable and
 * onVisibilityChanged, which set a visible GIF invisible while an ancestor is paused and make a
 * tagged GIF visible again once no ancestor is.
 */
package com.yy.mobile.imageloader;

import android.app.Activity;
import android.app.Application;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.framework.R;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.ui.widget.BaseFragment;
import com.yy.mobile.util.activity.YYActivityManager;
import com.yy.mobile.util.log.MLog;

import java.lang.ref.WeakReference;

public class GifHandler {

    /**
     * The listener this class installs on BaseFragment; each init call creates and installs a new
     * one.
     */
    private static BaseFragment.ILifeCycleListener sFragmentListener;
    /**
     * The listener found on BaseFragment at init time, held weakly; once it has been collected,
     * events are no longer forwarded to it.
     */
    private static WeakReference<BaseFragment.ILifeCycleListener> sOldFragmentListener;
    private static IRecycler sRecycler;

    public static void init(Application application, IRecycler recycler) {
        sRecycler = recycler;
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
                    restartGif(activity);
                }

                @Override
                public void onActivityPaused(Activity activity) {

                }

                @Override
                public void onActivityStopped(Activity activity) {
                    stopGif(activity);
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {

                }
            });
        }
        // Captured before replacing it, so a second init call takes the first call's listener as
        // the old one and events pass through both.
        if (BaseFragment.getLifeCycleListener() != null) {
            sOldFragmentListener = new WeakReference<>(BaseFragment.getLifeCycleListener());
        }
        sFragmentListener = new BaseFragment.ILifeCycleListener() {
            @Override
            public void onResumed(BaseFragment fragment) {
                if (BasicConfig.getInstance().isDebuggable() && MLog.isLogLevelAboveDebug()) {
                    MLog.debug("GifHandler", "BaseFragment onResumed:" + fragment.toString());
                }
                restartGif(fragment);
                BaseFragment.ILifeCycleListener fragmentCycleListener = getOldFragmentListener();
                // The identity check keeps the listener from forwarding to itself and recursing
                // without end.
                if (fragmentCycleListener != null && fragmentCycleListener != this) {
                    fragmentCycleListener.onResumed(fragment);
                }
            }

            @Override
            public void onPaused(BaseFragment fragment) {
                if (BasicConfig.getInstance().isDebuggable() && MLog.isLogLevelAboveDebug()) {
                    MLog.debug("GifHandler", "BaseFragment onpause:" + fragment.toString());
                }
                stopGif(fragment);
                BaseFragment.ILifeCycleListener fragmentCycleListener = getOldFragmentListener();
                if (fragmentCycleListener != null && fragmentCycleListener != this) {
                    fragmentCycleListener.onPaused(fragment);
                }
            }

            // Stop, destroy, attach and detach only forward; GIF state changes only on resume,
            // pause, hidden and selection changes.
            @Override
            public void onStoped(BaseFragment fragment) {
                BaseFragment.ILifeCycleListener fragmentCycleListener = getOldFragmentListener();
                if (fragmentCycleListener != null && fragmentCycleListener != this) {
                    fragmentCycleListener.onStoped(fragment);
                }
            }

            @Override
            public void onDestroyed(BaseFragment fragment) {
                BaseFragment.ILifeCycleListener fragmentCycleListener = getOldFragmentListener();
                if (fragmentCycleListener != null && fragmentCycleListener != this) {
                    fragmentCycleListener.onDestroyed(fragment);
                }
            }

            @Override
            public void onAttached(BaseFragment fragment) {
                BaseFragment.ILifeCycleListener fragmentCycleListener = getOldFragmentListener();
                if (fragmentCycleListener != null && fragmentCycleListener != this) {
                    fragmentCycleListener.onAttached(fragment);
                }
            }

            @Override
            public void onDetached(BaseFragment fragment) {
                BaseFragment.ILifeCycleListener fragmentCycleListener = getOldFragmentListener();
                if (fragmentCycleListener != null && fragmentCycleListener != this) {
                    fragmentCycleListener.onDetached(fragment);
                }
            }

            @Override
            public void onHiddenChanged(BaseFragment fragment, boolean hidden) {
                // Hiding tags the fragment root as paused; showing restarts only if
                // restartGif(BaseFragment) finds the fragment also selected and not paused.
                if (hidden) {
                    if (BasicConfig.getInstance().isDebuggable() && MLog.isLogLevelAboveDebug()) {
                        MLog.debug("GifHandler", "BaseFragment hidden:" + fragment.toString());
                    }
                    stopGif(fragment);
                } else {
                    if (BasicConfig.getInstance().isDebuggable() && MLog.isLogLevelAboveDebug()) {
                        MLog.debug("GifHandler", "BaseFragment shown:" + fragment.toString());
                    }
                    restartGif(fragment);
                }
                BaseFragment.ILifeCycleListener fragmentCycleListener = getOldFragmentListener();
                if (fragmentCycleListener != null && fragmentCycleListener != this) {
                    fragmentCycleListener.onHiddenChanged(fragment, hidden);
                }
            }

            @Override
            public void onSelectChanged(BaseFragment fragment, boolean selected) {
                if (selected) {
                    if (BasicConfig.getInstance().isDebuggable() && MLog.isLogLevelAboveDebug()) {
                        MLog.debug("GifHandler", "BaseFragment selected:" + fragment.toString());
                    }
                    restartGif(fragment);
                } else {
                    if (BasicConfig.getInstance().isDebuggable() && MLog.isLogLevelAboveDebug()) {
                        MLog.debug("GifHandler", "BaseFragment unselected:" + fragment.toString());
                    }
                    stopGif(fragment);
                }
                BaseFragment.ILifeCycleListener fragmentCycleListener = getOldFragmentListener();
                if (fragmentCycleListener != null && fragmentCycleListener != this) {
                    fragmentCycleListener.onSelectChanged(fragment, selected);
                }
            }
        };
        BaseFragment.setLifeCycleListener(sFragmentListener);
    }

    /**
     * Returns null when no listener existed at init or the old one has been collected.
     */
    public static BaseFragment.ILifeCycleListener getOldFragmentListener() {
        if (sOldFragmentListener != null) {
            return sOldFragmentListener.get();
        }
        return null;
    }

    public static void stopGif(Activity activity) {
    }

    public static void restartGif(Activity activity) {
    }

    /**
     * Only tags the fragment root: GIFs inside are set invisible later, when their views next
     * invalidate and needPauseGif finds this tag on an ancestor.
     */
    public static void stopGif(BaseFragment fragment) {
        if (fragment == null) {
            return;
        }
        View view = fragment.getView();
        if (view instanceof ViewGroup) {
            view.setTag(R.id.yy_gif_auto_pause_id, true);
        }
    }

    public static void restartGif(BaseFragment fragment) {
        // Restarts only a fragment that is shown, selected and not paused; a resumed but
        // unselected fragment keeps its GIFs stopped, and the log line here may print null.
        if (fragment == null || fragment.isHiddened() || !fragment.isSelected() || fragment.isPaused()) {
            if (BasicConfig.getInstance().isDebuggable() && MLog.isLogLevelAboveDebug()) {
                MLog.debug("GifHandler", "restart gif return:" + fragment);
            }
            return;
        }
        if (BasicConfig.getInstance().isDebuggable() && MLog.isLogLevelAboveDebug()) {
            MLog.debug("GifHandler", "restart fragment gif:" + fragment.toString());
        }
        View view = fragment.getView();
        if (view instanceof ViewGroup) {
            restartGif((ViewGroup) view);
        }
    }

    /**
     * Makes a GIF visible again only when invalidateDrawable tagged the view as hidden and no
     * ancestor is still paused; returns true just in that case.
     */
    private static boolean restartGif(ImageView child) {
        if (child == null) {
            return false;
        }

        if (child instanceof RecycleImageView) {
            Object object = child.getTag(R.id.yy_gif_set_visible);
            boolean needCheckGifRestart = object instanceof Boolean ? (Boolean) object : false;
            if (needCheckGifRestart) {
                // Runs after restartGif(ViewGroup) has untagged the containers above, so only a
                // paused container outside that subtree, or a detached view, keeps the GIF hidden.
                if (needPauseGif((RecycleImageView) child)) {
                    return false;
                }
                Drawable drawable = ((RecycleImageView) child).getImageDrawableInner();
                if (drawable instanceof GifDrawable) {
                    // The tag is cleared before setVisible so onDraw and invalidateDrawable do not
                    // restart the same GIF again.
                    child.setTag(R.id.yy_gif_set_visible, false);
                    drawable.setVisible(true, true);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Clears the pause tag on every ViewGroup in the subtree, not only the root, so needPauseGif
     * no longer stops at any of them.
     */
    public static void restartGif(ViewGroup viewGroup) {
        if (viewGroup == null) {
            return;
        }
        // Cleared before the children are visited, because restartGif(ImageView) asks
        // needPauseGif, which reads this tag on ancestors.
        viewGroup.setTag(R.id.yy_gif_auto_pause_id, false);
        int childSize = viewGroup.getChildCount();
        View child = null;
        for (int i = 0; i < childSize; i++) {
            child = viewGroup.getChildAt(i);
            if (child == null) {
                continue;
            }
            if (child instanceof ViewGroup) {
                restartGif((ViewGroup) child);
            } else if (child instanceof ImageView) {
                restartGif((ImageView) child);
            }
        }
    }

    public static void onImageDrawableUpdated(RecycleImageView imageView, Drawable drawable) {

    }

    /**
     * On each draw below Android N, a tagged GIF that is still invisible is made visible if no
     * ancestor is paused; if it is already visible, only the tag is cleared.
     */
    public static void onDraw(RecycleImageView recycleImageView, Drawable drawable) {
        if (recycleImageView == null) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            if (drawable instanceof GifDrawable) {
                Object object = recycleImageView.getTag(R.id.yy_gif_set_visible);
                boolean needCheckGifRestart = object instanceof Boolean ? (Boolean) object : false;
                if (needCheckGifRestart) {
                    if (!((GifDrawable) drawable).isVisible()) {
                        if (!needPauseGif(recycleImageView)) {
                            recycleImageView.setTag(R.id.yy_gif_set_visible, false);
                            drawable.setVisible(true, true);
                        }
                    } else {
                        recycleImageView.setTag(R.id.yy_gif_set_visible, false);
                    }
                }
            }
        }
    }

    public static void invalidateDrawable(RecycleImageView recycleImageView, Drawable dr) {
        if (recycleImageView == null) {
            return;
        }
        // Below Android N each GIF invalidation checks the ancestors: a visible GIF under a paused
        // container is set invisible without restart and tagged, and an invisible tagged GIF is
        // shown again once the pause is lifted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            if (dr instanceof GifDrawable) {
                if (dr.isVisible()) {
                    if (needPauseGif(recycleImageView)) {
                        dr.setVisible(false, false);
                        recycleImageView.setTag(R.id.yy_gif_set_visible, true);
                    } else {
                        // The tag is cleared so onDraw and restartGif leave a GIF that is already
                        // running alone.
                        recycleImageView.setTag(R.id.yy_gif_set_visible, false);
                    }
                } else {
                    Object object = recycleImageView.getTag(R.id.yy_gif_set_visible);
                    boolean needCheckGifRestart = object instanceof Boolean ? (Boolean) object : false;
                    if (needCheckGifRestart) {
                        if (needPauseGif(recycleImageView)) {
                            return;
                        }
                        recycleImageView.setTag(R.id.yy_gif_set_visible, false);
                        // The second argument true asks the drawable to behave as if newly shown,
                        // even if it was last set visible.
                        dr.setVisible(true, true);
                    }
                }
            }
        }
    }

    /**
     * Going INVISIBLE or GONE clears the tag, so neither onDraw nor restartGif turns the GIF back
     * on until invalidateDrawable tags it again; becoming VISIBLE leaves the tag as it is.
     */
    public static void onVisibilityChanged(RecycleImageView view, int visibility) {
        if (visibility != View.VISIBLE) {
            view.setTag(R.id.yy_gif_set_visible, false);
        }

    }

    /**
     * Walks up the parents: true for a view with no parent, true at the first ViewGroup ancestor
     * whose auto-pause tag is true, false when the walk reaches a parent that is not a ViewGroup,
     * such as a window's view root.
     */
    private static boolean needPauseGif(RecycleImageView recycleImageView) {
        if (recycleImageView == null) {
            return false;
        }
        ViewParent parent = recycleImageView.getParent();
        if (parent == null) {
            return true;
        }
        do {
            // Breaking leaves parent non-null, so the method returns false.
            if (!(parent instanceof ViewGroup)) {
                break;
            }
            // A missing or non-Boolean tag counts as not paused, and the walk moves on to the next
            // parent.
            if (((ViewGroup) parent).getTag(R.id.yy_gif_auto_pause_id) instanceof Boolean) {
                if ((Boolean) ((ViewGroup) parent).getTag(R.id.yy_gif_auto_pause_id))
                    return true;
            }
            parent = parent.getParent();
        } while (parent != null);
        // 未遇到非 ViewGroup 父节点而遍历到根，视为已脱离窗口
        return parent == null;
    }

}
