package com.telbenex.wallpaper.market.userbehavior;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.telbenex.wallpaper.commonutils.ThreadUtils;
import com.telbenex.wallpaper.commonutils.prefs.LauncherSettings;
import com.telbenex.wallpaper.market.MainApplication;
import com.telbenex.wallpaper.market.MainInterfaceActivity;
import com.telbenex.wallpaper.market.R;

import java.lang.reflect.Field;
import java.time.Duration;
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
        System.setProperty("robolectric.bindRealServices", "true");
        Field client = LogServiceClient.class.getDeclaredField("instance");
        client.setAccessible(true);
        client.set(null, null);
    }

    /** Lets queued events reach the analytics stand-in (it logs them under tag kinfoc): thread 6 dispatches them, on a first launch 60 s late. */
    public static List<String> kinfocEvents(String model) {
        ShadowLooper.idleMainLooper();
        ShadowLooper events = shadowOf(ThreadUtils.getThread(6).getLooper());
        events.idle();
        events.idleFor(Duration.ofSeconds(60));
        return ShadowLog.getLogsForTag("kinfoc").stream().map(item -> item.msg)
                .filter(msg -> msg.contains(" " + model + " ")).collect(Collectors.toList());
    }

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
        String last = events.get(events.size() - 1);
        assertTrue(last, last.matches("report beautify_apkwp_wallpaper_list &vercode=1&clktime=\\d+&tab=2"));
    }

    @Test
    public void logThroughServiceClientReachesAnalytics() {
        UserBehaviorLog.initialize(); // as the main process does
        LogServiceClient.getInstance().bind(RuntimeEnvironment.getApplication());
        LogServiceClient.getInstance().log(true, "beautify_apkwp_wallpaper_detail", "class", "3", "tab", "1");

        assertEquals(List.of("reportRaw beautify_apkwp_wallpaper_detail class=3&tab=1"),
                kinfocEvents("beautify_apkwp_wallpaper_detail"));
    }
}
