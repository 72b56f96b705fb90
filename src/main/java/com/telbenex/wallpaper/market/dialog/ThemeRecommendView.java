/*
 * RelativeLayout that, when given a zero height, takes a 3:4 width-to-height shape from its width.
 */
package com.telbenex.wallpaper.market.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class ThemeRecommendView extends RelativeLayout {

    public ThemeRecommendView(Context context) {
        super(context);
    }

    public ThemeRecommendView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThemeRecommendView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int w = getSpecSize(widthMeasureSpec);
        int h = getSpecSize(heightMeasureSpec);
        // A height spec of size 0 falls back to four thirds of the width, so a 900-pixel width
        // gives 1200. The value is also written into the layout params so later measure passes ask
        // for that height directly. Children were already measured by super.onMeasure with the
        // original specs.
        if (h == 0) {
            h = (int)(w * (4/3f));
            getLayoutParams().height = h;
        }
        setMeasuredDimension(w, h);
    }

    private int getSpecSize(int measureSpec) {
        return View.MeasureSpec.getSize(measureSpec);
    }
}
