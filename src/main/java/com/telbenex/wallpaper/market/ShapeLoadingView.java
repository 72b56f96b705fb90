/*
 * Draws one filled shape whose kind and color both come from the shape field. The shape advances
 * only in setTranslationY, when the translation returns to 0 from a nonzero value, so it changes
 * only while the view's translation is being moved.
 */
package com.telbenex.wallpaper.market;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * The shape that LoadingView bounces: a triangle, a square or a circle, changing to the next shape
 * each time a rise brings it back to the top.
 */
public class ShapeLoadingView extends View {

    public enum Shape {
        SHAPE_TRIANGLE, SHAPE_RECT, SHAPE_CIRCLE
    }

    /**
     * Indexed by shape ordinal, so it needs one color per Shape constant, in the enum's order.
     */
    private static final int[] COLORS = {0xffe84e40, 0xff5677fc, 0xff2baf2b};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private Shape shape = Shape.SHAPE_TRIANGLE;

    public ShapeLoadingView(Context context) {
        super(context);
    }

    public ShapeLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Shape getShape() {
        return shape;
    }

    @Override
    public void setTranslationY(float translationY) {
        // A rise has ended at the top: the next fall shows the next shape.
        if (translationY == 0 && getTranslationY() != 0) {
            // Cycles through the enum: TRIANGLE (0) to RECT (1) to CIRCLE (2), then (2 + 1) % 3 =
            // 0 back to TRIANGLE.
            shape = Shape.values()[(shape.ordinal() + 1) % Shape.values().length];
            invalidate();
        }
        super.setTranslationY(translationY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 24 dp by default; at density 2.0 that is 48 px. resolveSize lets an exact spec override
        // it or an at-most spec cap it.
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        paint.setColor(COLORS[shape.ordinal()]);
        switch (shape) {
            case SHAPE_TRIANGLE:
                path.reset();
                path.moveTo(w / 2, 0);
                path.lineTo(w, h);
                path.lineTo(0, h);
                path.close();
                canvas.drawPath(path, paint);
                break;
            case SHAPE_RECT:
                canvas.drawRect(0, 0, w, h, paint);
                break;
            case SHAPE_CIRCLE:
                canvas.drawCircle(w / 2, h / 2, Math.min(w, h) / 2, paint);
                break;
        }
    }
}
