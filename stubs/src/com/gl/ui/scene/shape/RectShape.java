// Stand-in for the RectShape class of the com.gl.ui scene engine (not served): a coloured rectangle, also used as
// a clip mask for the group that owns it.
package com.gl.ui.scene.shape;

import com.gl.ui.graphics.res.RgbaColor;
import com.gl.ui.scene.node.Group;
import com.gl.ui.scene.node.Node;

public class RectShape extends Node {
    private final Group owner;
    private RgbaColor color = new RgbaColor(0xffffffff);

    public RectShape(float width, float height, Group owner) {
        setSize(width, height);
        this.owner = owner;
    }

    public void setColor(RgbaColor color) {
        this.color = color;
    }
}
