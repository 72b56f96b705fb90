/*
 * Holds one animator, built through the subclass hook at construction, with a 350 ms default
 * duration and a listener for value updates.
 */
package com.telbenex.wallpaper.market.view.indicator.animation;

import android.animation.Animator;
import android.animation.ValueAnimator;

public abstract class BaseAnimation<T extends Animator> {
    protected T animator;
    protected long duration = 350;
    protected AnimationController.ValuesListener listener;

    public BaseAnimation(AnimationController.ValuesListener listener) {
        this.listener = listener;
        // Runs in the base constructor before subclass field initialisers, so createAnimator must
        // not depend on subclass fields.
        this.animator = createAnimator();
    }

    public BaseAnimation setDuration(long duration) {
        this.duration = duration;
        if (animator instanceof ValueAnimator) {
            ((ValueAnimator) animator).setDuration(this.duration);
        }
        return this;
    }

    public abstract T createAnimator();

    public void start() {
        // A running animator is not restarted, and end acts only on one that has started.
        if (animator != null && !animator.isRunning()) {
            animator.start();
        }
    }

    public void end() {
        if (animator != null && animator.isStarted()) {
            animator.end();
        }
    }

}
