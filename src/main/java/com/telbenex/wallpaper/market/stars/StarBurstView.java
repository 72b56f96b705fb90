package com.telbenex.wallpaper.market.stars;

import com.b.a.a.a.h;
import com.telbenex.wallpaper.market.R;

/**
 * Star sprite with two sparkle effects, revealed with a scale animation
 */
public class StarBurstView extends com.b.a.d.c.c {

    /**
     * These handles are static, so every StarBurstView shares them. Each load call below runs only
     * while the handle's field a is 0.
     */
    private static h enableStar = new h(0, false);
    private static h disableStar = new h(0, false);
    private static h littleStarWhite = new h(0, false);
    private static h littleStarYellow = new h(0, false);

    private com.b.a.d.c.d mainSprite = new com.b.a.d.c.d(com.b.a.c.a_2.a(200.0F), com.b.a.c.a_2.a(200.0F));
    public com.b.a.d.c.d highlightSprite = new com.b.a.d.c.d(com.b.a.c.a_2.a(200.0F), com.b.a.c.a_2.a(200.0F)) {
        @Override
        public void a() {
            // The disableStar load is deferred to this override. It runs again whenever
            // resetTextures has zeroed the handle.
            if (disableStar.a == 0) {
                com.b.a.a_2.b().a(disableStar,
                        R.drawable.mark_star_disable);
            }
        }
    };
    private SparkleEffect leftStar;
    private SparkleEffect rightStar;

    private int order;

    /**
     * Zeroing a on all four shared handles makes the next guarded load calls run again.
     * StarCarousel does this in its constructor.
     */
    public static void resetTextures() {
        enableStar.a = 0;
        disableStar.a = 0;
        littleStarWhite.a = 0;
        littleStarYellow.a = 0;
    }

    public StarBurstView() {

        // highlightSprite is not passed to a(...) here, unlike mainSprite and the sparkles.
        // StarCarousel.Z updates it from this view instead.
        highlightSprite.e().a(disableStar);

        a(mainSprite);

        // little stars

        leftStar = new SparkleEffect();
        leftStar.e().a(littleStarWhite);
        a(leftStar);

        rightStar = new SparkleEffect();
        rightStar.e().a(littleStarYellow);
        a(rightStar);
    }

    public void setScale(float scale) {
        highlightSprite.p().c = scale;
        mainSprite.p().c = scale;
    }

    public void setOrder(int value) {
        order = value;
    }

    public int getOrder() {
        return order;
    }

    private void loadTextures() {
        if (enableStar.a == 0) {
            com.b.a.a_2.b().a(enableStar, R.drawable.mark_star_enable);
        }

        if (littleStarWhite.a == 0) {
            com.b.a.a_2.b().a(littleStarWhite, R.drawable.mark_little_star_w);
        }
        if (littleStarYellow.a == 0) {
            com.b.a.a_2.b().a(littleStarYellow, R.drawable.mark_little_star_y);
        }
    }

    public void start() {
        mainSprite.q().a(0.0F, 0.0F, 1.0F);
        leftStar.reset();
        rightStar.reset();
        highlightSprite.a(true);
    }

    public void show(int delayMs) {

        // This runs before the delay starts, so the loads are requested when show is called, not
        // when the star appears.
        loadTextures();
        final Runnable showTask = new Runnable() {
            @Override
            public void run() {
                mainSprite.e().a();
                mainSprite.e().a(enableStar);
                mainSprite.q().a(0.0F, 0.0F, 1.0F);

                // Its a() callback passes false to highlightSprite.a, undoing the true passed in
                // start().
                com.b.a.d.e.d fadeOut = new com.b.a.d.e.d() {
                    @Override
                    public void a() {
                        highlightSprite.a(false);
                    }
                };
                fadeOut.d(1.0F);
                fadeOut.e(1.0F);
                fadeOut.a(com.b.a.d.e.a_2.e);

                com.b.a.d.e.c.a(mainSprite);
                com.b.a.d.e.c.a(mainSprite, 300, fadeOut);

                leftStar.start();
                rightStar.start();
            }
        };

        // showTask runs after delayMs. StarCarousel.reset staggers this value for each star.
        com.b.a.a_2.c().a(showTask, delayMs);
    }
}
