// Stand-in for MagicIndicator's net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator (library not served).
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.view.View;

public interface IPagerIndicator {
    /** The title view of the selected page, whose bounds the indicator follows. */
    void onPageSelected(int position, View titleView);
}
