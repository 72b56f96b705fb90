/*
 * Routes touches while the wallpaper detail's toolbar is hidden or no WallpaperDetail is set.
 * Touches inside the setting menu get only the default dispatch; otherwise, when a touch delegate
 * view is set, a down event outside the apply button hides the menu with the code of the button
 * hit, and events are also sent to the delegate view shifted below the first child. downX and
 * downY hold the origin that hasMovedBeyondSlop measures from: once a touch moves farther than the
 * slop, the normal children get a cancel and only the delegate keeps the event. Without a delegate
 * view only the default dispatch runs.
 */
package com.telbenex.wallpaper.market.view;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.telbenex.wallpaper.market.R;

public class ModifiedCoordinatorLayout extends CoordinatorLayout {
    private View touchDelegateView;
    private float downX;
    private float downY;
    /**
     * Scaled touch slop in pixels from ViewConfiguration, the distance a touch may wander before
     * it counts as a drag.
     */
    private int touchSlop;
    private WallpaperDetail wallpaperDetail;

    public ModifiedCoordinatorLayout(Context context) {
        super(context);
        initTouchSlop(context);
    }

    public ModifiedCoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTouchSlop(context);
    }

    public ModifiedCoordinatorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTouchSlop(context);
    }

    protected void initTouchSlop(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Hack
        // Forbid sliding left/right or up when the toolbar is in hidden state.
        if (wallpaperDetail == null || !wallpaperDetail.isToolbarVisible()) {

            View settingWallpaperLayout = findViewById(R.id.setting_wallpaper_layout);
            // The bounds compare this layout's event coordinates with the menu's position in its
            // parent, and edges count as inside.
            if (ev.getY() >= settingWallpaperLayout.getTop()
                    && ev.getY() <= settingWallpaperLayout.getTop() + settingWallpaperLayout.getHeight()
                    && ev.getX() >= settingWallpaperLayout.getLeft()
                    && ev.getX() <= settingWallpaperLayout.getLeft() + settingWallpaperLayout.getWidth()) {
                return super.dispatchTouchEvent(ev);
            }

            // Forward the touch to the delegate view while the toolbar is hidden.
            if (touchDelegateView != null) {
                int action = ev.getActionMasked();

                View applyBtn = findViewById(R.id.apply_btn);
                boolean isApplyBtnTouched = false;
                // Any event over the apply button, not only a down, resets the origin to its own
                // position, so hasMovedBeyondSlop sees zero distance and such an event never takes
                // the cancel path.
                if (ev.getY() >= applyBtn.getTop() && ev.getY() <= applyBtn.getTop() + applyBtn.getHeight()
                        && ev.getX() >= applyBtn.getLeft() && ev.getX() <= applyBtn.getLeft() + applyBtn.getWidth()) {
                    isApplyBtnTouched = true;
                    downX = ev.getX();
                    downY = ev.getY();
                }

                // Remember the position of a down event above the bottom of the first child.
                if (ev.getY() < getChildAt(0).getBottom()) {
                    if (action == MotionEvent.ACTION_DOWN) {
                        if (action == MotionEvent.ACTION_DOWN) {
                            downX = ev.getX();
                            downY = ev.getY();
                        }
                    }
                }

                View wallpaperApplyMenu = findViewById(R.id.setting_wallpaper_layout);
                if (wallpaperApplyMenu != null) {
                    // A down outside the apply button hides the menu, passing 1, 2, 3 or 5 from
                    // hitTestTarget for the button under the finger.
                    if (action == MotionEvent.ACTION_DOWN) {
                        if (!isApplyBtnTouched) {
                            ((SettingWallpaperMenu) wallpaperApplyMenu).hide(hitTestTarget(ev));
                        }
                    }
                }

                if (ev.getY() < getChildAt(0).getBottom()) {
                    if (action == MotionEvent.ACTION_DOWN) {
                        if (action == MotionEvent.ACTION_DOWN) {
                            downX = ev.getX();
                            downY = ev.getY();
                        }
                    }
                }

                // Example with touchSlop 16 and a down at (100, 200): a move to (110, 220) is 20
                // away vertically, so the children get ACTION_CANCEL and the delegate gets the
                // event. The copy is taken first because setAction changes the original.
                if (hasMovedBeyondSlop(ev)) {
                    MotionEvent copyEvent = MotionEvent.obtain(ev);
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(ev);
                    dispatchToTouchDelegate(copyEvent);
                    return true;
                } else {
                    // Within the slop only non-move events reach the delegate; all of them still
                    // go to the default dispatch below.
                    MotionEvent copyEvent = MotionEvent.obtain(ev);
                    if (action != MotionEvent.ACTION_MOVE) {
                        dispatchToTouchDelegate(copyEvent);
                    }
                }
            }
        }

        // Reached on every path except the beyond-slop branch.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns 1 for the home screen button, 2 for the lock screen button,
     * 3 for the both button and 5 when none of them is touched.
     */
    protected int hitTestTarget(MotionEvent ev) {
        View homeBtn = findViewById(R.id.set_home_screen);
        View lockBtn = findViewById(R.id.set_lock_screen);
        View bothBtn = findViewById(R.id.set_both);

        int targetHit = 5;
        // Checked in order, so a touch over overlapping buttons reports the home button first.
        if (isTouchInside(homeBtn, ev)) {
            targetHit = 1;
        } else if (isTouchInside(lockBtn, ev)) {
            targetHit = 2;
        } else if (isTouchInside(bothBtn, ev)) {
            targetHit = 3;
        }

        return targetHit;
    }

    private boolean isTouchInside(View view, MotionEvent ev) {
        int[] loc = new int[2];
        view.getLocationOnScreen(loc);
        int x = loc[0];
        int y = loc[1];
        // Edges count as inside. The event's screen coordinates are compared with the view's
        // position on screen.
        return !(ev.getRawX() < x)
                && !(ev.getRawX() > x + view.getWidth())
                && !(ev.getRawY() < y)
                && !(ev.getRawY() > y + view.getHeight());
    }

    /**
     * Determine if the current motion event has moved beyond the slop from the down motion event
     */
    protected boolean hasMovedBeyondSlop(MotionEvent ev) {
        return Math.abs(downX - ev.getX()) > touchSlop
                || Math.abs(downY - ev.getY()) > touchSlop;
    }

    private void dispatchToTouchDelegate(MotionEvent ev) {
        // Shifts the event from this layout's space into the delegate's, treating the bottom of
        // the first child as the delegate's top; e.g. with no scroll, delegate left 0 and a first
        // child ending at 300, a touch at y 350 arrives at y 50.
        ev.offsetLocation(getScrollX() - touchDelegateView.getLeft(), getScrollY() - getChildAt(0).getBottom());
        touchDelegateView.dispatchTouchEvent(ev);
    }

    public void setTouchDelegateView(View touchDelegateView) {
        this.touchDelegateView = touchDelegateView;
    }

    public void setWallpaperDetail(WallpaperDetail wallpaperDetail) {
        this.wallpaperDetail = wallpaperDetail;
    }
}
