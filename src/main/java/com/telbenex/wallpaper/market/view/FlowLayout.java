/*
 * Arranges child views in lines along a main axis, rows when orientation is 0 and columns
 * otherwise, starting a new line when a child would pass the available size or when its params ask
 * for one. onMeasure does all the placement work: it measures each child, decides its line and
 * stores the child's padded top-left corner in its FlowLayout.LayoutParams. onLayout only reads
 * those corners back, so it depends on a measure pass having run first. Spacing after each child
 * comes from its own params when set, else from the layout-wide values read from XML. Children on
 * lines beyond maxLines are measured to zero size, and an optional debug mode draws spacing arrows
 * and new-line ticks over the children.
 */
package com.telbenex.wallpaper.market.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.telbenex.wallpaper.market.R;

/**
 * 流式布局，可以指定横竖两个方向的间距。
 * 流式布局里面可以指定换行标记，指定某个子View开始新的一行。
 */
public class FlowLayout extends ViewGroup {
    /**
     * horizontalSpacing and verticalSpacing are gaps in pixels added after a child along x and y,
     * used for any child whose params leave rightSpacing or bottomSpacing unset.
     */
    private int horizontalSpacing = 0;
    private int verticalSpacing = 0;
    /**
     * 0 selects rows with a horizontal main axis; any other value selects columns, with main and
     * cross axes swapped throughout onMeasure.
     */
    private int orientation = 0;
    private boolean debugDraw = false;
    /**
     * Lines counted by onMeasure past this limit get zero-size children; the default
     * Integer.MAX_VALUE leaves every line visible.
     */
    public int maxLines = Integer.MAX_VALUE;

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return createDefaultLayoutParams();
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return createLayoutParams(attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return createLayoutParams(p);
    }

    public FlowLayout(Context context) {
        super(context);
        this.readStyleAttributes(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.readStyleAttributes(context, attrs);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.readStyleAttributes(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Sizes are taken inside the padding, so child measurement and wrap checks work in content
        // space; padding is added back when positions are stored and when the final size is
        // computed.
        int sizeWidth = View.MeasureSpec.getSize(widthMeasureSpec) - this.getPaddingRight() - this.getPaddingLeft();
        int sizeHeight = View.MeasureSpec.getSize(heightMeasureSpec) - this.getPaddingTop() - this.getPaddingBottom();
        int modeWidth = View.MeasureSpec.getMode(widthMeasureSpec);
        int modeHeight = View.MeasureSpec.getMode(heightMeasureSpec);

        int childWidthMeasureSpec;
        int childHeightMeasureSpec;

        // sizeMain and modeMain are the width or the height depending on orientation, so the wrap
        // logic below is written once for both orientations.
        int sizeMain;
        int modeMain;

        // orientation 0 lays the children out in rows, otherwise in columns
        if (this.orientation == 0) {
            sizeMain = sizeWidth;
            modeMain = modeWidth;
        } else {
            sizeMain = sizeHeight;
            modeMain = modeHeight;
        }

        // Running state for the current line: lineMainWithSpacing is where the next child would
        // start along the main axis, lineCross and lineCrossWithSpacing are the line's thickest
        // child without and with its cross spacing, and prevLinePosition is where the line starts
        // on the cross axis. maxMain and maxCross grow toward the content size.
        int lineCrossWithSpacing = 0;
        int lineCross = 0;
        int lineMainWithSpacing = 0;
        int prevLinePosition = 0;
        int maxMain = 0;
        int maxCross = 0;
        // lineNumber starts at 1, and lineNumberExceed stays true once maxLines is passed, so
        // every later non-GONE child is collapsed.
        int lineNumber = 1;
        boolean lineNumberExceed = false;

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            // GONE children get no new measurement and keep whatever position their params already
            // held.
            if (child.getVisibility() == View.GONE) {
                continue;
            }

            // Past maxLines, remaining children are measured to exactly 0 by 0 and keep their
            // earlier stored position, so onLayout gives them an empty frame.
            if (lineNumberExceed) {
                childWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY);
                childHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY);
                child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
                continue;
            }

            // An EXACTLY parent size becomes AT_MOST so children can be smaller than the whole
            // content size; AT_MOST and UNSPECIFIED are passed on unchanged.
            childWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(sizeWidth, (modeWidth == View.MeasureSpec.EXACTLY ? View.MeasureSpec.AT_MOST : modeWidth));
            childHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(sizeHeight, (modeHeight == View.MeasureSpec.EXACTLY ? View.MeasureSpec.AT_MOST : modeHeight));
            child.measure(childWidthMeasureSpec, childHeightMeasureSpec);

            // The cast relies on checkLayoutParams and the generate methods, which give every
            // child FlowLayout.LayoutParams.
            LayoutParams lp = (LayoutParams)child.getLayoutParams();
            int spacingH = this.getHorizontalSpacing(lp);
            int spacingV = this.getVerticalSpacing(lp);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            int childMain;
            int childCross;
            int spacingMain;
            int spacingCross;

            // For columns the child's height is its main extent and its width its cross extent,
            // and the vertical spacing runs along the main axis.
            if (this.orientation == 0) {
                childMain = childWidth;
                childCross = childHeight;
                spacingMain = spacingH;
                spacingCross = spacingV;
            }
            else {
                childMain = childHeight;
                childCross = childWidth;
                spacingMain = spacingV;
                spacingCross = spacingH;
            }

            // lineMain is where this child would end on the current line, and lineMainWithSpacing
            // becomes the start of the next one. Example with sizeMain 100, spacing 10 and widths
            // 40, 40, 30: the first ends at 40, the second starts at 50 and ends at 90, and the
            // third would end at 130.
            int lineMain = lineMainWithSpacing + childMain;
            lineMainWithSpacing = lineMain + spacingMain;

            // A line break comes from the child's newLine flag or, unless the main mode is
            // UNSPECIFIED, from overflow; in the example above 130 > 100 moves the third child to
            // a new line, where it starts at 0. The trailing spacing of a child is not counted in
            // the overflow test.
            boolean applyNewLine = lp.newLine || (modeMain != View.MeasureSpec.UNSPECIFIED && lineMain > sizeMain);
            if (applyNewLine) {
                lineNumber++;

                // 超过最大行数
                if (lineNumber > this.maxLines) {
                    lineNumberExceed = true;
                    childWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY);
                    childHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY);
                    child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
                    continue;
                } else {
                    // The new line starts after the previous line's thickest child plus its cross
                    // spacing, and the running values restart from this child alone.
                    prevLinePosition += lineCrossWithSpacing;

                    lineCross = childCross;
                    lineCrossWithSpacing = childCross + spacingCross;
                    lineMain = childMain;
                    lineMainWithSpacing = childMain + spacingMain;
                }
            }

            lineCrossWithSpacing = Math.max(lineCrossWithSpacing, childCross + spacingCross);
            lineCross = Math.max(lineCross, childCross);

            int childLeft, childTop;
            if (this.orientation == 0) {
                // lineMain is the child's far edge, so subtracting its main extent gives its start
                // along the line.
                childLeft = lineMain - childMain;
                childTop = prevLinePosition;
            }
            else {
                childLeft = prevLinePosition;
                childTop = lineMain - childHeight;
            }

            // Stored in the child's params for onLayout; adding the padding converts the
            // content-space position into this view's coordinates.
            lp.setPosition(this.getPaddingLeft() + childLeft, this.getPaddingTop() + childTop);

            // maxMain keeps the longest line without its trailing spacing; maxCross is overwritten
            // each time, ending as the last line's start plus its thickness, again without
            // trailing spacing.
            maxMain = Math.max(maxMain, lineMain);
            maxCross = prevLinePosition + lineCross;
        }

        // cw and ch are the main and cross totals with padding; for columns the main total takes
        // the vertical padding and the cross total the horizontal padding, and the pair is swapped
        // back into width and height below.
        int cw, ch;
        if (this.orientation == 0) {
            cw = maxMain + this.getPaddingRight() + this.getPaddingLeft();
            ch = maxCross + this.getPaddingBottom() + this.getPaddingTop();
        }
        else {
            cw = maxMain + this.getPaddingBottom() + this.getPaddingTop();
            ch = maxCross + this.getPaddingRight() + this.getPaddingLeft();
        }

        if (this.orientation == 0) {
            // resolveSize clamps the wanted size to an AT_MOST limit, replaces it with the spec
            // size under EXACTLY and keeps it under UNSPECIFIED.
            this.setMeasuredDimension(resolveSize(cw, widthMeasureSpec), resolveSize(ch, heightMeasureSpec));
        }
        else {
            this.setMeasuredDimension(resolveSize(ch, widthMeasureSpec), resolveSize(cw, heightMeasureSpec));
        }
    }

    /**
     * A per-child bottomSpacing wins whenever it is not the -1 unset marker, including an explicit
     * 0.
     */
    private int getVerticalSpacing(LayoutParams lp) {
        return lp.hasBottomSpacing() ? lp.bottomSpacing : this.verticalSpacing;
    }

    private int getHorizontalSpacing(LayoutParams lp) {
        return lp.hasRightSpacing() ? lp.rightSpacing : this.horizontalSpacing;
    }

    /**
     * Positions were fixed during onMeasure; each child gets its stored corner and its measured
     * size, and l, t, r and b are not used.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = this.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = this.getChildAt(i);
            LayoutParams lp = (LayoutParams)child.getLayoutParams();
            child.layout(lp.left, lp.top, lp.left + child.getMeasuredWidth(), lp.top + child.getMeasuredHeight());
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // Markers are drawn after the child, so they appear on top of it.
        boolean result = super.drawChild(canvas, child, drawingTime);
        this.drawDebugMarkers(canvas, child);
        return result;
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Params failing this check are replaced through
        // generateLayoutParams(ViewGroup.LayoutParams) when a child is added, which keeps the
        // casts in onMeasure, onLayout and drawDebugMarkers valid.
        return p instanceof LayoutParams;
    }

    /**
     * Creates the default layout parameters (wrap_content in both directions).
     * Used by generateDefaultLayoutParams().
     *
     * @return A new instance of @link{FlowLayout.LayoutParams}
     */
    protected LayoutParams createDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Returns a new instance of @link{FlowLayout.LayoutParams}
     * by extracting and parsing all flow-related attributes specified in the passed
     * AttributeSet.
     */
    public LayoutParams createLayoutParams(AttributeSet attrs) {
        return new LayoutParams(this.getContext(), attrs);
    }

    /**
     * Converts the given ViewGroup.LayoutParams into proper
     * @link{FlowLayout.LayoutParams}.
     *
     * @param srcLayoutParams The params to be converted
     * @return The converted params
     */
    protected LayoutParams createLayoutParams(ViewGroup.LayoutParams srcLayoutParams) {
        return new LayoutParams(srcLayoutParams);
    }

    /**
     * Retrieves all flow layout-related layout attributes from the passed in
     * AttributeSet and set proper instance variables using the extracted information.
     *
     * @param context The Context the layout is running in, through which it can
     *					  access the current theme, resources, etc.
     * @param attrs   The AttributeSet of attributes to retrieve
     */
    private void readStyleAttributes(Context context, AttributeSet attrs) {
        // Indices 0 to 3 of the FlowLayout styleable feed horizontal spacing, vertical spacing,
        // orientation and the debug flag, each with its default as the second argument.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout);
        try {
            this.horizontalSpacing = a.getDimensionPixelSize(0, 0);
            this.verticalSpacing = a.getDimensionPixelSize(1, 0);
            this.orientation = a.getInteger(2, 0);
            this.debugDraw = a.getBoolean(3, false);
        }
        finally {
            // Recycling in finally returns the TypedArray even if a read throws.
            a.recycle();
        }
    }
    
    private void drawDebugMarkers(Canvas canvas, View child) {
        // Yellow arrows show a child's own spacing, green ones the layout-wide spacing it falls
        // back to, and a red tick marks a child with newLine set.
        if (this.debugDraw) {
            
            Paint childSpacingPaint = createPaint(Color.YELLOW);
            Paint layoutSpacingPaint = createPaint(Color.GREEN);
            Paint newLinePaint = createPaint(Color.RED);
            
            LayoutParams lp = (LayoutParams)child.getLayoutParams();

            float xc;
            float yc;

            // Only a positive per-child value draws the yellow arrow; a per-child 0 or unset value
            // falls to the green branch when the layout spacing is positive. Each arrow is a shaft
            // from the child's edge plus two 4-pixel head strokes.
            if (lp.rightSpacing > 0) {
                xc = child.getRight();
                yc = child.getTop() + (child.getHeight() / 2.0f);
                canvas.drawLine(xc, yc, xc + lp.rightSpacing, yc, childSpacingPaint);
                canvas.drawLine(xc + lp.rightSpacing - 4.0f, yc - 4.0f, xc + lp.rightSpacing, yc, childSpacingPaint);
                canvas.drawLine(xc + lp.rightSpacing - 4.0f, yc + 4.0f, xc + lp.rightSpacing, yc, childSpacingPaint);
            }
            else if (this.horizontalSpacing > 0) {
                xc = child.getRight();
                yc = child.getTop() + (child.getHeight() / 2.0f);
                canvas.drawLine(xc, yc, xc + this.horizontalSpacing, yc, layoutSpacingPaint);
                canvas.drawLine(xc + this.horizontalSpacing - 4.0f, yc - 4.0f, xc + this.horizontalSpacing, yc, layoutSpacingPaint);
                canvas.drawLine(xc + this.horizontalSpacing - 4.0f, yc + 4.0f, xc + this.horizontalSpacing, yc, layoutSpacingPaint);
            }

            if (lp.bottomSpacing > 0) {
                xc = child.getLeft() + (child.getWidth() / 2.0f);
                yc = child.getBottom();
                canvas.drawLine(xc, yc, xc, yc + lp.bottomSpacing, childSpacingPaint);
                canvas.drawLine(xc - 4.0f, yc + lp.bottomSpacing - 4.0f, xc, yc + lp.bottomSpacing, childSpacingPaint);
                canvas.drawLine(xc + 4.0f, yc + lp.bottomSpacing - 4.0f, xc, yc + lp.bottomSpacing, childSpacingPaint);
            }
            else if (this.verticalSpacing > 0) {
                xc = child.getLeft() + (child.getWidth() / 2.0f);
                yc = child.getBottom();
                canvas.drawLine(xc, yc, xc, yc + this.verticalSpacing, layoutSpacingPaint);
                canvas.drawLine(xc - 4.0f, yc + this.verticalSpacing - 4.0f, xc, yc + this.verticalSpacing, layoutSpacingPaint);
                canvas.drawLine(xc + 4.0f, yc + this.verticalSpacing - 4.0f, xc, yc + this.verticalSpacing, layoutSpacingPaint);
            }

            // The tick sits on the child's leading edge along the main axis: its left side for
            // rows, its top for columns.
            if (lp.newLine) {
                if (this.orientation == 0) {
                    xc = child.getLeft();
                    yc = child.getTop() + (child.getHeight() / 2.0f);
                    canvas.drawLine(xc, yc - 6.0f, xc, yc + 6.0f, newLinePaint);
                }
                else {
                    xc = child.getLeft() + (child.getWidth() / 2.0f);
                    yc = child.getTop();
                    canvas.drawLine(xc - 6.0f, yc, xc + 6.0f, yc, newLinePaint);
                }
            }
        }
    }

    private Paint createPaint(int color) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStrokeWidth(2f);

        return paint;
    }
    
    public int getMaxLines() {
        return maxLines;
    }

    /**
     * Takes effect at the next measure pass; this setter does not request one itself.
     */
    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
    }

    /**
     * Per-child layout information for layouts that support flow layout
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        /**
         * -1 marks a spacing as not set in XML, so getHorizontalSpacing and getVerticalSpacing
         * fall back to the layout values.
         */
        private static int unsetValue = -1;

        /**
         * Padded top-left corner written by onMeasure through setPosition and read by onLayout.
         */
        private int left;
        private int top;
        private int rightSpacing = unsetValue;
        private int bottomSpacing = unsetValue;
        /**
         * Forces this child onto a new line even when it would fit on the current one.
         */
        private boolean newLine = false;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            this.readStyleAttributes(context, attrs);
        }

        /**
         * Only width and height come from the source; spacing stays unset and newLine false.
         */
        public LayoutParams(ViewGroup.LayoutParams params) {
            super(params);
        }

        public boolean hasRightSpacing() {
            return this.rightSpacing != unsetValue;
        }

        public boolean hasBottomSpacing() {
            return this.bottomSpacing != unsetValue;
        }

        public void setPosition(int left, int top) {
            this.left = left;
            this.top = top;
        }

        private void readStyleAttributes(Context context, AttributeSet attrs) {
            // Index 0 is the new-line flag and indices 1 and 2 the right and bottom spacing; a
            // missing spacing stays at the -1 marker.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout_LayoutParams);
            try {
                this.rightSpacing = a.getDimensionPixelSize(1, unsetValue);
                this.bottomSpacing = a.getDimensionPixelSize(2, unsetValue);
                this.newLine = a.getBoolean(0, false);
            }
            finally {
                a.recycle();
            }
        }
    }
}
