// Stand-in for the TweenSpec class of the com.gl.ui scene engine (not served): the end values of a tween (unset
// ones stay as they are), its curve, delay and end action.
package com.gl.ui.scene.tween;

public class TweenSpec {
    Float targetY;
    Float targetScaleX;
    Float targetScaleY;
    Float targetAlpha;
    Interpolator interpolator;
    int delay;
    private Runnable endAction;

    public void setTargetY(float y) {
        targetY = y;
    }

    public void setTargetScaleX(float scaleX) {
        targetScaleX = scaleX;
    }

    public void setTargetScaleY(float scaleY) {
        targetScaleY = scaleY;
    }

    public void setTargetAlpha(float alpha) {
        targetAlpha = alpha;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public void setOnEnd(Runnable endAction) {
        this.endAction = endAction;
    }

    /** Called when the tween has reached its end values. */
    public void onEnd() {
        if (endAction != null) {
            endAction.run();
        }
    }
}
