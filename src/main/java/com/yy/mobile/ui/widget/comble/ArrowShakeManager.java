/*
 * Adds a guide-arrow image to the given container, anchored at bottom-right, and shakes it
 * vertically in a loop while it is shown. showGuideArrow makes it visible and starts a one-second
 * shake. The end of each shake sends a message to InnerHandler, which starts the next one while
 * animationIsRun is true. setInVisible clears the flags and pending messages and hides the arrow,
 * and onOrientationChanges swaps the portrait and landscape margins.
 */
package com.yy.mobile.ui.widget.comble;

import android.animation.Animator;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.yy.mobile.framework.R;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.util.ResolutionUtils;
import com.yy.mobile.util.SafeDispatchHandler;

import java.lang.ref.WeakReference;

/**
 * 引导箭头 view
 *
 */

public class ArrowShakeManager {

	private Context mContext;
	private RecycleImageView arrowImg;
	private RelativeLayout.LayoutParams layoutParamsPortrait, layoutParamsLandscape;
	private ViewGroup mRootView;
	/**
	 * animationIsRun decides whether a finished shake schedules the next one, and animationStart
	 * keeps showGuideArrow from starting a second loop.
	 */
	public boolean animationIsRun = false;
	
	public InnerHandler handler;
	private boolean animationStart = false;
	
	public ArrowShakeManager(Context context, ViewGroup compoundView) {
		mContext = context;
		mRootView = compoundView;
		
		arrowImg = new RecycleImageView(context);
		arrowImg.setImageResource(R.drawable.arrow_fcg);
		layoutParamsPortrait = getASMPortraitLayout();
		// The layout params are RelativeLayout rules, so they only take effect if compoundView is
		// a RelativeLayout.
		mRootView.addView(arrowImg, layoutParamsPortrait);
		// Stays hidden until showGuideArrow is called.
		arrowImg.setVisibility(View.INVISIBLE);
        handler = new InnerHandler(this);
	}
	
	/**
	 * 独立设置隐藏
	 */
	public void setInVisible() {
		if (arrowImg == null)
			return;
		if (animationIsRun) {
			// The shake in progress is not cancelled. Its end no longer reschedules because
			// animationIsRun is now false.
			endAnimation();
		}
		arrowImg.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * 提供给外部调用
	 */
	public void showGuideArrow() {
		if (arrowImg == null)
			return;
		if (arrowImg.getVisibility() == View.INVISIBLE || arrowImg.getVisibility() == View.GONE)
			arrowImg.setVisibility(View.VISIBLE);
		// Later calls while the loop runs only restore visibility.
		if (!animationStart) {
			animationIsRun = true;
			animationStart = true;
			startAnimation();
		}
	}
	
	/**
	 * 横竖屏切换
	 * 
	 * @param toLandScape 是否为横屏
	 */
	public void onOrientationChanges(boolean toLandScape) {
		if (toLandScape) {
			arrowImg.setLayoutParams(getASMLandscapeLayout());
		} else {
			arrowImg.setLayoutParams(getASMPortraitLayout());
		}
	}
	
	/**
	 * Removing every pending message drops a restart that was already queued.
	 */
	private void endAnimation() {
		animationIsRun = false;
		animationStart = false;
		if(handler != null){
			handler.removeCallbacksAndMessages(null);
		}
	}
	
	/**
	 * Builds a new animator on each call. Calling this directly without the flags set runs a
	 * single shake with no repeat.
	 */
	public void startAnimation() {
		ObjectAnimator objectAnimator = shakeAnimator(arrowImg);
        objectAnimator.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {				
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				if (animationIsRun) {
					if(handler != null)
						handler.sendEmptyMessage(0);
				}
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		objectAnimator.start();
	}
	
	private ObjectAnimator shakeAnimator(View arrowImg){
        // 5 dp swing amplitude, for example 10 px at density 2.
        int delta = (int) ResolutionUtils.convertDpToPixel(5, mContext);
        // Alternates +delta and -delta over six swings and returns to 0. Over 1000 ms this gives
        // +delta at 100 ms, -delta at 260 ms, and so on.
        PropertyValuesHolder pvhTranslateY =
                PropertyValuesHolder.ofKeyframe(View.TRANSLATION_Y,
                        Keyframe.ofFloat(0f, 0),
                        Keyframe.ofFloat(.1f, delta),
                        Keyframe.ofFloat(.26f, -delta),
                        Keyframe.ofFloat(.42f, delta),
                        Keyframe.ofFloat(.58f, -delta),
                        Keyframe.ofFloat(.74f, delta),
                        Keyframe.ofFloat(.9f, -delta),
                        Keyframe.ofFloat(1f, 0));
        return ObjectAnimator.ofPropertyValuesHolder(arrowImg, pvhTranslateY).setDuration(1000);
    }
	
	/**
	 * Holds the manager weakly so a queued message does not keep it alive; if it has been
	 * collected, the loop stops.
	 */
	static class InnerHandler extends SafeDispatchHandler {

		WeakReference<ArrowShakeManager> managerRef;

		public InnerHandler(ArrowShakeManager manager) {
			managerRef = new WeakReference<ArrowShakeManager>(manager);
		}

		@Override
		public void handleMessage(Message msg) {

			if (managerRef != null) {
				ArrowShakeManager arrowManager = managerRef.get();
				if (arrowManager != null) {
					arrowManager.startAnimation();
				}
			}

		}
	}
	
	/**
	 * Built once and cached: 55 dp from the right and 161 dp from the bottom of the parent.
	 */
	private RelativeLayout.LayoutParams getASMPortraitLayout() {
		if (layoutParamsPortrait == null) {
			layoutParamsPortrait = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParamsPortrait.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			layoutParamsPortrait.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layoutParamsPortrait.rightMargin = (int) ResolutionUtils.convertDpToPixel(55, mContext);
			layoutParamsPortrait.bottomMargin = (int) ResolutionUtils.convertDpToPixel(161, mContext);
		}
		return layoutParamsPortrait;
	}
	
	/**
	 * Same as portrait but 200 dp from the bottom.
	 */
	private RelativeLayout.LayoutParams getASMLandscapeLayout() {
		if (layoutParamsLandscape == null) {
			layoutParamsLandscape = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParamsLandscape.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			layoutParamsLandscape.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layoutParamsLandscape.rightMargin = (int) ResolutionUtils.convertDpToPixel(55, mContext);
			layoutParamsLandscape.bottomMargin = (int) ResolutionUtils.convertDpToPixel(200, mContext);
		}
		return layoutParamsLandscape;
	}
	
}
