/*
 * Draws a three-layer face icon beside a bold caption, with the pair centred on the view's origin.
 * The face textures start unloaded and are loaded on the first update. The caption sits inside a
 * RatingAnchor, so it is clipped to a rectangle sized from the measured text, the icon and the
 * margin. The constructor measures the label before computing the centring offset and the mask,
 * because both read its text width.
 */
package com.telbenex.wallpaper.market.rating;

import com.gl.ui.Engine;
import com.gl.ui.graphics.res.RgbaColor;
import com.gl.ui.graphics.res.Texture;
import com.gl.ui.scene.node.Group;
import com.gl.ui.scene.node.Label;
import com.gl.ui.scene.node.Sprite;
import com.gl.ui.util.Metrics;
import com.telbenex.wallpaper.market.R;

public class RatingFaceView extends Group {
    private static final int iconSize = Metrics.toPixelsInt(72);
    private static final int margin = Metrics.toPixelsInt(15);
    /**
     * Caption x: half the icon plus the margin, so the text starts just right of the icon, whose
     * centre is at 0.
     */
    private static final int faceOffsetX = iconSize / 2 + margin;

    /**
     * An id of 0 means the texture is not loaded yet; update checks only faceBody's id to decide
     * whether to load all three.
     */
    private Texture faceBody = new Texture(0, false);
    private Texture faceEyes = new Texture(0, false);
    private Texture faceMouth = new Texture(0, false);
    private Group contentGroup = new Group();
    private Group faceLayers = new Group();
    private RatingAnchor anchor = new RatingAnchor();

    private Sprite bodySprite;
    private Sprite eyesSprite;
    private Sprite mouthSprite;
    private Label textLabel;

    public RatingFaceView() {
        // 3: the anchor box extends to the right of its origin
        anchor.setHorizontalAlign(3);

        bodySprite = new Sprite(iconSize, iconSize);
        bodySprite.getTextures().add(faceBody);
        bodySprite.setColor(new RgbaColor(0xffdddddd));

        eyesSprite = new Sprite(iconSize, iconSize);
        eyesSprite.getTextures().add(faceEyes);

        mouthSprite = new Sprite(iconSize, iconSize);
        mouthSprite.getTextures().add(faceMouth);

        textLabel = new Label();
        textLabel.setTextSize(60);
        textLabel.setTextColor(0xffdddddd);
        textLabel.setBold(true);
        textLabel.setText(R.string.text_excellent);
        textLabel.setAlignment(1);
        // Measured here because textCenterOffset and layoutText both read the resulting text
        // width.
        textLabel.measure();
        textLabel.position().x = faceOffsetX;

        anchor.addChild(textLabel);

        faceLayers.addChild(bodySprite);
        faceLayers.addChild(eyesSprite);
        faceLayers.addChild(mouthSprite);

        addChild(contentGroup);

        contentGroup.position().x = textCenterOffset();

        contentGroup.addChild(anchor);
        contentGroup.addChild(faceLayers);

        layoutText();
    }

    private void layoutText() {
        // The mask spans icon, margin and text; setMaskSize reapplies the right-extending alignment
        // set above.
        anchor.setMaskSize(textLabel.getTextWidth() + margin + iconSize, textLabel.getLineHeight()
                - textLabel.getTextHeight());
    }

    /**
     * Shifts the group so the icon-plus-text block is symmetric about 0. Text 300, icon 72 and
     * margin 15 give a width of 387 and an offset of -193.5 + 36 = -157.5, so the block spans
     * -193.5 to 193.5.
     */
    private float textCenterOffset() {
        float width = textLabel.getTextWidth() + iconSize + margin;
        return -width / 2f + iconSize / 2f;
    }

    @Override
    public void update() {
        // Runs until faceBody receives an id, and all three loads are issued together on that
        // pass.
        if (faceBody.id == 0) {
            Engine.textureLoader().load(faceBody, R.drawable.rate_face);
            Engine.textureLoader().load(faceEyes, R.drawable.rate_face_eyes);
            Engine.textureLoader().load(faceMouth, R.drawable.rate_face_mouth);
        }
    }
}
