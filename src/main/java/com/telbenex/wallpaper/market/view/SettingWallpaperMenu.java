/*
 * Shows three text rows with divider lines in a popup beside an apply button inside a
 * CoordinatorLayout. setApplyButton must be called first. show decides whether the popup sits
 * above or below the button, sets its margins and slides the rows in; hide slides them back out in
 * the same direction and sets the view GONE. animationState blocks a new show or hide while a
 * slide runs. Only the home-screen row's animation has a listener, and that listener ends the
 * running state. VisibilityListener is called on hide with the view's tag and the caller's source
 * value.
 */
package com.telbenex.wallpaper.market.view;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telbenex.wallpaper.commonutils.ScreenUtils;
import com.telbenex.wallpaper.market.R;

public class SettingWallpaperMenu extends FrameLayout  {

    private int rightMargin = 0;
    private int menuWidth = 0;
    private int menuHeight = 0;
    /**
     * Last value passed to hide, forwarded to the visibility listener.
     */
    private int source = 0;
    /**
     * A button top beyond half of this, 170 dp, places the menu above the button.
     */
    private int anchorThreshold = 0;

    private DownloadAndApplyButton applyButton;

    private RelativeLayout contentLayout;
    private TextView homeScreenText;
    private TextView lockScreenText;
    private TextView bothText;
    private View lineOne;
    private View lineTwo;

    private enum AnimationState {
        animation_stop,
        animation_running
    }
    /**
     * Running from the start of show or hide until the home-screen row's slide ends.
     */
    private AnimationState animationState = AnimationState.animation_stop;

    private enum Anchor {
        ANCHOR_UP,
        ANCHOR_DOWN
    }
    /**
     * Set during show and reused by hide, so the rows leave in the direction they came from.
     */
    private Anchor anchor = Anchor.ANCHOR_UP;

    private VisibilityListener visibilityListener;

    public interface VisibilityListener {
        void onVisibilityChanged(Object tag, int source);
    }

    public SettingWallpaperMenu(Context context) {
        super(context);
        rightMargin = ScreenUtils.dpToPx(6.0F);
        menuWidth = ScreenUtils.dpToPx(136.0F);
        menuHeight = ScreenUtils.dpToPx(127.0F);
        anchorThreshold = ScreenUtils.dpToPx(340.0F);
    }

    public SettingWallpaperMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        rightMargin = ScreenUtils.dpToPx(6.0F);
        menuWidth = ScreenUtils.dpToPx(135.0F);
        menuHeight = ScreenUtils.dpToPx(127.0F);
        anchorThreshold = ScreenUtils.dpToPx(340.0F);
    }

    @Override
    protected void onLayout (boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // hide uses lineOne, lineTwo, contentLayout and the rows without null checks, so the
        // inflated layout has to contain these ids.
        contentLayout = (RelativeLayout) findViewById(R.id.content_layout);
        homeScreenText = (TextView) findViewById(R.id.set_home_screen);
        lockScreenText = (TextView) findViewById(R.id.set_lock_screen);
        bothText = (TextView) findViewById(R.id.set_both);
        lineOne = findViewById(R.id.line_one);
        lineTwo = findViewById(R.id.line_two);
    }

    public void setApplyButton(DownloadAndApplyButton applyButton) {
        this.applyButton = applyButton;
    }

    /**
     * Example: a 340 dp threshold halves to 170 dp; a button top at 200 dp anchors the menu above
     * the button, and one at 150 dp anchors it below.
     */
    private Anchor computeAnchor() {
        int top = applyButton.getTop();
        if (anchorThreshold / 2 < top) {
            return Anchor.ANCHOR_UP;
        } else {
            return Anchor.ANCHOR_DOWN;
        }
    }

    /**
     * Casts the current layout params to CoordinatorLayout.LayoutParams, so the parent must be a
     * CoordinatorLayout. The menu is right-aligned at left = display width - (menuWidth +
     * rightMargin). The return value is always 0.
     */
    private int updatePosition(boolean showSize) {
        int margin = 0;

        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) this.getLayoutParams();
        int left = ScreenUtils.getDisplayWidth() - (menuWidth + rightMargin);
        anchor = computeAnchor();

        int top = 0;
        int right = rightMargin;
        int bottom = 0;
        int effectHeight = 0;
        // A false showSize would use about 67% of the height, e.g. 127 dp becomes about 85 dp;
        // show always passes true.
        effectHeight = showSize ? menuHeight : (int)(menuHeight * 0.66999996F);

        if(anchor == Anchor.ANCHOR_UP) {
            // The menu's bottom edge meets the button's top edge.
            top = applyButton.getTop() - effectHeight + margin;
            Log.d("updatePosition", "0.0 ~ 0.2 rect:" + left + " " + top + " WIDTH=" + (left + menuWidth) + " HEIGHT=" + (top + effectHeight));
            layoutParams.setMargins(left, top, right, bottom);
        } else {
            // The menu's top edge meets the button's bottom edge.
            top = applyButton.getBottom() - margin;
            Log.d("updatePosition", "0.2 ~ 1 rect:" + left + " " + top + " WIDTH=" + (left + menuWidth) + " HEIGHT=" + (top + effectHeight));
            layoutParams.setMargins(left, top, right, bottom);
        }
        setLayoutParams(layoutParams);
        return 0;
    }

    public boolean isShownIdle() {
        return getVisibility() == View.VISIBLE && AnimationState.animation_stop == animationState;
    }

    public void show() {
        // Nothing happens without an apply button; visibility is not checked, so show can run
        // again on a menu that is already shown.
        if (applyButton != null && AnimationState.animation_running != animationState) {
            animationState = AnimationState.animation_running;
            updatePosition(true);

            // Deltas are multiples of each row's own height. When anchored up, home, lock and both
            // start 3, 2 and 1 heights lower and rise into place. When anchored down, they start
            // 1, 2 and 3 heights higher and drop into place.
            int fromyHomeScreenViewDelta = anchor == Anchor.ANCHOR_UP ? 3 : -1;
            int toyHomeScreenViewDelta = anchor == Anchor.ANCHOR_UP ? 0 : 0;
            slideViews(homeScreenText, fromyHomeScreenViewDelta, toyHomeScreenViewDelta, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Dividers stay hidden during the slide. All three slides last 300 ms, so this
                    // row's end callback restores the dividers and ends the running state.
                    if (lineOne !=null) {
                        lineOne.setVisibility(View.INVISIBLE);
                    }
                    if (lineTwo !=null) {
                        lineTwo.setVisibility(View.INVISIBLE);
                    }
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    if (lineOne !=null) {
                        lineOne.setVisibility(View.VISIBLE);
                    }
                    if (lineTwo !=null) {
                        lineTwo.setVisibility(View.VISIBLE);
                    }
                    animationState = AnimationState.animation_stop;
                }
            });


            int fromyLockScreenViewDelta = anchor == Anchor.ANCHOR_UP ? 2 : -2;
            int toyLockScreenViewDelta = anchor == Anchor.ANCHOR_UP ? 0 : 0;
            slideViews(lockScreenText, fromyLockScreenViewDelta, toyLockScreenViewDelta, null);

            int fromyBothViewDelta = anchor == Anchor.ANCHOR_UP ? 1 : -3;
            int toyBothViewDelta = anchor == Anchor.ANCHOR_UP ? 0 : 0;
            slideViews(bothText, fromyBothViewDelta, toyBothViewDelta, null);

            // Made visible after the slides are attached, so the rows first appear at their start
            // offsets.
            setVisibility(View.VISIBLE);
        }
    }

    public void hide(int source) {
        // Ignored unless the menu is visible and no slide is running.
        if (getVisibility() == View.VISIBLE && AnimationState.animation_running != animationState) {
            this.source = source;
            if (this.visibilityListener != null) {
                // The listener is told before the slide-out starts, and receives the view's tag
                // and the given source.
                this.visibilityListener.onVisibilityChanged(getTag(), this.source);
            }
            // Hides the dividers and clears animations on the container and two of the rows before
            // the slide-out begins.
            lineOne.setVisibility(View.INVISIBLE);
            lineTwo.setVisibility(View.INVISIBLE);
            contentLayout.clearAnimation();
            lockScreenText.clearAnimation();
            bothText.clearAnimation();

            animationState = AnimationState.animation_running;

            int fromyHomeScreenViewDelta = anchor == Anchor.ANCHOR_UP ? 0 : 0;
            // The exact reverse of the offsets used in show, driven by the anchor that show
            // stored.
            int toyHomeScreenViewDelta = anchor == Anchor.ANCHOR_UP ? 3 : -1;
            slideViews(homeScreenText, fromyHomeScreenViewDelta, toyHomeScreenViewDelta, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if (lineOne !=null) {
                        lineOne.setVisibility(View.INVISIBLE);
                    }
                    if (lineTwo !=null) {
                        lineTwo.setVisibility(View.INVISIBLE);
                    }
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    // GONE and the stopped state are set only when this row's slide ends, so
                    // isShownIdle stays false until then.
                    setVisibility(View.GONE);
                    animationState = AnimationState.animation_stop;
                }
            });

            int fromyLockScreenViewDelta = anchor == Anchor.ANCHOR_UP ? 0 : 0;
            int toyLockScreenViewDelta = anchor == Anchor.ANCHOR_UP ? 2 : -2;
            slideViews(lockScreenText, fromyLockScreenViewDelta, toyLockScreenViewDelta, null);

            int fromyBothViewDelta = anchor == Anchor.ANCHOR_UP ? 0 : 0;
            int toyBothViewDelta = anchor == Anchor.ANCHOR_UP ? 1 : -3;
            slideViews(bothText, fromyBothViewDelta, toyBothViewDelta, null);
        }
    }

    public void setVisibilityChanged(VisibilityListener listener) {
        this.visibilityListener = listener;
    }

    private void slideViews(View view, int fromyDelta, int toyDelta, Animation.AnimationListener listener) {
        // X stays fixed. The Y values are fractions of the view's own height, so a delta of 3 on a
        // 40 px row means 120 px.
        Animation slideAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.RELATIVE_TO_SELF, fromyDelta, Animation.RELATIVE_TO_SELF, toyDelta);
        slideAnimation.setDuration(300);
        slideAnimation.setInterpolator(new DecelerateInterpolator());
        slideAnimation.setAnimationListener(listener);

        view.startAnimation(slideAnimation);
    }
}
