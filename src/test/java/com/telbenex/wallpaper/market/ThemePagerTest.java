/*
 * Robolectric tests of the main screen's theme pager and the daily theme recommendation, against
 * StubCalls. Both theme tabs list the stub's themes in order, and a tap opens the store app at the
 * theme's link. Tab switches are logged as a tap or a swipe report, and the HDPush recommendation
 * shows once as a dialog when the theme tab opens. setUp prepares the stub, the image loader's
 * context and a fake store activity. waitFor and StubCalls.until poll while idling the main
 * looper, and nextStarted and drainStarted read the queue of started activities.
 */
package com.telbenex.wallpaper.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telbenex.wallpaper.commonutils.prefs.LauncherSettings;
import com.telbenex.wallpaper.data.api.theme.Theme;
import com.telbenex.wallpaper.data.base.StubCalls;
import com.telbenex.wallpaper.market.adapter.WallpaperBaseAdapter;
import com.telbenex.wallpaper.market.adapter.WallpaperPagerAdapter;
import com.telbenex.wallpaper.market.dialog.ThemeRecommendDialog;
import com.telbenex.wallpaper.market.imageloader.ImageLoaderManager;
import com.telbenex.wallpaper.market.list.AbstractListFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** Issue 12: the theme tabs of the main screen and the daily theme recommendation, against the stub. */
@RunWith(RobolectricTestRunner.class)
public class ThemePagerTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StubCalls.init();
        // What MainApplication.initMainProcess sets up for the image loader on a later run.
        ImageLoaderManager.setAppContext(app);
        // A Play Store that takes market: and https: links, so IntentLauncher finds a handler in its package.
        ComponentName play = new ComponentName("com.android.vending", "com.android.vending.Details");
        // The filter is what lets VIEW intents with market: or https: data resolve to the fake
        // store activity.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(play);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("market");
        filter.addDataScheme("https");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(play, filter);
    }

    /**
     * Polls every 20 ms for up to 10 s, idling the main looper each round so results posted from
     * background loads are delivered; a final check carries the failure message.
     */
    private static void waitFor(String what, BooleanSupplier done) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(what, done.getAsBoolean());
    }

    /** The next activity started, skipping none: the test drains the ones started before. */
    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    private void drainStarted() {
        // Empties the queue, so the next nextStarted returns what the following tap starts and not
        // an activity the screen started before.
        while (nextStarted() != null) { }
    }

    /** The tab and inlet values of the beautify_apkwp_wallpaper_tab reports, in order, e.g. "9/1". */
    static List<String> tabReports() {
        List<String> reports = new ArrayList<>();
        boolean inTabReport = false;
        // A report's tab line comes before its inlet line, so tab holds the last tab seen until an
        // inlet completes a pair, e.g. tab 9 then inlet 1 gives 9/1.
        String tab = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.startsWith("-----model:")) {
                inTabReport = item.msg.startsWith("-----model:beautify_apkwp_wallpaper_tab,");
            } else if (inTabReport && item.msg.startsWith("---keytab, value:")) {
                tab = item.msg.substring("---keytab, value:".length());
            } else if (inTabReport && item.msg.startsWith("---keyinlet, value:")) {
                reports.add(tab + "/" + item.msg.substring("---keyinlet, value:".length()));
            }
        }
        return reports;
    }

    private static void assertOpensPlay(String url, Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The intent must name the store package itself, not leave the choice to any VIEW handler.
        assertEquals("com.android.vending", intent.getPackage());
        assertEquals(url, intent.getDataString());
    }

    @Test
    public void bothThemeTabsListTheStubThemesAndATapOpensPlay() throws Exception {
        MainInterfaceActivity activity = Robolectric.buildActivity(MainInterfaceActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.theme_view_pager);
        assertEquals("starts on the Launcher tab", 1, pager.getCurrentItem());
        String[] paths = {"/theme/hdpromote?count=20", "/ThemeApi/tlist?count=21"}; // tab 0 Keyboard, tab 1 Launcher
        int[] cells = {R.id.img_left, R.id.img_mid, R.id.img_right};
        // Tab 1 first, since it is open at start; tab 0 is reached by its title in the indicator.
        for (int tab = 1; tab >= 0; tab--) {
            if (tab == 0) {
                // Tap the Keyboard title of the indicator.
                CommonNavigator navigator = (CommonNavigator) ((ViewGroup) activity.findViewById(R.id.theme_magic_indicator2)).getChildAt(0);
                ((ViewGroup) navigator.getPagerTitleView(0)).getChildAt(0).performClick();
                assertEquals(0, pager.getCurrentItem());
            }
            AbstractListFragment fragment = (AbstractListFragment) ((WallpaperPagerAdapter) pager.getAdapter()).getItem(tab);
            WallpaperBaseAdapter adapter = fragment.getAdapter();
            waitFor("themes of tab " + tab, () -> adapter.getCount() > 0);

            // The themes the list's rows show, left to right, top to bottom.
            List<String> shown = new ArrayList<>();
            List<View> images = new ArrayList<>();
            // Every row view is built fresh; cells that are absent or have no Theme tag are
            // skipped, so only real themes are collected, left to right.
            for (int row = 0; row < adapter.getCount(); row++) {
                View rowView = adapter.getView(row, null, (ViewGroup) fragment.getView());
                for (int cell : cells) {
                    View image = rowView.findViewById(cell);
                    if (image != null && image.getTag() instanceof Theme) {
                        shown.add(((Theme) image.getTag()).getPackageName());
                        images.add(image);
                    }
                }
            }
            // The expected order is taken from the stub's own answer for the tab's path: the
            // package names of its data array.
            JSONArray expected = new JSONObject(StubCalls.stub(paths[tab])).getJSONArray("data");
            List<String> expectedPackages = new ArrayList<>();
            for (int i = 0; i < expected.length(); i++) expectedPackages.add(expected.getJSONObject(i).getString("package_name"));
            assertEquals(expectedPackages, shown);
            // After the first cover's bitmap arrives, its cell's left mask must be hidden.
            StubCalls.until("cover of tab " + tab, () -> ((Theme) images.get(0).getTag()).getThumbBitmap() != null);
            View cell = (View) images.get(0).getParent();
            assertEquals("a loaded cover drops its loading mask", View.GONE, cell.findViewById(R.id.left_mask).getVisibility());

            drainStarted();
            // The second theme is tapped; the started intent must open the store at that theme's
            // stub url.
            images.get(1).performClick();
            assertOpensPlay(expected.getJSONObject(1).getString("url"), nextStarted());
        }
    }

    @Test
    public void aTitleTapIsReportedOnceAsATapAndTheNextSwipeAsASwipe() {
        MainInterfaceActivity activity = Robolectric.buildActivity(MainInterfaceActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.theme_view_pager);
        CommonNavigator navigator = (CommonNavigator) ((ViewGroup) activity.findViewById(R.id.theme_magic_indicator2)).getChildAt(0);
        // Reports logged before this test are counted, so only the two new ones are compared.
        int before = tabReports().size();

        ((ViewGroup) navigator.getPagerTitleView(0)).getChildAt(0).performClick(); // Keyboard, from Launcher
        pager.setCurrentItem(1); // as a swipe back to Launcher ends

        List<String> reports = tabReports();
        assertEquals(List.of("9/1", "10/2"), reports.subList(before, reports.size()));
    }

    @Test
    public void dailyPushRecommendationIsOfferedOnTheThemeTabAndOpensPlay() throws Exception {
        // onCreate runs CoverImageLoader.checkDailyPush().
        MainInterfaceActivity activity = Robolectric.buildActivity(MainInterfaceActivity.class).setup().get();
        // The push answer is stored in settings before the dialog can be offered.
        waitFor("recommendation stored", () -> LauncherSettings.getInstance().getRecommendTheme1Pkg() != null);
        // The package the dialog's download must link to.
        String pkg = new JSONObject(StubCalls.stub("/HDPush")).getJSONArray("data").getJSONObject(0).getString("package_name");

        // Opening the theme tab shows the stored recommendation and clears it from settings.
        activity.findViewById(R.id.theme_pager_tab).performClick();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.theme_pager).getVisibility());
        ThemeRecommendDialog dialog = (ThemeRecommendDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ImageView cover = dialog.findViewById(R.id.cover);
        waitFor("cover image", () -> cover.getDrawable() != null);
        assertNull("offered once", LauncherSettings.getInstance().getRecommendTheme1Pkg());
        // The content, narrower than the dialog's full-window frame, sits in its middle.
        ViewGroup frame = (ViewGroup) ((ViewGroup) dialog.getWindow().findViewById(android.R.id.content)).getChildAt(0);
        View content = frame.getChildAt(0);
        // Centred means equal margins, e.g. a frame 1080 wide with content from 90 to 990 leaves
        // 90 on each side.
        assertTrue(content.getWidth() < frame.getWidth());
        assertEquals(frame.getWidth() - content.getRight(), content.getLeft());

        drainStarted();
        View download = dialog.findViewById(R.id.download);
        long now = SystemClock.uptimeMillis();
        // A down then an up 50 ms later at (5, 5), inside the button, as a finger tap.
        download.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        download.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));

        // The link carries the theme's package and a referrer, and the dialog is closed once the
        // store opens.
        assertOpensPlay("https://play.google.com/store/apps/details?id=" + pkg + "&referrer=utm_source%3Dhdw_theme_kp", nextStarted());
        assertFalse(dialog.isShowing());
    }
}
