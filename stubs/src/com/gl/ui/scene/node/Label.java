// Stand-in for the Label class of the com.gl.ui scene engine (not served): text from a string resource, measured
// with Android's text layout (size given for a 1080 px wide screen, see Metrics).
package com.gl.ui.scene.node;

import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.gl.ui.Engine;
import com.gl.ui.util.Metrics;

public class Label extends Node {
    private String text = "";
    private float textSize;
    private int textColor;
    private boolean bold;
    private boolean multiLine;
    private int gravity;
    private int alignment;
    private float maxWidth;
    private float textWidth;
    private float textHeight;
    private float lineHeight;

    public void setText(int resId) {
        text = Engine.context().getString(resId);
    }

    public void setTextSize(float size) {
        textSize = size;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public void setMultiLine(boolean multiLine) {
        this.multiLine = multiLine;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    public void setMaxWidth(float maxWidth) {
        this.maxWidth = maxWidth;
    }

    public void measure() {
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(Metrics.toPixels(textSize));
        paint.setFakeBoldText(bold);
        lineHeight = paint.getFontSpacing();
        if (multiLine && maxWidth > 0) {
            StaticLayout layout = new StaticLayout(text, paint, (int) maxWidth,
                    Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
            textWidth = 0;
            for (int i = 0; i < layout.getLineCount(); i++) {
                textWidth = Math.max(textWidth, layout.getLineWidth(i));
            }
            textHeight = layout.getHeight();
        } else {
            Paint.FontMetrics fm = paint.getFontMetrics();
            textWidth = paint.measureText(text);
            textHeight = fm.descent - fm.ascent;
        }
        setSize(textWidth, textHeight);
    }

    public float getTextWidth() {
        return textWidth;
    }

    public float getTextHeight() {
        return textHeight;
    }

    public float getLineHeight() {
        return lineHeight;
    }
}
