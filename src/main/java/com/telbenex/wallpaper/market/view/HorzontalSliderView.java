/*
 * Touch positions become a 0 to 1 value, and the drawn thumb position comes back from that value,
 * both measured inside the same thumbRadius inset at each end, so the thumb centre follows the
 * finger until it is clamped at either end.
 */
package com.telbenex.wallpaper.market.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.telbenex.wallpaper.commonutils.DensityUtils;

/**
 * Horizontal slider: a track with a round thumb. Dragging or tapping moves the thumb and reports
 * the value from 0 (left) to 1 (right) to the listener. It starts in the middle.
 */
public class HorzontalSliderView extends View {

    public interface OnSliderChangeListener {
        void onSliderChanged(float value, boolean fromUser);
    }

    private OnSliderChangeListener listener;
    /**
     * Touch is the only thing that changes it here; onDraw reads it on every frame.
     */
    private float value = 0.5f;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Insets the track at both ends so the whole thumb circle stays inside the view at 0 and at 1.
     */
    private final int thumbRadius;

    public HorzontalSliderView(Context context) {
        this(context, null);
    }

    public HorzontalSliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbRadius = DensityUtils.dipToPx(10f);
        trackPaint.setColor(0x66ffffff);
        trackPaint.setStrokeWidth(DensityUtils.dipToPx(2f));
        thumbPaint.setColor(0xffffffff);
    }

    public void setSliderChangeListener(OnSliderChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE
                || action == MotionEvent.ACTION_UP) {
            // Stops parents such as scrolling containers from taking over the drag once it has
            // started on the slider.
            if (action == MotionEvent.ACTION_DOWN && getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            float trackWidth = getWidth() - 2 * thumbRadius;
            // A view no wider than the thumb's diameter has no track: the value stays as it was
            // and the listener hears nothing.
            if (trackWidth > 0) {
                // Example: width 220 px and radius 10 px give a 200 px track; a touch at x = 60
                // gives (60 - 10) / 200 = 0.25, and a touch at x = 5 gives a negative value that
                // clamps to 0.
                value = Math.max(0f, Math.min(1f, (event.getX() - thumbRadius) / trackWidth));
                invalidate();
                if (listener != null) {
                    // Fires on down, on every move and on up, even when the value has not changed,
                    // and always with fromUser true.
                    listener.onSliderChanged(value, true);
                }
            }
        }
        // Claims every event, so the view keeps receiving the moves and the up that follow a down.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getHeight() / 2f;
        canvas.drawLine(thumbRadius, cy, getWidth() - thumbRadius, cy, trackPaint);
        // The same inset mapping as onTouchEvent, used in reverse, so the drawn thumb sits where
        // the touch put it.
        float cx = thumbRadius + (getWidth() - 2 * thumbRadius) * value;
        canvas.drawCircle(cx, cy, thumbRadius, thumbPaint);
    }
}
