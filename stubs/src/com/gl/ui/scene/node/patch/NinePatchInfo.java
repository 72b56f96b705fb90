// Stand-in for the NinePatchInfo class of the com.gl.ui scene engine (not served): the stretchable part
// (left..right, top..bottom) of an image of the given size.
package com.gl.ui.scene.node.patch;

public class NinePatchInfo {
    public final int left;
    public final int right;
    public final int top;
    public final int bottom;
    public final int imageWidth;
    public final int imageHeight;

    public NinePatchInfo(int left, int right, int top, int bottom, int imageWidth, int imageHeight) {
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }
}
