// Stand-in for MagicIndicator's net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator (library not served):
// a line at the bottom under the selected title, across the title (mode 0) or its text (mode 1), widened/narrowed by the x offset.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgePagerTitleView;

import java.util.Arrays;
import java.util.List;

public class LinePagerIndicator extends View implements IPagerIndicator {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mode;
    private float lineHeight;
    private float xOffset;
    private List<Integer> colors;
    private int position;
    private View titleView;

    public LinePagerIndicator(Context context) {
        super(context);
        lineHeight = 3 * context.getResources().getDisplayMetrics().density;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setColors(Integer... colors) {
        this.colors = Arrays.asList(colors);
    }

    public void setLineHeight(float lineHeight) {
        this.lineHeight = lineHeight;
    }

    public void setXOffset(float xOffset) {
        this.xOffset = xOffset;
    }

    @Override
    public void onPageSelected(int position, View titleView) {
        // The line jumps on selection here; the library slides it between titles as the pager
        // scrolls.
        this.position = position;
        this.titleView = titleView;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (titleView == null) {
            return;
        }
        float left = titleView.getLeft();
        float right = titleView.getRight();
        // Any mode other than 1 draws across the whole title here; the library's mode 2 draws a
        // line of its set width centred on the title instead.
        if (mode == 1) {
            View inner = titleView instanceof BadgePagerTitleView
                    ? ((BadgePagerTitleView) titleView).getInnerView() : titleView;
            if (inner instanceof TextView) {
                float textWidth = ((TextView) inner).getPaint().measureText(((TextView) inner).getText().toString());
                float center = (left + right) / 2f;
                left = center - textWidth / 2f;
                right = center + textWidth / 2f;
            }
        }
        left += xOffset;
        right -= xOffset;
        if (colors != null && !colors.isEmpty()) {
            paint.setColor(colors.get(position % colors.size()));
        }
        canvas.drawRect(left, getHeight() - lineHeight, right, getHeight(), paint);
    }
}
