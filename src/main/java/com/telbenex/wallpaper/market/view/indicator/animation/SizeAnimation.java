/*
 * Animates an indicator's width, height and corner radius together. Width moves across the full
 * duration, while height and radius shrink to a minimum in the first half and return in the
 * second. setSizes rebuilds the animator set whenever its inputs change. Each value animator
 * writes its property into shared current fields and then reports all three to the listener.
 * setProgress drives the set by hand to a fraction of the duration instead of letting it run.
 */
package com.telbenex.wallpaper.market.view.indicator.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;

import java.util.Collection;

public class SizeAnimation extends BaseAnimation<AnimatorSet> {
    private int fromWidth;
    private int toWidth;
    private int height;
    private int radius;

    /**
     * Last reported values; each update changes one of them and sends all three, so the other two
     * repeat their previous values.
     */
    private int currentWidth;
    private int currentHeight;
    private int currentRadius;

    public SizeAnimation(AnimationController.ValuesListener listener) {
        super(listener);
    }

    @Override
    public AnimatorSet createAnimator() {
        return createAnimatorSet();
    }

    public AnimatorSet createAnimatorSet() {
        AnimatorSet set = new AnimatorSet();
        set.setInterpolator(new AccelerateDecelerateInterpolator());

        return set;
    }

    public SizeAnimation setProgress(float progress) {
        if (animator != null) {
            // Example: with duration 350 and progress 0.8 the play time is 280 ms.
            long playTime = (long) (duration * progress);
            boolean isFirst = true;

            Collection<Animator> animators = animator.getChildAnimations();
            for (Animator anim : animators) {
                ValueAnimator valueAnimator = (ValueAnimator) anim;
                long animationDuration = valueAnimator.getDuration();
                // Animators before the first one as long as the whole duration get the play time
                // unchanged; later ones get it minus their own length, so a 175 ms second-half
                // animator at 280 ms is set to 105 ms.
                long currentPlayTime = playTime - (isFirst ? 0 : animationDuration);
                // Negative times mean that animator has not begun and it is skipped; times past
                // its end clamp to its length.
                if (currentPlayTime < 0) {
                    continue;
                }
                if (currentPlayTime >= animationDuration) {
                    currentPlayTime = animationDuration;
                }
                if (valueAnimator.getValues() != null && valueAnimator.getValues().length > 0) {
                    valueAnimator.setCurrentPlayTime(currentPlayTime);
                }

                if (isFirst && animationDuration >= duration) {
                    isFirst = false;
                }
            }
        }
        return this;
    }

    @Override
    public SizeAnimation setDuration(long duration) {
        return withDuration(duration);
    }

    public SizeAnimation withDuration(long duration) {
        super.setDuration(duration);
        return this;
    }

    public SizeAnimation setSizes(int fromWidth, int toWidth, int height, int radius) {
        // Equal sizes keep the existing set and whatever progress it has.
        if (hasChanged(fromWidth, toWidth, height, radius)) {
            // A fresh set replaces the old one, because the old one already holds animators for
            // the previous sizes.
            this.animator = createAnimatorSet();
            this.fromWidth = fromWidth;
            this.toWidth = toWidth;
            this.height = height;
            this.radius = radius;

            // Example: height 30 and radius 15 give minimums of 10 and 10 (15 / 1.5); with 350 ms
            // each half lasts 175 ms.
            int maxHeight = height / 3;
            int maxRadius = (int) (radius / 1.5);
            long halfDuration = duration / 2;

            currentWidth = fromWidth;
            currentHeight = height;
            currentRadius = radius;

            // Child durations are fixed here from the current duration; a later setDuration
            // changes the field used by setProgress, but an AnimatorSet is not a ValueAnimator, so
            // these children keep their lengths.
            ValueAnimator widthAnimation = createValueAnimator(fromWidth, toWidth, duration, AnimatedProperty.Width);
            ValueAnimator heightAnimation1 = createValueAnimator(height, maxHeight, halfDuration, AnimatedProperty.Height);
            ValueAnimator heightAnimation2 = createValueAnimator(maxHeight, height, halfDuration, AnimatedProperty.Height);

            ValueAnimator radiusAnimation1 = createValueAnimator(radius, maxRadius, halfDuration, AnimatedProperty.Radius);
            ValueAnimator radiusAnimation2 = createValueAnimator(maxRadius, radius, halfDuration, AnimatedProperty.Radius);

            // Height and radius shrink alongside the width, and both grow back once the first
            // height animator ends.
            animator
                    .play(heightAnimation1)
                    .with(radiusAnimation1)
                    .with(widthAnimation)
                    .before(heightAnimation2)
                    .before(radiusAnimation2);
        }
        return this;
    }

    private ValueAnimator createValueAnimator(int from, int to, long duration, final AnimatedProperty property) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // ofInt yields Integer values, so the cast unboxes them.
                int value = (int) animation.getAnimatedValue();
                updateProperty(value, property);
            }
        });
        return animator;
    }

    private void updateProperty(int value, AnimatedProperty property) {
        switch (property) {
            case Width:
                currentWidth = value;
                break;
            case Height:
                currentHeight = value;
                break;
            case Radius:
                currentRadius = value;
                break;
        }

        if (listener != null) {
            listener.onValuesUpdated(currentWidth, currentHeight, currentRadius);
        }
    }

    private boolean hasChanged(int fromWidth, int toWidth, int height, int radius) {
        return this.fromWidth != fromWidth ||
                this.toWidth != toWidth ||
                this.height != height ||
                this.radius != radius;
    }

    public enum AnimatedProperty {
        Width,
        Height,
        Radius
    }
}
