// Stand-in for the NinePatchSprite class of the com.gl.ui scene engine (not served): a sprite whose texture
// stretches by a NinePatchInfo to its draw size.
package com.gl.ui.scene.node.patch;

import com.gl.ui.scene.node.Sprite;

public class NinePatchSprite extends Sprite {
    private final float patchScale;
    private final NinePatchInfo patch;
    private float drawWidth;
    private float drawHeight;

    public NinePatchSprite(float width, float height, float scale, NinePatchInfo patch) {
        super(width, height);
        this.patchScale = scale;
        this.patch = patch;
        drawWidth = width;
        drawHeight = height;
    }

    public void setDrawSize(float width, float height) {
        drawWidth = width;
        drawHeight = height;
    }
}
