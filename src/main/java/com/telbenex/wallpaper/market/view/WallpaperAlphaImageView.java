/*
 * Image view whose setImageWithFade sets a bitmap and can fade it in from transparent over 300 ms
 * after a short random delay, calling an optional listener when the fade ends. A single
 * AlphaAnimation is created per view and reused for every image.
 */
package com.telbenex.wallpaper.market.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

public class WallpaperAlphaImageView extends ImageView {

    private AlphaAnimation fadeAnimation;

    public WallpaperAlphaImageView(Context context) {
        this(context, null);
        initAnimation();
    }

    public WallpaperAlphaImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initAnimation();
    }

    public WallpaperAlphaImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAnimation();
    }

    private void initAnimation() {
        fadeAnimation = new AlphaAnimation(0f, 1f);
        fadeAnimation.setDuration(300);
    }

    /**
     * 设置渐变显示的图片
     * 
     * @param image
     * @param listener 透明动画监听，接口方法onShown将在动画结束、回调函数中执行
     */
    public void setImageWithFade(Bitmap image, boolean fade, OnImageShownListener listener) {
        // The bitmap is set before the checks, so a null image or a call without fade still
        // replaces what is shown.
        super.setImageBitmap(image);

        if (image == null || !fade) {
            return;
        }

        // The delay is 0 to 99 ms and the cast truncates it, e.g. 57.8 becomes 57, so neighbouring
        // images start their fades at different times.
        double startOffset = Math.random() * 100;
        fadeAnimation.setStartOffset((int) startOffset);
        this.startAnimation(fadeAnimation);

        // A call without a listener drops the one an earlier call set on the shared animation.
        fadeAnimation.setAnimationListener(null);
        if (listener != null) {
            fadeAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Uses the listener from the call that installed this callback.
                    if (listener != null) {
                        listener.onShown(WallpaperAlphaImageView.this);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

            });
        }
    }

    public interface OnImageShownListener {
        public void onShown(ImageView iv);
    }
}
