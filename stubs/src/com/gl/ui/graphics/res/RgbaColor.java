// Stand-in for the RgbaColor class of the com.gl.ui scene engine (not served): a colour kept as four 0..1 parts.
package com.gl.ui.graphics.res;

import android.graphics.Color;

public class RgbaColor {
    public float r;
    public float g;
    public float b;
    public float a;

    public RgbaColor(int red, int green, int blue, int alpha) {
        r = red / 255f;
        g = green / 255f;
        b = blue / 255f;
        a = alpha / 255f;
    }

    public RgbaColor(int argb) {
        this(Color.red(argb), Color.green(argb), Color.blue(argb), Color.alpha(argb));
    }

    public void set(float red, float green, float blue) {
        r = red;
        g = green;
        b = blue;
    }
}
