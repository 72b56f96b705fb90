/*
 * Shows an app rating prompt drawn by a SceneHost inside a plain FrameLayout and reports user
 * actions with the START_BY extra as the source. onCreate only creates the host and reports action
 * "1"; the scene content, a black backdrop that fades in and a RatingWindow with its entrance
 * animation, is built once the host calls onSceneReady. openMarket is a static helper that opens
 * this app's store page and returns whether the Play Store app itself was targeted. Back reports
 * action "4" and closes with a fade-out transition.
 */
package com.telbenex.wallpaper.market;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.telbenex.wallpaper.market.rating.RatingWindow;
import com.telbenex.wallpaper.market.userbehavior.UserBehaviorLog;
import com.gl.ui.SceneHost;
import com.gl.ui.util.Metrics;
import com.gl.ui.graphics.res.RgbaColor;
import com.gl.ui.scene.tween.TweenSpec;
import com.gl.ui.scene.tween.Tweener;
import com.gl.ui.scene.node.Group;
import com.gl.ui.scene.shape.RectShape;

public class RatingActivity extends Activity implements SceneHost.Callback {

    private SceneHost ratingWidget;
    private RatingWindow ratingWindow;
    private String startSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout rootLayout = new FrameLayout(this);
        setContentView(rootLayout);

        ratingWidget = new SceneHost(this.getApplicationContext());
        // The callback is set before the host's view is added, so onSceneReady reaches this
        // activity.
        ratingWidget.setCallback(this);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        rootLayout.addView(ratingWidget.getView(), params);
        // Read before the first report because it is sent as the action value; it is null when the
        // extra is absent.
        startSource = getIntent().getStringExtra("START_BY");
        reportAction("1");
    }

    public void reportAction(String type){
        // startSource goes in the "action" field and the passed type in "class".
        UserBehaviorLog.report(false, "beautify_apkwp_wallpaper_score", "action", startSource, "class", type);
    }

    @Override
    public void onSceneReady() {
        Group rootGroup = ratingWidget.getRootGroup();

        // Full-screen black backdrop that fades in behind the rating window.
        RectShape backdrop = new RectShape(Metrics.screenWidth, Metrics.screenHeight, rootGroup);
        // The colour is opaque black, but the shape starts at alpha 0 and is tweened to 160 over
        // 500.
        RgbaColor backdropColor = new RgbaColor(0xFF000000);
        backdrop.setColor(backdropColor);
        backdrop.setAlpha(0.0F);
        TweenSpec fadeIn = new TweenSpec();
        fadeIn.setTargetAlpha(160);

        Tweener.animate(backdrop, 500, fadeIn);
        rootGroup.addChild(backdrop);

        ratingWindow = new RatingWindow(this);
        // The window starts at alpha 255 instead of fading in like the backdrop; its own entrance
        // animation follows.
        ratingWindow.setAlpha(255.0F);
        rootGroup.addChild(ratingWindow);
        ratingWindow.startEntranceAnimation();
    }

    public static boolean openMarket(Context context) {
        // Returns true only when the Play Store launch intent exists and starting it does not
        // throw; the generic view intent and the web fallback both return false.
        boolean result = true;
        final String pkg = context.getPackageName();
        try {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.android.vending");
            if (intent != null) {
                // Points the launch intent at a specific store activity so the market URI is
                // opened there.
                ComponentName cn = new ComponentName("com.android.vending", "com.google.android.finsky.activities.LaunchUrlHandlerActivity");
                intent.setComponent(cn);
            } else {
                result = false;
                intent = new Intent(Intent.ACTION_VIEW);
            }
            // Both branches open the same market URI for this app's package name.
            intent.setData(Uri.parse("market://details?id=" + pkg));
            context.startActivity(intent);
        } catch (Exception e) {
            // Any exception above, including a failed start, falls back to the store's web page
            // for the same package.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + pkg)));
            result = false;
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back handling with a report of action "4" and the animated finish.
        reportAction("4");
        finishWithAnimation();
    }

    public void finishWithAnimation() {
        finish();
        // Called right after finish so the exit uses the fade-out resource, with no enter
        // animation for the screen underneath.
        overridePendingTransition(0, R.anim.activity_alpha_anim_out);
    }
}
