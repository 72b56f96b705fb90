/*
 * Wraps a single drawable and always paints that drawable, changing only its colour filter as the
 * view's state changes. A transparent ColorDrawable is registered for the pressed and focused
 * states and serves only as a marker. When StateListDrawable selects it, onStateChange applies the
 * "pressed" tint. Otherwise it applies the "normal" tint, or clears the filter.
 */
package com.telbenex.wallpaper.market.view;

import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public class TintedStateDrawable extends StateListDrawable {
    /**
     * Identity marker for the pressed or focused states; it is never drawn.
     */
    private Drawable transparentDrawable;
    private Drawable drawable;
    /**
     * Opaque mid-grey, used with MULTIPLY to darken the image when no tint arrays are given.
     */
    private int defaultTintColor = 0xff888888;
    private PorterDuff.Mode defaultTintMode = PorterDuff.Mode.MULTIPLY;

    /**
     * Index 0 is the normal tint and index 1 the pressed or focused tint. When tintColors is
     * non-null, both arrays need at least two entries. tintModes is only read when tintColors is
     * non-null.
     */
    private int[] tintColors;
    private PorterDuff.Mode[] tintModes;

    public TintedStateDrawable(Drawable drawable, int[] tintColors, PorterDuff.Mode[] tintModes) {
        this.tintColors = tintColors;
        this.tintModes  = tintModes;
        initStates(drawable);
    }

    private void initStates(Drawable drawable) {
        this.drawable = drawable;
        this.transparentDrawable = new ColorDrawable();

        // StateListDrawable uses the first matching entry, so pressed and focused must come before
        // enabled. The empty state set is the catch-all for disabled views.
        addState(new int[] { android.R.attr.state_pressed }, transparentDrawable);
        addState(new int[] { android.R.attr.state_focused }, transparentDrawable);
        addState(new int[] { android.R.attr.state_enabled }, drawable);
        addState(new int[] {}, drawable);

    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        // The wrapped drawable is null until initStates assigns it, so earlier calls only update
        // this drawable.
        if (drawable != null) {
            drawable.setBounds(left, top, right, bottom);
        }
    }

    @Override
    protected boolean onStateChange(int[] states) {
        boolean result = super.onStateChange(states);

        if (drawable != null) {
            // getCurrent is the child that super.onStateChange just selected, so the marker's
            // identity tells whether the view is pressed or focused.
            if (getCurrent() == transparentDrawable) {
                if (tintColors != null) {
                    drawable.setColorFilter(tintColors[1], tintModes[1]);
                } else {
                    drawable.setColorFilter(defaultTintColor, defaultTintMode);
                }
            } else {
                if (tintColors != null) {
                    drawable.setColorFilter(tintColors[0], tintModes[0]);
                } else {
                    drawable.clearColorFilter();
                }
            }
        }

        return result;
    }

    @Override
    public void draw(Canvas canvas) {
        // Only the wrapped drawable is painted, so state changes show up purely as tint changes.
        drawable.draw(canvas);
    }
}
