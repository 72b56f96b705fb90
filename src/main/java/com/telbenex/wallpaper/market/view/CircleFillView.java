/*
 * Paints a round button face. onDraw picks a base colour from the completed, pressed and menuType
 * flags and fills a circle sized to the view width. While the fill animation runs, it draws a
 * second circle on top whose radius follows progress. showApplied drives that animation and sets
 * completed when it ends; showNormal, setMenuType and setPressState only change flags and request
 * a redraw.
 */
package com.telbenex.wallpaper.market.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * Circular button face. The base is blue, translucent blue while pressed and green once completed,
 * and menuType turns it dark grey. showApplied grows a filled circle from the centre.
 */
public class CircleFillView extends View {

    private Paint paint;
    /**
     * Fraction of the fill from 0 to 1, written by the update listener and read only while
     * animating is true.
     */
    private float progress;
    private ValueAnimator animator;

    private boolean animating = false;
    private boolean completed = false;
    private boolean menuType = false;
    private boolean pressed = false;

    public CircleFillView(Context context) {
        this(context, null);
    }

    public CircleFillView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Completed takes priority over pressed, and menuType is checked afterwards, so it
        // overrides both.
        if (completed) {
            paint.setColor(0xffa9bd59);
        } else {
            if (pressed) {
                paint.setColor(0x335d9ae2);
            } else {
                paint.setColor(0xff5d9ae2);
            }
        }
        if (menuType) {
            paint.setColor(0xff4c4c4c);
        }
        // The radius comes from the width alone, so the circle fits inside the view only when the
        // view is at least as tall as it is wide.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, getWidth() / 2f, paint);

        if (animating) {
            if (menuType) {
                paint.setColor(0xff4c4c4c);
            } else {
                paint.setColor(0xffa9bd59);
            }
            // The overlay radius scales with progress; e.g. a 100 px wide view at progress 0.5
            // gets a 25 px circle, growing toward the full 50 px.
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, (getWidth() / 2f) * progress,
                paint);
        }
    }

    public void showApplied() {
        // menuType is cleared first so the growing overlay and the finished base are green rather
        // than grey.
        menuType = false;
        animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(300);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                CircleFillView.this.invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // completed stays true until showNormal(), so the base stays green after the fill ends.
                completed = true;
                animating = false;
                CircleFillView.this.invalidate();
            }

            @Override
            public void onAnimationStart(Animator animation) {
                // The overlay is drawn only between this callback and onAnimationEnd, which clears
                // the flag again.
                animating = true;
            }
        });
        animator.start();
    }

    public void showNormal() {
        // pressed is left untouched, so a view still marked pressed redraws in the translucent
        // blue.
        completed = false;
        menuType = false;
        invalidate();
    }

    /**
     * 设置样式
     */
    public void setMenuType(boolean type) {
        menuType = type;
        invalidate();
    }

    public void setPressState(boolean state) {
        pressed = state;
        invalidate();
    }
}
