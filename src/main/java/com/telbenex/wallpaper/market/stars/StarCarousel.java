/*
 * Lays out five StarBurstView stars in a fan around a center star and reveals them in timed steps.
 * The constructor places each side outward from index 2 and gives each star an order equal to its
 * distance from the center. It then sorts by that order, largest first, and adds the children in
 * that sorted order. reset() shows the stars 170 ms apart in the same sorted order.
 * beforeDrawChildren draws each star's highlight sprite at that star's position.
 */
package com.telbenex.wallpaper.market.stars;

import com.gl.ui.scene.node.Group;
import com.gl.ui.scene.node.Node;
import com.gl.ui.util.Metrics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Row of five stars spread out from the center, revealed one after another
 */
public class StarCarousel extends Group {

    private final static int SPACING_X = Metrics.toPixelsInt(120.0F);
    private final static int SPACING_Y = Metrics.toPixelsInt(32.0F);
    private final static int PADDING_Y = Metrics.toPixelsInt(10.0F);
    private final static int ANGLE_STEP = Metrics.toPixelsInt(15.0F);

    private ArrayList<StarBurstView> stars;

    public StarCarousel() {

        // The textures are static and shared by every star, so zeroing their ids makes this
        // carousel's first show() load them again.
        StarBurstView.resetTextures();

        stars = new ArrayList<StarBurstView>();
        for (int i = 0; i < 5; i++) {
            stars.add(new StarBurstView());
        }

        int centerStar = 2;
        int zpos = 0;

        int firstLeftStar = 1;
        float leftX = -SPACING_X;
        float leftY = -PADDING_Y;
        float leftAngle = ANGLE_STEP;

        int firstRightStar = 3;
        float rightX = SPACING_X;
        float rightY = -PADDING_Y;
        float rightAngle = -ANGLE_STEP;

        StarBurstView temp = stars.get(centerStar);
        temp.setOrder(zpos);

        int index = firstLeftStar;

        // Each step outward moves one more SPACING_X from the center, lowers y by SPACING_Y and
        // grows the rotation magnitude by ANGLE_STEP. Index 1 gets (-SPACING_X, -PADDING_Y) and index
        // 0 gets (-2*SPACING_X, -PADDING_Y-SPACING_Y). Right-side rotations are the negatives.
        for (; index > -1; index--) {
            // calculate z-order
            zpos = Math.abs(index - centerStar);
            // The order is the distance from index 2: 1 for index 1 and 2 for index 0. The right
            // loop gives 1 to index 3 and 2 to index 4.
            temp = stars.get(index);
            temp.setOrder(zpos);

            temp.position().x = leftX;
            temp.position().y = leftY;
            temp.setRotation(leftAngle);
            leftAngle += ANGLE_STEP;

            leftX -= SPACING_X;
            leftY -= SPACING_Y;
        }

        index = firstRightStar;

        for (; index < 5; index++) {
            // calculate z-order
            zpos = Math.abs(index - centerStar);
            temp = stars.get(index);
            temp.setOrder(zpos);

            temp.position().x = rightX;
            temp.position().y = rightY;
            temp.setRotation(rightAngle);
            rightAngle += -ANGLE_STEP;

            rightX += SPACING_X;
            rightY -= SPACING_Y;
        }

        // reorder the stars based on the z-depth (stars closer to center are
        // higher z-order)
        Collections.sort(stars, new Comparator() {
            @Override
            public int compare(Object object1, Object object2) {
                // A larger order sorts first, and Collections.sort is stable, so the list becomes
                // indexes 0, 4, 1, 3, 2 and the center star is added last.
                return compareStars((StarBurstView) object1, (StarBurstView) object2);
            }

            public final int compareStars(StarBurstView object1, StarBurstView object2) {
                if (object1.getOrder() > object2.getOrder()) {
                    return -1;
                } else {
                    if (object1.getOrder() < object2.getOrder()) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            }
        });

        for (StarBurstView star : stars) {
            addChild(star);
        }

    }

    @Override
    public void beforeDrawChildren() {

        for (Node child : getChildren()) {
            // The cast holds because the constructor adds only StarBurstView children.
            // highlightSprite is not a child of the star, so its position is copied from the star
            // here before each draw.
            StarBurstView star = (StarBurstView) child;
            star.highlightSprite.position().set(star.position());
            star.highlightSprite.draw();
        }
    }

    public void startAll() {
        for (StarBurstView star : stars) {
            star.start();
        }
    }

    public void reset() {
        // startAll first scales each main sprite to zero and shows the highlights. The delays then
        // follow the sorted list: 0, 170, 340, 510 and 680 ms for indexes 0, 4, 1, 3 and 2, so the
        // outer pair comes first and the center last.
        startAll();
        int delay = 0;
        for (StarBurstView star : stars) {
            star.show(delay);
            delay += 170;
        }
    }
}
