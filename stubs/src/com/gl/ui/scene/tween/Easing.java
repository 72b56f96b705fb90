// Stand-in for the Easing curves of the com.gl.ui scene engine (not served).
package com.gl.ui.scene.tween;

public final class Easing {
    public static final Interpolator EASE_OUT = new Interpolator() {
        @Override
        public float getInterpolation(float fraction) {
            return 1 - (1 - fraction) * (1 - fraction);
        }
    };

    private Easing() {
    }
}
