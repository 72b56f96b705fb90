/*
 * Turns the pull-to-refresh header image to show progress. While the user pulls, onPullImpl maps
 * the pull scale to an angle and applies it through a matrix that pivots on the drawable's center,
 * which onLoadingDrawableSet computes. While refreshing, a repeating view animation spins the
 * image. resetImpl stops that animation and sets the matrix back to identity.
 */
package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.R;

/**
 * Rotate loading view
 *
 */
public class RotateLoadingLayout extends LoadingLayout {

    /**
     * Rotate pull drawable while pulling or not.
     */
    private final boolean rotateDrawableWhilePulling;
    /**
     * Matrix used to rotate the drawable while pulling.
     */
    private final Matrix headerImageMatrix;
    private float rotationPivotX;
    private float rotationPivotY;
    /**
     * Animation for loading state.
     */
    private final Animation rotateAnimation;

    public RotateLoadingLayout(Context context, PullToRefreshBase.Mode mode,
                               PullToRefreshBase.Orientation scrollDirection,
                               TypedArray attrs) {
        super(context, mode, scrollDirection, attrs);

        rotateDrawableWhilePulling = attrs.getBoolean(
                R.styleable.PullToRefresh_ptrRotateDrawableWhilePulling, true);

        // The image matrix only takes effect under the MATRIX scale type, so the rotation in
        // onPullImpl depends on this setting.
        mHeaderImage.setScaleType(ImageView.ScaleType.MATRIX);

        headerImageMatrix = new Matrix();
        mHeaderImage.setImageMatrix(headerImageMatrix);


        final float centerX = 0.5f;
        final float centerY = 0.5f;

        // The pivot is half the view's own width and height, i.e. its center. One cycle is two
        // full turns (720°) in 1200 ms. It repeats from 0 until clearAnimation in resetImpl stops
        // it.
        rotateAnimation = new RotateAnimation(0, 720, Animation.RELATIVE_TO_SELF, centerX, Animation.RELATIVE_TO_SELF, centerY);
        rotateAnimation.setInterpolator(ANIMATION_INTERPOLATOR);
        rotateAnimation.setDuration(1200);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setRepeatMode(Animation.RESTART);
    }

    /**
     * These states leave the image alone; its angle comes only from onPullImpl.
     */
    @Override
    protected void pullToRefreshImpl() {
    }

    @Override
    protected void releaseToRefreshImpl() {
    }

    @Override
    public void onLoadingDrawableSet(Drawable imageDrawable) {
        if (null != imageDrawable) {
            // The pivot is half the intrinsic size, rounded; e.g. a 45 px wide drawable gives
            // 22.5, rounded to 23. With a null drawable the old pivots are kept, starting at 0,
            // the image's top-left corner.
            rotationPivotX = Math.round(imageDrawable.getIntrinsicWidth() / 2.0f);
            rotationPivotY = Math.round(imageDrawable.getIntrinsicHeight() / 2.0f);
        }
    }

    @Override
    protected int getDefaultDrawableResId() {
        return R.drawable.default_ptr_rotate;
    }

    @Override
    protected void onPullImpl(float scaleOfLayout) {
        float angle;
        // With rotateDrawableWhilePulling set, the angle grows linearly, so a scale of 1.0 gives
        // 90°. Otherwise the angle is clamped to 0..180: it stays 0 up to a scale of 0.5, a scale
        // of 0.75 gives 90, and 1.0 gives 180.
        if (rotateDrawableWhilePulling) {
            angle = scaleOfLayout * 90f;
        } else {
            angle = Math.max(0f, Math.min(180f, scaleOfLayout * 360f - 180f));
        }

        // setRotate replaces the whole transform rather than adding to it, so each pull event sets
        // an absolute angle instead of accumulating one.
        headerImageMatrix.setRotate(angle, rotationPivotX, rotationPivotY);
        mHeaderImage.setImageMatrix(headerImageMatrix);
    }

    @Override
    protected void refreshingImpl() {
        // The view animation runs on top of the matrix, which keeps whatever angle the last pull
        // left.
        mHeaderImage.startAnimation(rotateAnimation);
    }

    @Override
    protected void resetImpl() {
        // Both steps are needed: clearing stops the spin, and resetting the matrix removes the
        // angle left by pulling.
        mHeaderImage.clearAnimation();
        resetImageRotation();
    }

    // Resets the drawable rotation
    private void resetImageRotation() {
        if (headerImageMatrix != null) {
            headerImageMatrix.reset();
            mHeaderImage.setImageMatrix(headerImageMatrix);
        }
    }
}
