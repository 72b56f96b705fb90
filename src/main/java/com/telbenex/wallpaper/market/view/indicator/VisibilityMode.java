/*
 * Three visibility settings: on, off and automatic.
 */
package com.telbenex.wallpaper.market.view.indicator;

public enum VisibilityMode {
    On,
    Off,
    Auto
}
