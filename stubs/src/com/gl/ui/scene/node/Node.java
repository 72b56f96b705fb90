// Stand-in for the Node class of the com.gl.ui scene engine (not served): keeps a node's position (its centre,
// relative to its parent), rotation, scale, size, alpha (0..255), visibility and click listener. No drawing.
package com.gl.ui.scene.node;

import com.gl.ui.Engine;
import com.gl.ui.scene.event.ClickListener;
import com.gl.ui.util.Vector3;

public class Node {
    private final Vector3 position = new Vector3(0, 0, 0);
    private final Vector3 rotation = new Vector3(0, 0, 0);
    private final Vector3 scale = new Vector3(1, 1, 1);
    private float width;
    private float height;
    private float alpha = 255;
    private boolean visible = true;
    private ClickListener clickListener;
    private float hitScaleX = 1;
    private float hitScaleY = 1;

    public Vector3 position() {
        return position;
    }

    public Vector3 rotation() {
        return rotation;
    }

    public Vector3 scale() {
        return scale;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public ClickListener getClickListener() {
        return clickListener;
    }

    public void setClickListener(ClickListener listener) {
        clickListener = listener;
    }

    /** Grows the touch area around the node's centre; the hit test is flat, so z is not used. */
    public void setHitAreaScale(float x, float y, float z) {
        hitScaleX = x;
        hitScaleY = y;
    }

    /** Whether a tap at (dx, dy) from the node's centre goes to this node's listener. */
    public boolean hits(float dx, float dy) {
        return clickListener != null && Math.abs(dx) <= width * hitScaleX / 2
                && Math.abs(dy) <= height * hitScaleY / 2;
    }

    /** Called once per frame while the node is visible. */
    public void update() {
    }

    public void draw() {
        if (visible) {
            update();
        }
    }

    /** Asks for another frame. */
    public void invalidate() {
        Engine.requestRender();
    }
}
