// Stand-in for the Sprite class of the com.gl.ui scene engine (not served): a sized node with a colour and a list
// of textures.
package com.gl.ui.scene.node;

import com.gl.ui.graphics.res.RgbaColor;
import com.gl.ui.graphics.res.Texture;

import java.util.ArrayList;
import java.util.List;

public class Sprite extends Node {
    private final List<Texture> textures = new ArrayList<Texture>();
    private RgbaColor color = new RgbaColor(0xffffffff);

    public Sprite(float width, float height) {
        setSize(width, height);
    }

    public List<Texture> getTextures() {
        return textures;
    }

    public void setColor(RgbaColor color) {
        this.color = color;
    }
}
