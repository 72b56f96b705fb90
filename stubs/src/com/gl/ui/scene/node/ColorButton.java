// Stand-in for the ColorButton class of the com.gl.ui scene engine (not served): a coloured rectangle with a
// caption; a tap on it calls onClick().
package com.gl.ui.scene.node;

import android.view.MotionEvent;

import com.gl.ui.Engine;
import com.gl.ui.scene.event.ClickListener;

public class ColorButton extends Node {
    private final int color;
    private final int pressedColor;
    private float textSize;
    private String text = "";

    public ColorButton(float width, float height, int color, int pressedColor) {
        setSize(width, height);
        this.color = color;
        this.pressedColor = pressedColor;
        setClickListener(new ClickListener(this) {
            @Override
            public void onClick(MotionEvent event) {
                ColorButton.this.onClick();
            }
        });
    }

    public void setTextSize(float size) {
        textSize = size;
    }

    public void setText(int resId) {
        text = Engine.context().getString(resId);
    }

    public void onClick() {
    }
}
