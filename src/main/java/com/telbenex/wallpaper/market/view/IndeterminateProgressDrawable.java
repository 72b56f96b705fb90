/*
 * Bounds changes and setColors both rebuild the arc rectangle and the gradient shader. The
 * animator only updates the rotation angle, and draw turns the canvas by that angle before
 * stroking a fixed 300 degree arc, so the gradient turns together with the arc. The animator runs
 * only between start and stop.
 */
package com.telbenex.wallpaper.market.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

/**
 * Indeterminate spinner for ProgressBar: an arc that turns once a second. Its colours run along the
 * arc from tail to head (setColors), so a transparent first colour gives a fading tail. Stroke
 * width and padding are in dp.
 */
public class IndeterminateProgressDrawable extends Drawable implements Animatable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private final float strokeWidth;
    private final float padding;
    /**
     * Arrays with two or more colours become a gradient, a single colour paints the arc flat, and
     * an empty array leaves the paint's current colour in use.
     */
    private int[] colors = new int[] { 0x00ffffff, 0xffffffff };
    /**
     * Degrees, from 0 up to 360, written by the animator.
     */
    private float rotation;
    private ValueAnimator animator;

    public IndeterminateProgressDrawable(Context context, int strokeWidthDp) {
        this(context, strokeWidthDp, 0);
    }

    public IndeterminateProgressDrawable(Context context, int strokeWidthDp, int paddingDp) {
        float density = context.getResources().getDisplayMetrics().density;
        strokeWidth = strokeWidthDp * density;
        padding = paddingDp * density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(strokeWidth);
    }

    public void setColors(int[] colors) {
        this.colors = colors;
        // Before bounds are set this builds an empty or inverted rectangle, which draw then skips.
        updateShader(getBounds());
        invalidateSelf();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        updateShader(bounds);
    }

    private void updateShader(Rect bounds) {
        // Half the stroke is inset so the round-capped stroke stays inside the bounds. Example:
        // stroke 3 dp at density 2 is 6 px, padding 0, so a 48 px square gives an arc rectangle
        // from 3 to 45.
        float inset = padding + strokeWidth / 2f;
        arcBounds.set(bounds.left + inset, bounds.top + inset, bounds.right - inset, bounds.bottom - inset);
        // With null positions the sweep spreads the colours evenly around the full circle from
        // angle 0, where the arc starts, so the first colour falls at the tail and the head, at
        // 300 degrees, is close to the last colour.
        paint.setShader(colors.length < 2 ? null
                : new SweepGradient(arcBounds.centerX(), arcBounds.centerY(), colors, null));
        if (colors.length == 1) {
            paint.setColor(colors[0]);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Bounds too small to hold the inset leave nothing to draw.
        if (arcBounds.width() <= 0 || arcBounds.height() <= 0) {
            return;
        }
        int save = canvas.save();
        canvas.rotate(rotation, arcBounds.centerX(), arcBounds.centerY());
        // The 300 degree sweep leaves a 60 degree gap between head and tail.
        canvas.drawArc(arcBounds, 0, 300, false, paint);
        canvas.restoreToCount(save);
    }

    @Override
    public void start() {
        // A second start while running keeps the running animator rather than stacking a second
        // one.
        if (isRunning()) {
            return;
        }
        // 0 to 360 degrees, linear, over 1000 ms and repeated without end: one full turn per
        // second.
        animator = ValueAnimator.ofFloat(0f, 360f);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                rotation = (Float) animation.getAnimatedValue();
                invalidateSelf();
            }
        });
        animator.start();
    }

    @Override
    public void stop() {
        // Dropping the animator makes isRunning false; the next start builds a new one that begins
        // again at 0 degrees.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    public boolean isRunning() {
        return animator != null && animator.isRunning();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Translucent because the tail colour and setAlpha can both leave pixels see-through.
        return PixelFormat.TRANSLUCENT;
    }
}
