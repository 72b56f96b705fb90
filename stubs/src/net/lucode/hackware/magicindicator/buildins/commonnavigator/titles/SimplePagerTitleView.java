// Stand-in for MagicIndicator's net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView (library not served):
// a centred tab title in the selected or normal colour.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

public class SimplePagerTitleView extends TextView implements IPagerTitleView {
    protected int selectedColor;
    protected int normalColor;

    public SimplePagerTitleView(Context context) {
        super(context);
        // No 10 dp side padding or end ellipsis here, unlike the library's title.
        setGravity(Gravity.CENTER);
        setSingleLine();
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
        setTextColor(normalColor);
    }

    @Override
    public void onSelected(int index, int totalCount) {
        setTextColor(selectedColor);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        setTextColor(normalColor);
    }
}
