package com.telbenex.wallpaper.market.view.indicator.animation;

/**
 * Holds the callback through which the indicator animations report their current values.
 */
public class AnimationController {

    public interface ValuesListener {
        void onValuesUpdated(int width, int height, int radius);
    }
}
