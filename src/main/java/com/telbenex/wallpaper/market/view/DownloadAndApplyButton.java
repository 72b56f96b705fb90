package com.telbenex.wallpaper.market.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.telbenex.wallpaper.commonutils.DensityUtils;
import com.telbenex.wallpaper.market.R;

/**
 * Round button with statuses 0 to 4. Status 0 shows the download icon, 1 and 3 show the spinner, 2
 * shows the apply icon and 4 shows the applied icon. Statuses 1 and 3 are not clickable. Temp
 * statuses 5 and 6 form a separate icon mode set through setTempStatus.
 */
public class DownloadAndApplyButton extends FrameLayout {
	private int currentStatus = 0;
	private int tempStatus = 0;

	private CircleFillView menuButton;
	private ProgressBar progressBar;
	private ImageView actionIcon;
	private ScaleAnimation hideAnimation;
	private ScaleAnimation showAnimation;
	private boolean errorOccurred = false;

	public DownloadAndApplyButton(Context context) {
		super(context);
		initViews();
	}

	public DownloadAndApplyButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public DownloadAndApplyButton(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	public boolean onTouchEvent(MotionEvent event) {
		// The pressed look is drawn only in status 0. The event still goes to super, so click
		// handling works in every status.
		if (currentStatus == 0) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (menuButton != null) {
					menuButton.setPressState(true);
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP
					|| event.getAction() == MotionEvent.ACTION_CANCEL) {
				if (menuButton != null) {
					menuButton.setPressState(false);
				}

			}
		}

		Log.d("onTouchEvent", "event.getAction()=" + event.getAction());
		return super.onTouchEvent(event);
	}

	private void initViews() {
		// Children are added bottom to top: shadow, circle, spinner, icon. The icon must stay last
		// so it draws above the circle.
		ImageView bgView = new ImageView(getContext());
		bgView.setImageResource(R.drawable.detail_btn_bg_shadow);
		FrameLayout.LayoutParams bgLayoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		bgLayoutParams.topMargin = DensityUtils.dipToPx(5f);
		bgLayoutParams.gravity = Gravity.CENTER;
		addView(bgView, bgLayoutParams);

		menuButton = new CircleFillView(getContext());
		FrameLayout.LayoutParams menuLayoutParams = new FrameLayout.LayoutParams(
				DensityUtils.dipToPx(64f), DensityUtils.dipToPx(64f));
		menuLayoutParams.gravity = Gravity.CENTER;
		addView(menuButton, menuLayoutParams);

		progressBar = new ProgressBar(getContext());
		IndeterminateProgressDrawable progressDrawable = new IndeterminateProgressDrawable(
				getContext(), 3, 3);
		progressDrawable.setColors(new int[] { 0xeeeeee, 0xeeeeee, 0xffeeeeee, });
		progressBar.setIndeterminateDrawable(progressDrawable);

		FrameLayout.LayoutParams progressBarLayout = new FrameLayout.LayoutParams(
				DensityUtils.dipToPx(30f), DensityUtils.dipToPx(30f));
		progressBarLayout.gravity = Gravity.CENTER;
		addView(progressBar, progressBarLayout);
		progressBar.setVisibility(View.GONE);

		actionIcon = new ImageView(getContext());
		actionIcon.setImageResource(R.drawable.detail_btn_download);
		FrameLayout.LayoutParams actionIconLayout = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		actionIconLayout.gravity = Gravity.CENTER;
		addView(actionIcon, actionIconLayout);

	}

	public void setTempStatus(int status) {
		// Repeating the current temp status is ignored, so no animation restarts.
		if (tempStatus != status) {
			if (hideAnimation != null) {
				hideAnimation.cancel();
				hideAnimation = null;
			}

			if (showAnimation != null) {
				showAnimation.cancel();
				showAnimation = null;
			}

			actionIcon.clearAnimation();
			progressBar.clearAnimation();
			clearAnimations();

			tempStatus = status;

			// Clicks stay off until the icon animation ends and its listener turns them back on.
			setClickable(false);

			switch (status) {
			case 5: {
				progressBar.setVisibility(View.GONE);
				menuButton.setMenuType(true);
				animateMenuIcon(actionIcon, R.drawable.setting_wallpaper);
				break;
			}

			case 6: {
				progressBar.setVisibility(View.GONE);
				menuButton.setMenuType(false);
				// Status 4 keeps the applied icon even in mode 6.
				if (currentStatus == 4) {
					animateApplyIcon(actionIcon, R.drawable.detail_btn_apply_ok);
				} else {
					animateApplyIcon(actionIcon, R.drawable.detail_btn_apply);
					menuButton.showNormal();
				}

				break;
			}
			default:
				break;
			}
		}
	}

	public void setStatus(int status) {

		if (hideAnimation != null) {
			hideAnimation.cancel();
			hideAnimation = null;
		}

		if (showAnimation != null) {
			showAnimation.cancel();
			showAnimation = null;
		}

		actionIcon.clearAnimation();
		progressBar.clearAnimation();

		currentStatus = status;

		applyStatusUi();

	}

	public int getCurrentStatus() {
		return currentStatus;
	}

	/**
	 * Only records the status; the views are not updated.
	 */
	public void setCurrentStatus(int status) {
		currentStatus = status;
	}

	/**
	 * Both methods turn clicks off first. animateSwap turns them back on when it reaches 0, 2 or
	 * 4.
	 */
	public void nextStatus() {
		setClickable(false);
		stepStatus(false);
	}

	public void previousStatus() {
		setClickable(false);
		stepStatus(true);
	}

	// true steps one status back, false one status forward
	private void stepStatus(boolean back) {

		int status;
		if (back) {
			status = currentStatus - 1;
		} else {
			status = currentStatus + 1;
		}
		// Only results 0 to 4 animate; any other value leaves currentStatus and the views
		// unchanged. For example, currentStatus 1 with nextStatus gives 2: the spinner shrinks
		// out and the apply icon grows in.
		if (status == 1) {
			menuButton.showNormal();
			animateSwap(status, actionIcon, progressBar);

		} else if (status == 2) {
			actionIcon.setImageResource(R.drawable.detail_btn_apply);
			menuButton.showNormal();
			animateSwap(status, progressBar, actionIcon);
		} else if (status == 3) {
			menuButton.showNormal();
			animateSwap(status, actionIcon, progressBar);
		} else if (status == 4) {
			// Status 4 is clickable right away, before the swap finishes.
			setClickable(true);
			actionIcon.setImageResource(R.drawable.detail_btn_apply_ok);
			menuButton.showApplied();
			animateSwap(status, progressBar, actionIcon);
		} else if (status == 0) {
			actionIcon.setImageResource(R.drawable.detail_btn_download);
			menuButton.showNormal();
			animateSwap(status, progressBar, actionIcon);
		}
	}

	private void clearAnimations() {
		progressBar.clearAnimation();
		actionIcon.clearAnimation();
	}

	private void animateSwap(final int status, final View outgoing,
			final View incoming) {
		if (hideAnimation != null) {
			hideAnimation.cancel();
			hideAnimation = null;
		}

		if (showAnimation != null) {
			showAnimation.cancel();
			showAnimation = null;
		}

		// Set before the animations, so the end listener can tell whether a newer swap has
		// replaced this one.
		currentStatus = status;

		hideAnimation = new ScaleAnimation(1, 0, 1, 0, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		hideAnimation.setDuration(250);

		outgoing.startAnimation(hideAnimation);

		// The incoming view grows in after the 250 ms shrink ends, so a full swap takes 650 ms.
		showAnimation = new ScaleAnimation(0, 1, 0, 1, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		showAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
		showAnimation.setStartOffset(250);
		showAnimation.setDuration(400);
		incoming.startAnimation(showAnimation);
		incoming.setVisibility(View.VISIBLE);

		
		showAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// The outgoing view is hidden only once its shrink has finished.
				outgoing.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

				if (status == 2
						|| status == 0
						|| status == 4) {
					setClickable(true);
				}

				// Skipped when a later swap has changed currentStatus, so that swap's visibility
				// is not overwritten.
				if (status == currentStatus) {
					outgoing.setVisibility(View.GONE);
					incoming.setVisibility(View.VISIBLE);
				}

				hideAnimation = null;
				showAnimation = null;
			}
		});

	}

	private void animateApplyIcon(final ImageView imageView, final int rid) {
		AnimationSet animationSet = new AnimationSet(false);
		AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
		fadeOut.setDuration(100);

		RotateAnimation rotateBack = new RotateAnimation(45, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateBack.setDuration(100);
		rotateBack.setFillAfter(true);
		rotateBack.setFillEnabled(true);

		animationSet.setFillAfter(true);
		animationSet.addAnimation(fadeOut);
		animationSet.addAnimation(rotateBack);

		imageView.startAnimation(animationSet);

		animationSet.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				imageView.clearAnimation();
				// Reads currentStatus when the fade ends, not at call time, so reaching status 4
				// during the fade still shows the applied icon.
				if (currentStatus == 4) {
					imageView.setImageResource(R.drawable.detail_btn_apply_ok);
					menuButton.showApplied();
				} else {
					imageView.setImageResource(rid);
					menuButton.showNormal();
				}

				setClickable(true);
				AlphaAnimation fadeIn = new AlphaAnimation(0.2f, 1.0f);
				fadeIn.setDuration(100);
				imageView.setAnimation(fadeIn);

			}
		});

	}

	private void animateMenuIcon(final ImageView imageView, final int rid) {
		AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
		alpha.setDuration(100);

		imageView.setAnimation(alpha);
		alpha.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				imageView.setVisibility(INVISIBLE);

				imageView.setImageResource(rid);

				imageView.clearAnimation();
				setClickable(true);

				AnimationSet animationSet = new AnimationSet(false);
				AlphaAnimation fadeIn = new AlphaAnimation(0.f, 1.0f);
				fadeIn.setDuration(100);

				// With fill-after the new icon stays rotated 45 degrees. animateApplyIcon rotates
				// from 45 back to 0 to undo it.
				RotateAnimation rotate = new RotateAnimation(0, 45,
						RotateAnimation.RELATIVE_TO_SELF, 0.5f,
						RotateAnimation.RELATIVE_TO_SELF, 0.5f);
				rotate.setDuration(100);
				rotate.setFillAfter(true);
				rotate.setFillEnabled(true);

				animationSet.setFillAfter(true);
				animationSet.addAnimation(fadeIn);
				animationSet.addAnimation(rotate);
				imageView.startAnimation(animationSet);
				imageView.setVisibility(VISIBLE);
			}
		});
	}

	private void applyStatusUi() {

		clearAnimations();
		// Any other value only clears the animations.
		switch (currentStatus) {
		case 0:
			setClickable(true);
			menuButton.showNormal();
			progressBar.setVisibility(View.GONE);
			actionIcon.setImageResource(R.drawable.detail_btn_download);
			actionIcon.setVisibility(View.VISIBLE);
			break;

		case 1:
			setClickable(false);
			menuButton.showNormal();
			progressBar.setVisibility(View.VISIBLE);
			actionIcon.setVisibility(View.GONE);
			break;
		case 2:
			setClickable(true);
			progressBar.setVisibility(View.GONE);
			menuButton.showNormal();
			actionIcon.setImageResource(R.drawable.detail_btn_apply);
			actionIcon.setVisibility(View.VISIBLE);
			break;
		case 3:
			setClickable(false);
			progressBar.setVisibility(View.VISIBLE);
			menuButton.showNormal();
			actionIcon.setVisibility(View.GONE);
			break;
		case 4:
			setClickable(true);
			progressBar.setVisibility(View.GONE);
			actionIcon.setVisibility(View.VISIBLE);
			menuButton.showApplied();
			actionIcon.setImageResource(R.drawable.detail_btn_apply_ok);
			break;

		default:
			break;
		}
	}

	public void setClickable(boolean clickable) {
		super.setClickable(clickable);
	}

	public boolean isClickable() {

		return super.isClickable();
	}

	public void setErrorOccur(boolean errorOccurred) {
		this.errorOccurred = errorOccurred;
	}

	@Override
	protected void onDetachedFromWindow() {

		super.onDetachedFromWindow();
		// Running icon animations are stopped and their references dropped when the view leaves
		// the window.
		if (hideAnimation != null) {
			hideAnimation.cancel();
			hideAnimation = null;
		}
		if (showAnimation != null) {
			showAnimation.cancel();
			showAnimation = null;
		}
		if (actionIcon != null) {
			actionIcon.clearAnimation();
		}

		if (progressBar != null) {
			progressBar.clearAnimation();
		}

	}

}
