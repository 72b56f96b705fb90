// Stand-in for MagicIndicator's net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView (library not served):
// switches between the normal and selected colours on page selection.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles;

import android.content.Context;

public class ColorTransitionPagerTitleView extends SimplePagerTitleView {
    public ColorTransitionPagerTitleView(Context context) {
        super(context);
    }
}
