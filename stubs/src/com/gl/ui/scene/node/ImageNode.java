// Stand-in for the ImageNode class of the com.gl.ui scene engine (not served): a group showing one image
// resource, whose texture is loaded on the first update.
package com.gl.ui.scene.node;

import com.gl.ui.Engine;
import com.gl.ui.graphics.res.Texture;

public class ImageNode extends Group {
    private final Texture image = new Texture(0, false);
    private int imageResId;

    public void setImageResource(int resId) {
        imageResId = resId;
        image.id = 0;
    }

    @Override
    public void update() {
        if (image.id == 0 && imageResId != 0) {
            Engine.textureLoader().load(image, imageResId);
        }
    }
}
