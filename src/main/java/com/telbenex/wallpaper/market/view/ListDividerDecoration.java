package com.telbenex.wallpaper.market.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

import com.telbenex.wallpaper.commonutils.ScreenUtils;

/**
 * Draws thin dividers between RecyclerView items. Orientation 1 puts a horizontal line under each
 * item; 0 puts a vertical line to the right of each item.
 */
public class ListDividerDecoration extends RecyclerView.ItemDecoration {

    private Paint dividerPaint;
    private int orientation = 1;
    private int dividerSize = 1;
    private int sideMargin;

    public ListDividerDecoration(Context context, int i) {
        this.orientation = i;
        // Only 0 and 1 are accepted; any other value throws before any field besides orientation
        // is set.
        if (this.orientation != 1 && this.orientation != 0) {
            throw new IllegalArgumentException("请传入正确的参数");
        }
        // dividerSize still holds 1 here, which is also the DIP unit
        this.dividerSize = (int) TypedValue.applyDimension(dividerSize, 1.0f, context.getResources().getDisplayMetrics());
        // Flag 1 is Paint.ANTI_ALIAS_FLAG.
        this.dividerPaint = new Paint(1);
        // Alpha 51 of 255 gives white at about 20% opacity.
        this.dividerPaint.setColor(Color.argb(51, 255, 255, 255));
        this.dividerPaint.setStyle(Paint.Style.FILL);
        this.sideMargin = ScreenUtils.dpToPx(16f);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.State state) {
        // Anything other than 1 here can only be 0, because the constructor rejects all other
        // values.
        if (orientation == 1) {
            this.drawVerticalDividers(canvas, recyclerView);
        } else {
            this.drawHorizontalDividers(canvas, recyclerView);
        }
    }

    private void drawVerticalDividers(Canvas canvas, RecyclerView parent) {
        int paddingLeft = parent.getPaddingLeft();
        int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        // Skips the last visible child, so no line is drawn after it. With no children the bound
        // is -1 and the loop does not run.
        int childCount = parent.getChildCount() - 1;
        for (int i = 0; i < childCount; i++) {
            View childAt = parent.getChildAt(i);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) childAt.getLayoutParams();
            // The line starts below the child's bottom margin and fills the gap that
            // getItemOffsets reserves.
            int bottom = childAt.getBottom() + layoutParams.bottomMargin;
            int i2 = this.dividerSize + bottom;
            // Inset by sideMargin (16dp) on both ends inside the padding.
            canvas.drawRect((float) (paddingLeft + this.sideMargin), (float) bottom, (float) (right - this.sideMargin), (float) i2, this.dividerPaint);
        }
    }

    private void drawHorizontalDividers(Canvas canvas, RecyclerView recyclerView) {
        int paddingTop = recyclerView.getPaddingTop();
        int measuredHeight = recyclerView.getMeasuredHeight() - recyclerView.getPaddingBottom();
        // Unlike the vertical case, every visible child gets a line, including the last.
        int childCount = recyclerView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = recyclerView.getChildAt(i);
            int right = ((RecyclerView.LayoutParams) childAt.getLayoutParams()).rightMargin + childAt.getRight();
            int i2 = right + this.dividerSize;
            canvas.drawRect((float) right, (float) paddingTop, (float) i2, (float) measuredHeight, this.dividerPaint);
        }
    }

    @Override
    public void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
        if (orientation == 1) {
            // Every item reserves the divider gap, including the last.
            rect.set(0, 0, 0, dividerSize);
        } else {
            rect.set(0, 0, dividerSize, 0);
        }
    }
}
