/*
 * Robolectric tests of RatingActivity, a prompt drawn as a scene whose controls sit at
 * RatingWindow's offsets. open starts it as the detail screen does and idles through its entrance.
 * tap turns scene coordinates into a down/up pair on the host view. reportedActions reads the
 * class values logged for the score report. Each test checks the outcome and the reported
 * sequence, which in every test begins with 1, followed by the value of the action taken.
 */
package com.telbenex.wallpaper.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.gl.ui.util.Metrics;
import com.telbenex.wallpaper.commonutils.prefs.LauncherSettings;
import com.telbenex.wallpaper.market.rating.RatingWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RatingActivityTest {

    /** Opens the prompt as WallpaperDetail.maybePromptRating does and lets the entrance animation end. */
    private RatingActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RatingActivity.class);
        intent.putExtra("START_BY", "2");
        RatingActivity activity = Robolectric.buildActivity(RatingActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return activity;
    }

    /** Taps the scene host at a point given in scene coordinates (origin at the centre, y upwards). */
    private void tap(RatingActivity activity, float sceneX, float sceneY) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The scene host is the first child of the content root's first child.
        View host = ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        // Example: on a 400x600 host, scene point (0, 100) becomes (200, 200), x shifted right by
        // half the width and y flipped about the centre.
        float x = host.getWidth() / 2f + sceneX;
        float y = host.getHeight() / 2f - sceneY;
        long now = SystemClock.uptimeMillis();
        host.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        host.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idles so click work posted to the looper runs before the test checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The "class" values of the beautify_apkwp_wallpaper_score reports, in order. */
    private List<String> reportedActions() {
        List<String> actions = new ArrayList<String>();
        boolean inScoreReport = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Log lines come in groups: a -----model: line names a report and the ---keyclass
            // lines after it belong to it, until the next model line; only score report groups
            // count.
            if (item.msg.startsWith("-----model:")) {
                inScoreReport = item.msg.startsWith("-----model:beautify_apkwp_wallpaper_score,");
            } else if (inScoreReport && item.msg.startsWith("---keyclass, value:")) {
                actions.add(item.msg.substring("---keyclass, value:".length()));
            }
        }
        return actions;
    }

    @Test
    public void rateButtonOpensPlayStoreAndFinishes() {
        RatingActivity activity = open();

        // Taps the centre of the rate button.
        tap(activity, 0, RatingWindow.buttonOffsetY);

        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(Uri.parse("market://details?id=" + activity.getPackageName()), market.getData());
        assertTrue(activity.isFinishing());
        assertEquals(List.of("1", "2"), reportedActions());
    }

    @Test
    public void closeButtonResetsCountAndFinishes() {
        // The count is raised first so the reset to 0 can be seen.
        LauncherSettings.getInstance().incrementShowRateCount();
        RatingActivity activity = open();

        // x is half the window width less Metrics.toPixels(40f), near the right edge, at the close
        // button's height.
        tap(activity, RatingWindow.windowWidth / 2f - Metrics.toPixels(40f), RatingWindow.closeOffsetY);

        assertEquals(0, LauncherSettings.getInstance().getShowRateCount());
        assertTrue(activity.isFinishing());
        assertEquals(List.of("1", "3"), reportedActions());
    }

    @Test
    public void messageEndsAboveTheRateButton() {
        open();

        // With y upwards, a box's bottom is its centre offset less half its height and its top is
        // plus; the message's bottom must not go below the button's top.
        float messageBottom = RatingWindow.messageOffsetY - RatingWindow.messageHeight / 2f;
        assertTrue(messageBottom >= RatingWindow.buttonOffsetY + RatingWindow.buttonHeight / 2f);
    }

    @Test
    public void backReportsAndFinishes() {
        RatingActivity activity = open();

        activity.onBackPressed();

        assertTrue(activity.isFinishing());
        assertEquals(List.of("1", "4"), reportedActions());
    }
}
