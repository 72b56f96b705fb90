/*
 * Two bitmap slots are kept: the thumbnail, and the source that is drawn over it. onDraw paints
 * them through one shared matrix and paint, with scale and offset worked out again on every frame
 * from the view size, scaleType and slidePosition. setSrcBitmap decides whether to start a fade,
 * and the fade animator's updates drive srcAlpha and redraws until it finishes. A touch is passed
 * to the gesture detector, which reports presses and taps to the listener.
 */
package com.telbenex.wallpaper.market.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws a wallpaper bitmap: the source bitmap when set, else the temporary (thumbnail) one.
 * WidthFirst fits the bitmap to the view's width, HeightFirst to its height; a bitmap wider than
 * the view is panned by the slide position (0 left edge, 1 right edge). A source bitmap that
 * replaces a shown thumbnail fades in. Bitmaps are only drawn, never recycled here.
 */
public class WallpaperImageView extends View {

    public enum ScaleType {
        WidthFirst,
        HeightFirst
    }

    public interface OnTapListener {
        void onTapDown(WallpaperImageView view);

        void onTap(WallpaperImageView view);
    }

    private ScaleType scaleType = ScaleType.WidthFirst;
    private Bitmap srcBitmap;
    private Bitmap tempBitmap;
    /**
     * Starts centred, so a wide bitmap shows its middle until a slide position is set.
     */
    private float slidePosition = 0.5f;
    private OnTapListener tapListener;
    private ValueAnimator fadeAnimator;
    /**
     * Opacity for the source bitmap only; it is 255 except while a fade runs.
     */
    private int srcAlpha = 255;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();
    private final GestureDetector gestureDetector;

    public WallpaperImageView(Context context) {
        this(context, null);
    }

    public WallpaperImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                if (tapListener != null) {
                    tapListener.onTapDown(WallpaperImageView.this);
                }
                // Returning true for the down is what lets the detector go on to report the tap on
                // release.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (tapListener != null) {
                    tapListener.onTap(WallpaperImageView.this);
                }
                return true;
            }
        });
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
        invalidate();
    }

    public void setOnTapListener(OnTapListener listener) {
        this.tapListener = listener;
    }

    public Bitmap getSrcBitmap() {
        return srcBitmap;
    }

    public void setSrcBitmap(Bitmap bitmap) {
        // Cancels a fade still running so its listener stops writing srcAlpha for a bitmap that is
        // being replaced.
        if (fadeAnimator != null) {
            fadeAnimator.cancel();
            fadeAnimator = null;
        }
        // A fade runs only when a source arrives while none was set and a thumbnail is showing.
        // Swapping one source for another, or setting one with no thumbnail, shows the new bitmap
        // at once.
        boolean fade = bitmap != null && srcBitmap == null && tempBitmap != null;
        srcBitmap = bitmap;
        srcAlpha = 255;
        if (fade) {
            fadeAnimator = ValueAnimator.ofInt(0, 255);
            fadeAnimator.setDuration(300);
            fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    srcAlpha = (Integer) animation.getAnimatedValue();
                    invalidate();
                }
            });
            fadeAnimator.start();
        }
        invalidate();
    }

    public Bitmap getTempBitmap() {
        return tempBitmap;
    }

    public void setTempBitmap(Bitmap bitmap) {
        tempBitmap = bitmap;
        invalidate();
    }

    /**
     * The fromUser flag is not used; the value is clamped to 0 to 1 because it scales the pan
     * offset in drawBitmap.
     */
    public void setSlidePosition(float value, boolean fromUser) {
        slidePosition = Math.max(0f, Math.min(1f, value));
        invalidate();
    }

    public boolean isAnimating() {
        return fadeAnimator != null && fadeAnimator.isRunning();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        // Consumes every event so the gesture detector sees the whole sequence.
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (fadeAnimator != null) {
            // end() jumps the fade to its final 255 so a view that is attached again is not left
            // half faded.
            fadeAnimator.end();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        boolean fading = srcBitmap != null && srcAlpha < 255;
        // During a fade the thumbnail is drawn at full opacity underneath and the source over it
        // at srcAlpha. With no source, drawBitmap gets null for the second call and returns
        // without drawing.
        if (srcBitmap == null || fading) {
            drawBitmap(canvas, tempBitmap, 255);
        }
        drawBitmap(canvas, srcBitmap, srcAlpha);
    }

    private void drawBitmap(Canvas canvas, Bitmap bitmap, int alpha) {
        int width = getWidth();
        int height = getHeight();
        // Recycled bitmaps are skipped because drawing one throws.
        if (bitmap == null || bitmap.isRecycled() || width == 0 || height == 0
                || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return;
        }
        // Example: a 1080 x 1920 view showing a 2160 x 1920 bitmap with HeightFirst gives scale 1.
        // Since 2160 is wider than 1080, dx = -1080 times the slide position: 0 shows the left
        // edge, 0.5 the middle (-540) and 1 the right edge.
        float scale = scaleType == ScaleType.HeightFirst
                ? (float) height / bitmap.getHeight()
                : (float) width / bitmap.getWidth();
        float scaledWidth = bitmap.getWidth() * scale;
        float scaledHeight = bitmap.getHeight() * scale;
        float dx = scaledWidth > width ? (width - scaledWidth) * slidePosition : (width - scaledWidth) / 2f;
        // The image is always centred vertically, so with WidthFirst a tall bitmap overflows
        // equally at the top and the bottom.
        float dy = (height - scaledHeight) / 2f;
        matrix.setScale(scale, scale);
        matrix.postTranslate(dx, dy);
        // Both draws share this paint, so alpha is set again on each call.
        paint.setAlpha(alpha);
        canvas.drawBitmap(bitmap, matrix, paint);
    }
}
