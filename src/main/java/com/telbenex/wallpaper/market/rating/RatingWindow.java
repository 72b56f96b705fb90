/*
 * Builds the rating dialog as a scene group: a shadow, a light background, a blue panel holding
 * the face and the star carousel, a wrapped message, a full-width rate button and a close icon.
 * The constructor measures the message first, because its height sets the static window height
 * that every later offset reads. startEntranceAnimation then slides the background, close icon,
 * message and button up from below to their offsets, with staggered delays. The rate button posts
 * a task that reports action "2", finishes the activity with animation and opens the market. The
 * close icon clears the stored rate show count and time, reports "3" and finishes.
 */
package com.telbenex.wallpaper.market.rating;

import android.view.MotionEvent;

import com.gl.ui.Engine;
import com.gl.ui.graphics.res.RgbaColor;
import com.gl.ui.scene.event.ClickListener;
import com.gl.ui.scene.node.ColorButton;
import com.gl.ui.scene.node.Group;
import com.gl.ui.scene.node.ImageNode;
import com.gl.ui.scene.node.Label;
import com.gl.ui.scene.node.Node;
import com.gl.ui.scene.node.Sprite;
import com.gl.ui.scene.node.patch.NinePatchInfo;
import com.gl.ui.scene.tween.Easing;
import com.gl.ui.scene.tween.Interpolator;
import com.gl.ui.scene.tween.TweenSpec;
import com.gl.ui.scene.tween.Tweener;
import com.gl.ui.util.Metrics;
import com.telbenex.wallpaper.commonutils.prefs.LauncherSettings;
import com.telbenex.wallpaper.market.R;
import com.telbenex.wallpaper.market.RatingActivity;
import com.telbenex.wallpaper.market.stars.StarCarousel;

public class RatingWindow extends Group {
    public static final int windowWidth = Metrics.toPixelsInt(820);
    /**
     * Static and recomputed by every constructor from the measured message height; each offset
     * below is derived from it.
     */
    public static int windowHeight;
    public static int sideMargin = Metrics.toPixelsInt(100);
    public static int topMargin = Metrics.toPixelsInt(60);

    public static final int panelHeight = Metrics.toPixelsInt(400);
    public static final int buttonHeight = Metrics.toPixelsInt(125);
    public static final int bottomPadding = Metrics.toPixelsInt(23);

    public static int messageHeight;
    public static float messageOffsetY;
    public static float closeOffsetY;
    public static float buttonStartY;
    public static float buttonOffsetY;

    private RatingShadow shadow;
    private Sprite background;

    private ImageNode panel;
    private RatingFaceView faceView;
    private Label messageText;
    private ColorButton rateButton;
    private ImageNode closeButton;

    public StarCarousel indicator;

    private RatingActivity activity;

    public RatingWindow(RatingActivity activity) {
        this.activity = activity;

        messageText = new Label();
        messageText.setTextSize(45);
        messageText.setText(R.string.text_rate_message);
        messageText.setTextColor(0xff666666);
        messageText.setMultiLine(true);
        messageText.setGravity(1);
        messageText.setAlignment(0);
        messageText.setMaxWidth(windowWidth - sideMargin);
        messageText.measure();
        // Read after measure, so the value is the wrapped height under the width limit of
        // windowWidth minus sideMargin.
        messageHeight = (int) messageText.getTextHeight();

        // Taller messages grow the window; with 60, 400, 100, 125 and 23 px this is 60 + 400 +
        // 100 + 60 + 125 + 23 = 768.
        windowHeight = topMargin + panelHeight + messageHeight + topMargin
                + buttonHeight + bottomPadding;

        NinePatchInfo shadowShape = new NinePatchInfo(19, 119, 1, 101,
                138, 160);

        shadow = new RatingShadow(windowWidth, windowHeight, Metrics.scale,
                shadowShape, R.drawable.rate_window_shadow);
        shadow.setDrawSize(windowWidth, windowHeight);
        addChild(shadow);

        background = new Sprite(windowWidth, windowHeight);
        background.setColor(new RgbaColor(0xffdddddd));
        addChild(background);

        panel = new ImageNode() {
            @Override
            public void update() {
                super.update();
                // Recomputed every frame relative to the background, so the panel follows the
                // background while it tweens in. With a window height of 768 and a panel of 400,
                // the panel sits 184 above the background's y.
                position().y = (windowHeight - panelHeight) / 2f + background.position().y;
            }
        };
        panel.setImageResource(R.drawable.rate_window_blue_background);
        panel.setSize(windowWidth, panelHeight);

        faceView = new RatingFaceView();
        faceView.position().y = -Metrics.toPixels(120f);
        panel.addChild(faceView);

        // With the 768 px window this is 384 - 400 - 60 = -76, just below the panel.
        messageOffsetY = windowHeight / 2f - panelHeight - topMargin;
        addChild(messageText);

        rateButton = new ColorButton(windowWidth, buttonHeight,
                0xffff8000, 0xffc56200) {

            @Override
            public void onClick() {
                Runnable openAction = new Runnable() {
                    @Override
                    public void run() {
                        activity.reportAction("2");
                        activity.finishWithAnimation();
                        RatingActivity.openMarket(activity);
                    }
                };
                // The click only posts the task; reporting, finishing and opening the market run
                // later on the handler from Engine.uiHandler().
                Engine.uiHandler().post(openAction);
            }
        };
        rateButton.setTextSize(45);
        rateButton.setText(R.string.text_rate_first_rate);
        addChild(rateButton);
        // Centre of a button flush with the bottom edge: -384 + 62.5 = -321.5 for a 768 px window.
        buttonStartY = -windowHeight / 2f + buttonHeight / 2f;
        buttonOffsetY = buttonStartY;

        indicator = new StarCarousel();
        indicator.position().y = Metrics.toPixels(50f);
        panel.addChild(indicator);

        closeButton = new ImageNode();
        closeButton.position().x = windowWidth / 2f - Metrics.toPixels(40f);
        // The close icon's x and y offsets both place it 40 px in from the window's right and top
        // edges.
        closeOffsetY = windowHeight / 2f - Metrics.toPixels(40f);
        closeButton.setImageResource(R.drawable.rate_window_close);
        closeButton.setSize(Metrics.toPixels(32f), Metrics.toPixels(32f));
        closeButton.setClickListener(new ClickListener(closeButton) {
            @Override
            public void onClick(MotionEvent event) {
                // Both rate show settings are reset to 0 before the action is reported and the
                // activity finishes.
                LauncherSettings.getInstance().setRateShowCount(0);
                LauncherSettings.getInstance().setRateShowTime(0);
                activity.reportAction("3");
                activity.finishWithAnimation();
            }
        });
        closeButton.setHitAreaScale(4, 4, 1f);

        addChild(panel);
        addChild(closeButton);
    }

    public void startEntranceAnimation() {
        indicator.startAll();
        // Given only to the background tween, so the carousel is reset once the background
        // finishes its slide.
        Runnable endAction = new Runnable() {
            @Override
            public void run() {
                indicator.reset();
            }
        };
        // Delays of 0, 0, 100 and 200 ms stagger the four slides over the same 750 ms duration.
        animateIn(background, 0, 750, 0, Easing.EASE_OUT, endAction);
        animateIn(closeButton, closeOffsetY, 750, 0, Easing.EASE_OUT, null);
        animateIn(messageText, messageOffsetY, 750, 100, Easing.EASE_OUT, null);
        animateIn(rateButton, buttonOffsetY, 750, 200, Easing.EASE_OUT, null);

        onLayoutComplete();
    }

    private void onLayoutComplete() {

    }

    /**
     * Starts the node at screenHeight - windowHeight - y and tweens y to the target. With a 1920
     * px screen, a 768 px window and a target of 0, the node starts at 1152.
     */
    private void animateIn(Node node, float y, int duration,
            int delay, Interpolator ease, Runnable endAction) {
        // Set the initial position
        node.position().y = Metrics.screenHeight - windowHeight - y;
        TweenSpec tween = new TweenSpec();
        tween.setOnEnd(endAction);
        tween.setTargetY(y);
        tween.setInterpolator(ease);
        tween.setDelay(delay);

        // Any running tween on this node is cancelled, so a second call restarts from the start
        // position instead of competing with the old tween.
        Tweener.cancel(node);
        Tweener.animate(node, duration, tween);
    }

    public void onEntranceDone() {

    }
}
