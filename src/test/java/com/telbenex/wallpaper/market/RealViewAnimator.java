package com.telbenex.wallpaper.market;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets ViewAnimator run its own code under Robolectric (set in robolectric.properties). The built-in shadow keeps the
 * shown child in a field of its own, so ViewSwitcher.getNextView, which reads the real one, always picked child 1:
 * WallpaperDetail's favourite switcher put its new icon on the hidden child.
 */
@Implements(ViewAnimator.class)
public class RealViewAnimator extends ShadowViewGroup {
}
