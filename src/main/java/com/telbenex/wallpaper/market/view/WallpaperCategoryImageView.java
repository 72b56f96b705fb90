/*
 * Draws its own bitmap scaled to the view width and shifted vertically by a parallax fraction, on
 * top of whatever ImageView draws. updateParallax computes that fraction from the parent's top,
 * the view height and a scroll offset, then redraws. setImageBitmap stores the bitmap for onDraw
 * and starts a 500 ms fade.
 */
package com.telbenex.wallpaper.market.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

/**
 * Custom image view to handle parallax created by scroll view
 */
public class WallpaperCategoryImageView extends ImageView {

    private Matrix matrix = new Matrix();
    private Bitmap image;
    private Paint paint = new Paint();
    private float parallaxOffset;
    private int scrollOffset;
    private AlphaAnimation fadeIn;

    public WallpaperCategoryImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);

        fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setDuration(500);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (image != null) {
            drawImage(canvas);
        }
    }

    private void drawImage(Canvas canvas) {
        boolean hasImage = image != null;
        int viewWidth = getWidth();

        if (hasImage) {
            matrix.reset();
            float scaleRatio = (viewWidth * 1.0f / image.getWidth());
            matrix.postScale(scaleRatio, scaleRatio);

            // Negative when the scaled image is taller than the view; e.g. a 300x200 view with a
            // 600x800 image gives scale 0.5, height 400, and -200; an offset of 0.5 then shifts
            // the image by -100.
            float maxTranslation = getHeight() - scaleRatio * image.getHeight();
            float translation = parallaxOffset * maxTranslation;

            // Keep it from running over the top to hide the image
            if (translation > 0) {
                translation = 0;
            }

            // Keep it from running over the bottom to show empty space
            if (translation < maxTranslation) {
                translation = maxTranslation;
            }

            matrix.postTranslate(0, translation);

            canvas.drawBitmap(image, matrix, paint);
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // Kept only in this field and not passed to ImageView, so drawImage is what paints it.
        image = bm;
        setAlpha(0);

        // The random delay of 0 to 199 ms staggers the start of each image's fade.
        double startOffset = Math.random() * 200;
        fadeIn.setStartOffset((int) startOffset);

        startAnimation(fadeIn);

        invalidate();
    }

    public void updateParallax(int scrollOffset) {
        this.scrollOffset = scrollOffset;

        // The parent must be a View, and its top drives the offset.
        View parent = (View) getParent();
        int top = parent.getTop();

        int viewHeight = getHeight();

        // Example: parent top 0, height 200 and scroll 200 give (200/400)/3 + 1/3 = 0.5; ratios
        // between 0 and 1 map to values between 1/3 and 2/3.
        parallaxOffset =
            ((top + viewHeight) * 1.0f / (viewHeight + this.scrollOffset)) * (1 / 3f) + 1 / 3f;

        invalidate();
    }
}
