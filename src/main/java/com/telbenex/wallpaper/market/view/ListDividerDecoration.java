/*
 * Draws thin translucent-white divider lines between the children a RecyclerView currently has
 * attached, and reserves room for them. The orientation given to the constructor picks both the
 * drawing routine in onDraw and the offset side in getItemOffsets, so the two stay paired.
 * getItemOffsets adds dividerSize below each item in vertical mode, or to its right in horizontal
 * mode. The draw routines then paint a rectangle of that thickness in the gap.
 */
package com.telbenex.wallpaper.market.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

import com.telbenex.wallpaper.commonutils.ScreenUtils;

/**
 * Draws thin dividers between RecyclerView items. VERTICAL puts a horizontal line under each
 * item; HORIZONTAL puts a vertical line to the right of each item.
 */
public class ListDividerDecoration extends RecyclerView.ItemDecoration {

    /**
     * Stays null if the constructor throws on a bad orientation.
     */
    private Paint dividerPaint;
    private int orientation = LinearLayoutManager.VERTICAL;
    /**
     * Line thickness in pixels. It starts at 1 but is replaced by 1dp converted to pixels and
     * truncated to int: density 2.0 gives 2, density 1.5 gives 1.
     */
    private int dividerSize = 1;
    /**
     * Inset applied at both ends of vertical-mode lines only; horizontal-mode lines span the full
     * padded height.
     */
    private int sideMargin;

    public ListDividerDecoration(Context context, int orientation) {
        this.orientation = orientation;
        // Only VERTICAL and HORIZONTAL are accepted; any other value throws before any field besides orientation
        // is set.
        if (this.orientation != LinearLayoutManager.VERTICAL && this.orientation != LinearLayoutManager.HORIZONTAL) {
            throw new IllegalArgumentException("请传入正确的参数");
        }
        this.dividerSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f, context.getResources().getDisplayMetrics());
        this.dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Alpha 51 of 255 is 20% opacity white.
        this.dividerPaint.setColor(Color.argb(51, 255, 255, 255));
        this.dividerPaint.setStyle(Paint.Style.FILL);
        this.sideMargin = ScreenUtils.dpToPx(16f);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.State state) {
        // Anything other than VERTICAL here can only be HORIZONTAL, because the constructor
        // rejects all other values.
        if (orientation == LinearLayoutManager.VERTICAL) {
            this.drawVerticalDividers(canvas, recyclerView);
        } else {
            this.drawHorizontalDividers(canvas, recyclerView);
        }
    }

    private void drawVerticalDividers(Canvas canvas, RecyclerView parent) {
        int paddingLeft = parent.getPaddingLeft();
        int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        // Subtracting one leaves the last attached child without a line, so with 5 children lines
        // are drawn under children 0 to 3 only.
        int childCount = parent.getChildCount() - 1;
        for (int i = 0; i < childCount; i++) {
            View childAt = parent.getChildAt(i);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) childAt.getLayoutParams();
            // The line starts at the child's bottom edge plus its bottom margin, which is the
            // space getItemOffsets reserved below it.
            int bottom = childAt.getBottom() + layoutParams.bottomMargin;
            int lineBottom = this.dividerSize + bottom;
            canvas.drawRect(paddingLeft + this.sideMargin, bottom, right - this.sideMargin, lineBottom, this.dividerPaint);
        }
    }

    private void drawHorizontalDividers(Canvas canvas, RecyclerView recyclerView) {
        int paddingTop = recyclerView.getPaddingTop();
        int measuredHeight = recyclerView.getMeasuredHeight() - recyclerView.getPaddingBottom();
        // Unlike the vertical routine, every attached child, including the last, gets a line at
        // its right edge.
        int childCount = recyclerView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = recyclerView.getChildAt(i);
            int right = ((RecyclerView.LayoutParams) childAt.getLayoutParams()).rightMargin + childAt.getRight();
            int lineRight = right + this.dividerSize;
            canvas.drawRect(right, paddingTop, lineRight, measuredHeight, this.dividerPaint);
        }
    }

    @Override
    public void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
        // Each item gets the same offset, whatever its position, so the last item also gets the
        // dividerSize gap.
        if (orientation == LinearLayoutManager.VERTICAL) {
            rect.set(0, 0, 0, dividerSize);
        } else {
            rect.set(0, 0, dividerSize, 0);
        }
    }
}
