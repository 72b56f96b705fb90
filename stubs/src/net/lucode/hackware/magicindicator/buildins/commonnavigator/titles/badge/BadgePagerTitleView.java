// Stand-in for MagicIndicator's net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgePagerTitleView (library not served):
// wraps a title view and places a badge view next to its text by the x/y rules; selecting the tab drops the badge.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

public class BadgePagerTitleView extends FrameLayout implements IPagerTitleView {
    private IPagerTitleView innerPagerTitleView;
    private View badgeView;
    private BadgeRule xBadgeRule;
    private BadgeRule yBadgeRule;

    public BadgePagerTitleView(Context context) {
        super(context);
    }

    public void setInnerPagerTitleView(IPagerTitleView innerPagerTitleView) {
        if (this.innerPagerTitleView != null) {
            removeView((View) this.innerPagerTitleView);
        }
        this.innerPagerTitleView = innerPagerTitleView;
        addView((View) innerPagerTitleView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public View getInnerView() {
        return (View) innerPagerTitleView;
    }

    public void setBadgeView(View badgeView) {
        if (this.badgeView != null) {
            removeView(this.badgeView);
        }
        this.badgeView = badgeView;
        if (badgeView != null) {
            addView(badgeView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void setXBadgeRule(BadgeRule xBadgeRule) {
        this.xBadgeRule = xBadgeRule;
        requestLayout();
    }

    public void setYBadgeRule(BadgeRule yBadgeRule) {
        this.yBadgeRule = yBadgeRule;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View inner = (View) innerPagerTitleView;
        if (badgeView == null || inner == null) {
            return;
        }
        int contentLeft = inner.getLeft();
        int contentRight = inner.getRight();
        int contentTop = inner.getTop();
        if (inner instanceof TextView) {
            TextView text = (TextView) inner;
            int textWidth = (int) text.getPaint().measureText(text.getText().toString());
            int textHeight = text.getLineHeight();
            int centerX = (inner.getLeft() + inner.getRight()) / 2;
            contentLeft = centerX - textWidth / 2;
            contentRight = centerX + textWidth / 2;
            contentTop = (inner.getTop() + inner.getBottom() - textHeight) / 2;
        }
        int x = badgeView.getLeft();
        int y = badgeView.getTop();
        if (xBadgeRule != null) {
            // An x rule anchored anywhere but CONTENT_RIGHT uses the text's left edge here,
            // whereas the library places each of its anchors by its own edge.
            x = (xBadgeRule.getAnchor() == BadgeAnchor.CONTENT_RIGHT ? contentRight : contentLeft)
                    + xBadgeRule.getOffset();
        }
        if (yBadgeRule != null) {
            y = (yBadgeRule.getAnchor() == BadgeAnchor.CONTENT_TOP ? contentTop : inner.getTop())
                    + yBadgeRule.getOffset();
        }
        badgeView.layout(x, y, x + badgeView.getMeasuredWidth(), y + badgeView.getMeasuredHeight());
    }

    @Override
    public void onSelected(int index, int totalCount) {
        innerPagerTitleView.onSelected(index, totalCount);
        // The badge is always dropped here; the library does so only while auto-cancel is on,
        // which is its default.
        setBadgeView(null);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        innerPagerTitleView.onDeselected(index, totalCount);
    }
}
