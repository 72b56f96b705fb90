/*
 * Nine-patch shadow sprite whose texture is loaded from the given resource id on the first update,
 * while the texture id is still 0.
 */
package com.telbenex.wallpaper.market.rating;

import com.gl.ui.Engine;
import com.gl.ui.graphics.res.Texture;
import com.gl.ui.scene.node.patch.NinePatchInfo;
import com.gl.ui.scene.node.patch.NinePatchSprite;

public class RatingShadow extends NinePatchSprite {

    private int shadowResId;
    private Texture shadowImage;

    public RatingShadow(float width, float height, float scale,
            NinePatchInfo shadowShape, int resId) {
        super(width, height, scale, shadowShape);
        // Kept so update can load the image later instead of the constructor loading it.
        shadowResId = resId;
        shadowImage = new Texture(0, false);
        getTextures().add(shadowImage);
    }

    @Override
    public void update() {
        if (shadowImage.id == 0) {
            Engine.textureLoader().load(shadowImage, shadowResId);
        }
    }

}
