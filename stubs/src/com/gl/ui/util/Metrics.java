// Stand-in for the Metrics class of the com.gl.ui scene engine (not served): the scene's screen size, and sizes
// given for a 1080 px wide screen turned into pixels of this one.
package com.gl.ui.util;

public final class Metrics {
    public static float scale = 1f;
    public static int screenWidth;
    public static int screenHeight;

    private Metrics() {
    }

    public static void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
        scale = Math.min(width, height) / 1080f;
    }

    public static float toPixels(float size) {
        return size * scale;
    }

    public static int toPixelsInt(float size) {
        return Math.round(size * scale);
    }
}
