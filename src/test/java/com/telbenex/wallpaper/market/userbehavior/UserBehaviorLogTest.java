/*
 * Checks that user behaviour events reach the analytics logger, seen as log lines under tag
 * kinfoc. Events are sent both from main process screens and through a LogServiceClient bound to
 * the real UserBehaviorLogService. Other tests use the two static helpers. newProcess resets the
 * LogServiceClient singleton and turns on real service binding. kinfocEvents drains the main
 * looper and thread 6, then returns the logged lines that name a model. tearDown clears the
 * binding property and restores the default uncaught exception handler.
 */
package com.telbenex.wallpaper.market.userbehavior;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.telbenex.wallpaper.commonutils.ThreadUtils;
import com.telbenex.wallpaper.commonutils.prefs.LauncherSettings;
import com.telbenex.wallpaper.market.MainApplication;
import com.telbenex.wallpaper.market.MainInterfaceActivity;
import com.telbenex.wallpaper.market.R;
import com.telbenex.wallpaper.market.WallpaperDetailActivity;
import com.telbenex.wallpaper.market.imageloader.ImageLoaderManager;
import com.telbenex.wallpaper.data.WallpaperInfoCache;
import com.telbenex.wallpaper.data.api.wallpaper.entity.WallPapersInfo;
import com.telbenex.wallpaper.data.api.wallpaper.entity.Wallpaper;
import com.telbenex.wallpaper.data.base.StubCalls;
import com.telbenex.wallpaper.data.model.WallpaperNewestModel;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class UserBehaviorLogTest {

    /** A new process: no LogServiceClient bound yet, and binding reaches the real UserBehaviorLogService. */
    public static void newProcess() throws Exception {
        // This property makes Robolectric create and bind the real service class when bindService
        // is called.
        System.setProperty("robolectric.bindRealServices", "true");
        Field client = LogServiceClient.class.getDeclaredField("instance");
        client.setAccessible(true);
        // With instance cleared, the next getInstance builds a new client that has to bind again.
        client.set(null, null);
    }

    /** Lets queued events reach the analytics stand-in (it logs them under tag kinfoc): thread 6 dispatches them, on a first launch 60 s late. */
    public static List<String> kinfocEvents(String model) {
        // The main looper runs first, so events handed over from the main thread are queued on
        // thread 6 before it is drained.
        ShadowLooper.idleMainLooper();
        ShadowLooper events = shadowOf(ThreadUtils.getThread(6).getLooper());
        events.idle();
        // idle runs only what is due now; the extra 60 s also runs the delayed dispatch of a first
        // launch.
        events.idleFor(Duration.ofSeconds(60));
        // The model name must have a space on each side, so a model whose name merely begins with
        // it does not match.
        return ShadowLog.getLogsForTag("kinfoc").stream().map(item -> item.msg)
                .filter(msg -> msg.contains(" " + model + " ")).collect(Collectors.toList());
    }

    /**
     * Captured before setUp runs, so tearDown restores whatever handler was in place before this
     * test.
     */
    private final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

    @Before
    public void setUp() throws Exception {
        newProcess();
    }

    @After
    public void tearDown() {
        System.clearProperty("robolectric.bindRealServices");
        Thread.setDefaultUncaughtExceptionHandler(previous); // initByProcess installs the crash handler
    }

    @Test
    public void tabClickOnMainScreenReachesAnalytics() {
        LauncherSettings.getInstance().setFirstRunDailyWallpaper(false);
        ((MainApplication) RuntimeEnvironment.getApplication()).initByProcess(); // a later run's main process
        MainInterfaceActivity activity = Robolectric.buildActivity(MainInterfaceActivity.class).setup().get();
        activity.findViewById(R.id.theme_pager_tab).performClick();

        List<String> events = kinfocEvents("beautify_apkwp_wallpaper_list");
        // The last event is checked, since the screen's setup can log earlier ones. The event text
        // doubles as the failure message.
        String last = events.get(events.size() - 1);
        assertTrue(last, last.matches("report beautify_apkwp_wallpaper_list &vercode=1&clktime=\\d+&tab=2"));
    }

    @Test
    public void detailShowNamesTheWallpaperOpenedPastALiveOne() throws Exception {
        StubCalls.init();
        ImageLoaderManager.setAppContext(RuntimeEnvironment.getApplication()); // what MainApplication does on a later run
        UserBehaviorLog.initialize(); // as the main process does
        Wallpaper live = new Wallpaper();
        live.mType = 1; // a live wallpaper, which the detail screen leaves out
        live.aliasTitle = "lw01";
        // Takes the first wallpaper of the newest list, loaded from the stub server.
        Wallpaper opened = StubCalls.<WallPapersInfo>load(cb -> new WallpaperNewestModel().getRefreshData(true, cb)).data.wallpapers.get(0);
        // Caches a two-item list under the opened wallpaper's alias, with the live one at index 0
        // so that index 1 is the opened wallpaper.
        WallpaperInfoCache.getInstance().put(opened.aliasTitle, WallPapersInfo.getDefaultInstance(new ArrayList<>(List.of(live, opened))));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WallpaperDetailActivity.class) // from a similar list
                .putExtra("wallpaper_id", opened.aliasTitle).putExtra("index", 1).putExtra("type", 7);
        Robolectric.buildActivity(WallpaperDetailActivity.class, intent).setup();

        String shown = kinfocEvents("beautify_apkwp_wallpaper_detail").get(0);
        // The event must name the opened wallpaper, not the live one before it, with tab 7 taken
        // from the intent's type.
        assertTrue(shown, shown.endsWith("&class=3&click=0&wtype=1&wid=" + opened.aliasTitle + "&tab=7"));
    }

    @Test
    public void logThroughServiceClientReachesAnalytics() {
        UserBehaviorLog.initialize(); // as the main process does
        LogServiceClient.getInstance().bind(RuntimeEnvironment.getApplication());
        LogServiceClient.getInstance().log(true, "beautify_apkwp_wallpaper_detail", "class", "3", "tab", "1");

        // The key-value pairs arrive joined as class=3&tab=1 in the reportRaw form.
        assertEquals(List.of("reportRaw beautify_apkwp_wallpaper_detail class=3&tab=1"),
                kinfocEvents("beautify_apkwp_wallpaper_detail"));
    }
}
