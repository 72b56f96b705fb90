// Stand-in for the Interpolator type of the com.gl.ui scene engine (not served): maps a tween's elapsed fraction.
package com.gl.ui.scene.tween;

public interface Interpolator {
    float getInterpolation(float fraction);
}
