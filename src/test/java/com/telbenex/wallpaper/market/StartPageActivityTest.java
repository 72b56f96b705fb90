/*
 * Robolectric tests of the launch path. On a first run StartPageActivity shows the welcome page,
 * its two links open WebViewActivity, and Continue runs the process init, clears the first-run
 * flag and opens the main screen, whose list fills from the stub. On a later run the application's
 * onCreate has initialised already, StartPageActivity forwards straight on, and the main screen
 * shows its own welcome until the intro ends. freshInstall resets the static state that outlives a
 * test in one JVM, and tearDown restores the default crash handler.
 */
package com.telbenex.wallpaper.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.telbenex.wallpaper.commonutils.prefs.LauncherSettings;
import com.telbenex.wallpaper.data.base.StubCalls;
import com.telbenex.wallpaper.data.model.DailyWallpaperModel;
import com.telbenex.wallpaper.market.adapter.WallpaperListAdapter;
import com.telbenex.wallpaper.market.list.WallpaperListFragment;
import com.telbenex.wallpaper.market.webview.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

/** The start as Android runs it: MainApplication, then the launcher StartPageActivity, then the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartPageActivityTest {

    /**
     * Read when the test instance is created, before any init installs its handler, so tearDown
     * can put back the one from before.
     */
    private final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

    /**
     * Each test starts as a new install's process: MainApplication's static flag, the first-run pref
     * (kept by the static PrefsHelper) and the cached daily wallpaper must not carry over from
     * another test in this JVM.
     */
    @Before
    public void freshInstall() throws Exception {
        // Cleared through reflection with setAccessible, so MainApplication treats the next init
        // as the first in this process.
        Field initialized = MainApplication.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.setBoolean(null, false);
        LauncherSettings.getInstance().setFirstRunDailyWallpaper(true);
        // A null cache, so no day's wallpaper from an earlier test reaches this one.
        DailyWallpaperModel.getInstance().setTheDayWallpaperCache(null);
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(previous); // initByProcess installs the crash handler
    }

    /** Idles the main looper for the welcome page's intro. */
    private static void idleIntro() {
        // 3 s of looper time runs the intro's delayed steps without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void firstRunWelcomeThenContinueOpensMainScreenWithTheFirstPage() throws Exception {
        StartPageActivity start = Robolectric.buildActivity(StartPageActivity.class).setup().get();
        View continueButton = start.findViewById(R.id.tv_continue_botton);
        assertEquals(View.VISIBLE, start.findViewById(R.id.start_welcome_page).getVisibility());
        assertEquals(View.INVISIBLE, continueButton.getVisibility());
        idleIntro();
        assertEquals(View.VISIBLE, continueButton.getVisibility());
        assertEquals(View.VISIBLE, start.findViewById(R.id.tv_privacy_content).getVisibility());

        // Pairs of link view and the title its page must show; each tap's intent is then launched
        // to check the title and the URL the web view loaded.
        int[][] links = {{R.id.tv_term_service, R.string.terms_of_service}, {R.id.tv_privacy_policy, R.string.privacy_policy}};
        for (int[] link : links) {
            start.findViewById(link[0]).performClick();
            Intent intent = shadowOf(start).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
            WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
            assertEquals(start.getString(link[1]), ((TextView) web.findViewById(R.id.title)).getText().toString());
            assertEquals(intent.getStringExtra("url"), shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        }

        continueButton.performClick();
        assertSame(RuntimeEnvironment.getApplication(), MainApplication.getAppContext()); // initByProcess ran
        assertFalse(LauncherSettings.getInstance().isFirstRunDailyWallpaper());
        assertTrue(start.isFinishing());
        Intent main = shadowOf(start).getNextStartedActivity();
        assertEquals(MainInterfaceActivity.class.getName(), main.getComponent().getClassName());
        // The extra is what separates the two tests' main screens: with start_page the list shows
        // at once, without it the main screen shows its welcome first.
        assertEquals("start_page", main.getStringExtra("source"));

        MainInterfaceActivity activity = Robolectric.buildActivity(MainInterfaceActivity.class, main).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mian_layout).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.start_welcome_page).getVisibility());
        ViewPager pager = activity.findViewById(R.id.view_pager);
        assertEquals(4, pager.getAdapter().getCount());
        // instantiateItem gives the fragment of the current page, so its adapter can be awaited.
        WallpaperListFragment list = (WallpaperListFragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        WallpaperListAdapter adapter = (WallpaperListAdapter) list.getAdapter();
        StubCalls.until("the first page of wallpapers", () -> adapter.getCount() > 0);
        // The default tab (New, or Popular once the stub's config came) lists the stub's first page:
        // 30 wallpapers, two a row.
        assertEquals(15, adapter.getCount());
        assertTrue(adapter.getItemAt(0).leftWallpaper.aliasTitle.startsWith("wp"));
    }

    @Test
    public void laterRunForwardsToMainScreenWhichShowsWelcomeUntilItsCallback() throws Exception {
        LauncherSettings.getInstance().setFirstRunDailyWallpaper(false);
        // onCreate is called again as a later launch; with the first-run flag false it
        // initialises, as isInitialized confirms.
        RuntimeEnvironment.getApplication().onCreate(); // a later launch's application start
        assertTrue(MainApplication.isInitialized());

        StartPageActivity start = Robolectric.buildActivity(StartPageActivity.class).setup().get();
        assertTrue(start.isFinishing());
        Intent main = shadowOf(start).getNextStartedActivity();
        assertEquals(MainInterfaceActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(null, main.getStringExtra("source"));

        MainInterfaceActivity activity = Robolectric.buildActivity(MainInterfaceActivity.class, main).setup().get();
        View mainLayout = activity.findViewById(R.id.mian_layout);
        View welcome = activity.findViewById(R.id.start_welcome_page);
        assertEquals(View.VISIBLE, welcome.getVisibility());
        assertEquals(View.INVISIBLE, mainLayout.getVisibility());
        // Once the intro time passes, the welcome hides and the list shows.
        idleIntro();
        assertEquals(View.INVISIBLE, welcome.getVisibility());
        assertEquals(View.VISIBLE, mainLayout.getVisibility());
    }
}
