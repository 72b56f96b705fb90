package com.telbenex.wallpaper.market.view.behavior;

import android.content.Context;
import android.graphics.Rect;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.animation.FastOutLinearInInterpolator;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.telbenex.wallpaper.market.R;
import com.telbenex.wallpaper.market.view.SettingWallpaperMenu;

/**
 * Hides the apply button once the AppBarLayout it depends on is at least 70% collapsed, and shows
 * it otherwise.
 */
public class PublisherTranslateBehavior extends CoordinatorLayout.Behavior<View> {
	private Rect tempRect;
	private Context context;
	// The hide animation that is running, null when none is.
	private Animation hideAnimation;

	public PublisherTranslateBehavior(Context context, AttributeSet attrs) {
		this.context = context;
		initRect();
	}

	/**
	 * 是否依赖AppBarLayout
	 */
	@Override
	public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
		return dependency instanceof AppBarLayout;
	}

	@Override
	public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
		// The layout must contain apply_btn; it is used without a null check.
		View applyButton = parent.findViewById(R.id.apply_btn);
		int height = dependency.getHeight();
		// This is the fraction of the bar scrolled off. Height 400 and bottom 100 give 0.75, so
		// the button hides. A zero height gives NaN or negative infinity, so the button shows.
		float percent = 1 - (float) dependency.getBottom() / (float) height;

		View settingWallpaperMenu = parent.findViewById(R.id.setting_wallpaper_layout);
		if (percent >= 0.7f) {
			hideWithAnimation(applyButton);
		} else {
			showWithAnimation(applyButton);
		}

		Log.d("onDependentViewChanged", "percent=" + percent);
		// The menu is hidden on every change of the bar.
		if (settingWallpaperMenu != null && settingWallpaperMenu instanceof SettingWallpaperMenu) {
			((SettingWallpaperMenu) settingWallpaperMenu).hide(5);
		}
		// True tells CoordinatorLayout that the child changed.
		return true;
	}

	private void initRect() {
		tempRect = new Rect();
	}

	/**
	 * 显示
	 *
	 * @param view
	 */
	private void showWithAnimation(View view) {
		// Acts only when the view is not visible or is hiding, so repeated callbacks do not
		// restart the show animation.
		if (view.getVisibility() != View.VISIBLE || hideAnimation != null) {
			hideAnimation = null;
			view.clearAnimation();
			view.setVisibility(View.VISIBLE);
			Animation animation = AnimationUtils.loadAnimation(view.getContext(), R.anim.design_fab_in);
			animation.setDuration(200);
			animation.setInterpolator(new LinearOutSlowInInterpolator());
			view.startAnimation(animation);
		}

	}

	/**
	 * 隐藏
	 *
	 * @param view
	 */
	private void hideWithAnimation(final View view) {
		// The view stays VISIBLE until the animation ends, then becomes GONE. A running hide is
		// not restarted, and one that a show has replaced leaves the view as it is.
		if (view.getVisibility() == View.VISIBLE && hideAnimation == null) {
			Animation animation = AnimationUtils.loadAnimation(view.getContext(), R
					.anim.design_fab_out);
			hideAnimation = animation;
			animation.setInterpolator(new FastOutLinearInInterpolator());
			animation.setDuration(200);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					if (animation == hideAnimation) {
						hideAnimation = null;
						view.setVisibility(View.GONE);
					}
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
			view.startAnimation(animation);
		}
	}

}
