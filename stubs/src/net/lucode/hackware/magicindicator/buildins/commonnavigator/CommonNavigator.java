// Stand-in for MagicIndicator's net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator (library not served):
// a row of the adapter's title views with the adapter's indicator drawn over it, following the selected page.
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

public class CommonNavigator extends FrameLayout {
    private CommonNavigatorAdapter adapter;
    private LinearLayout titleContainer;
    private IPagerIndicator indicator;
    private boolean adjustMode;
    private boolean reselectWhenLayout = true;
    private int currentIndex;

    public CommonNavigator(Context context) {
        super(context);
    }

    /**
     * Only stored here: the titles are built in onAttachToMagicIndicator, so an adapter set after
     * attaching shows nothing new, while the library rebuilds the titles when the adapter changes.
     */
    public void setAdapter(CommonNavigatorAdapter adapter) {
        this.adapter = adapter;
    }

    public void setAdjustMode(boolean adjustMode) {
        this.adjustMode = adjustMode;
    }

    public void setReselectWhenLayout(boolean reselectWhenLayout) {
        this.reselectWhenLayout = reselectWhenLayout;
    }

    public IPagerTitleView getPagerTitleView(int index) {
        if (titleContainer == null) {
            return null;
        }
        return (IPagerTitleView) titleContainer.getChildAt(index);
    }

    /** Called by MagicIndicator.setNavigator: builds the title views and the indicator. */
    public void onAttachToMagicIndicator() {
        removeAllViews();
        titleContainer = new LinearLayout(getContext());
        titleContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(titleContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            View title = (View) adapter.getTitleView(getContext(), i);
            // Titles sit in a plain LinearLayout, so outside adjust mode they do not scroll when
            // wider than the navigator, as the library's do.
            LinearLayout.LayoutParams params = adjustMode
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            titleContainer.addView(title, params);
        }
        indicator = adapter.getIndicator(getContext());
        if (indicator instanceof View) {
            addView((View) indicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        onPageSelected(currentIndex);
    }

    public void onPageSelected(int position) {
        currentIndex = position;
        if (titleContainer == null) {
            return;
        }
        int count = titleContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            IPagerTitleView title = (IPagerTitleView) titleContainer.getChildAt(i);
            if (i == position) {
                title.onSelected(i, count);
            } else {
                title.onDeselected(i, count);
            }
        }
        if (indicator != null && position < count) {
            indicator.onPageSelected(position, titleContainer.getChildAt(position));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (reselectWhenLayout) {
            onPageSelected(currentIndex);
        }
    }
}
