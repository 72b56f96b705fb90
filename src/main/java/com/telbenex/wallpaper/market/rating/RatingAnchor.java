/*
 * Clips a group's children to a rectangle. The rectangle shape is pushed on the renderer's mask
 * stack before the children draw and popped after them, so each draw pairs one push with one pop.
 * The rectangle's size and its placement relative to the group origin are set separately. The
 * stored alignment codes are reapplied whenever width or height changes, so the shape's position
 * and the group bounds stay consistent.
 */
package com.telbenex.wallpaper.market.rating;

import com.gl.ui.Engine;
import com.gl.ui.graphics.res.RgbaColor;
import com.gl.ui.scene.node.Group;
import com.gl.ui.scene.shape.RectShape;

public class RatingAnchor extends Group {
    /**
     * Mask rectangle, created with the group as its parent and zero size until setMaskWidth or
     * setMaskHeight runs.
     */
    private RectShape sprite;
    private int hAlign = 0;
    private int vAlign = 0;

    public RatingAnchor() {
        sprite = new RectShape(0, 0, this);
        sprite.setColor(new RgbaColor(255, 0, 0, 100));
    }

    @Override
    public void beforeDrawChildren() {
        Engine.renderer().maskStack().push(sprite);
    }

    @Override
    public void afterDrawChildren() {
        Engine.renderer().maskStack().pop();
    }

    public void setMaskWidth(float x) {
        sprite.setWidth(x);

        // The offsets depend on the width, so the last horizontal alignment is recomputed;
        // otherwise a resize would leave the old position and bounds in place.
        setHorizontalAlign(hAlign);
    }

    public void setMaskHeight(float y) {
        sprite.setHeight(y);

        setVerticalAlign(vAlign);
    }

    public void setMaskSize(float x, float y) {
        setMaskWidth(x);
        setMaskHeight(y);
    }

    // 0: centered on the origin, 3: extends right, 4: extends left
    public void setHorizontalAlign(int align) {
        hAlign = align;

        // Codes other than 0, 3 and 4 are stored but move nothing. Example: width 200 with code 3
        // puts the shape's centre at 100 and the bounds at 0 to 200.
        switch (align) {
        case 0:
            sprite.position().x = 0;
            setLeftBound(-sprite.getWidth() / 2);
            setRightBound(sprite.getWidth() / 2);
            break;
        case 3:
            sprite.position().x = sprite.getWidth() / 2;
            setLeftBound(0);
            setRightBound(sprite.getWidth());
            break;
        case 4:
            sprite.position().x = -sprite.getWidth() / 2;
            setLeftBound(-sprite.getWidth());
            setRightBound(0);
            break;
        }
    }

    // 0: centered on the origin, 1: extends down, 2: extends up
    public void setVerticalAlign(int align) {
        vAlign = align;

        // With height 80, code 1 places the centre at -40 and the bounds at -80 to 0. Codes
        // outside 0 to 2 are stored but change nothing.
        switch (align) {
        case 0:
            sprite.position().y = 0;
            setBottomBound(-sprite.getHeight() / 2);
            setTopBound(sprite.getHeight() / 2);
            break;
        case 1:
            sprite.position().y = -sprite.getHeight() / 2;
            setBottomBound(-sprite.getHeight());
            setTopBound(0);
            break;
        case 2:
            sprite.position().y = sprite.getHeight() / 2;
            setBottomBound(0);
            setTopBound(sprite.getHeight());
            break;
        }
    }
}
