package com.telbenex.wallpaper.market.stars;

import com.gl.ui.Engine;
import com.gl.ui.graphics.res.Texture;
import com.gl.ui.scene.node.Group;
import com.gl.ui.scene.node.Sprite;
import com.gl.ui.scene.tween.Easing;
import com.gl.ui.scene.tween.TweenSpec;
import com.gl.ui.scene.tween.Tweener;
import com.gl.ui.util.Metrics;
import com.telbenex.wallpaper.market.R;

/**
 * Star sprite with two sparkle effects, revealed with a scale animation
 */
public class StarBurstView extends Group {

    /**
     * These handles are static, so every StarBurstView shares them. Each load call below runs only
     * while the handle's id is 0.
     */
    private static Texture enableStar = new Texture(0, false);
    private static Texture disableStar = new Texture(0, false);
    private static Texture littleStarWhite = new Texture(0, false);
    private static Texture littleStarYellow = new Texture(0, false);

    private Sprite mainSprite = new Sprite(Metrics.toPixels(200.0F), Metrics.toPixels(200.0F));
    public Sprite highlightSprite = new Sprite(Metrics.toPixels(200.0F), Metrics.toPixels(200.0F)) {
        @Override
        public void update() {
            // The disableStar load is deferred to this override. It runs again whenever
            // resetTextures has zeroed the handle.
            if (disableStar.id == 0) {
                Engine.textureLoader().load(disableStar,
                        R.drawable.mark_star_disable);
            }
        }
    };
    private SparkleEffect leftStar;
    private SparkleEffect rightStar;

    private int order;

    /**
     * Zeroing id on all four shared handles makes the next guarded load calls run again.
     * StarCarousel does this in its constructor.
     */
    public static void resetTextures() {
        enableStar.id = 0;
        disableStar.id = 0;
        littleStarWhite.id = 0;
        littleStarYellow.id = 0;
    }

    public StarBurstView() {

        // highlightSprite is not passed to addChild here, unlike mainSprite and the sparkles.
        // StarCarousel.beforeDrawChildren updates it from this view instead.
        highlightSprite.getTextures().add(disableStar);

        addChild(mainSprite);

        // little stars

        leftStar = new SparkleEffect();
        leftStar.getTextures().add(littleStarWhite);
        addChild(leftStar);

        rightStar = new SparkleEffect();
        rightStar.getTextures().add(littleStarYellow);
        addChild(rightStar);
    }

    public void setRotation(float angle) {
        highlightSprite.rotation().z = angle;
        mainSprite.rotation().z = angle;
    }

    public void setOrder(int value) {
        order = value;
    }

    public int getOrder() {
        return order;
    }

    private void loadTextures() {
        if (enableStar.id == 0) {
            Engine.textureLoader().load(enableStar, R.drawable.mark_star_enable);
        }

        if (littleStarWhite.id == 0) {
            Engine.textureLoader().load(littleStarWhite, R.drawable.mark_little_star_w);
        }
        if (littleStarYellow.id == 0) {
            Engine.textureLoader().load(littleStarYellow, R.drawable.mark_little_star_y);
        }
    }

    public void start() {
        mainSprite.scale().set(0.0F, 0.0F, 1.0F);
        leftStar.reset();
        rightStar.reset();
        highlightSprite.setVisible(true);
    }

    public void show(int delayMs) {

        // This runs before the delay starts, so the loads are requested when show is called, not
        // when the star appears.
        loadTextures();
        final Runnable showTask = new Runnable() {
            @Override
            public void run() {
                mainSprite.getTextures().clear();
                mainSprite.getTextures().add(enableStar);
                mainSprite.scale().set(0.0F, 0.0F, 1.0F);

                // Its onEnd() callback passes false to highlightSprite.setVisible, undoing the true passed in
                // start().
                TweenSpec scaleIn = new TweenSpec() {
                    @Override
                    public void onEnd() {
                        highlightSprite.setVisible(false);
                    }
                };
                scaleIn.setTargetScaleX(1.0F);
                scaleIn.setTargetScaleY(1.0F);
                scaleIn.setInterpolator(Easing.EASE_OUT);

                Tweener.cancel(mainSprite);
                Tweener.animate(mainSprite, 300, scaleIn);

                leftStar.start();
                rightStar.start();
            }
        };

        // showTask runs after delayMs. StarCarousel.reset staggers this value for each star.
        Engine.uiHandler().postDelayed(showTask, delayMs);
    }
}
