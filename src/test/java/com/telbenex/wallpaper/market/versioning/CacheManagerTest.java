package com.telbenex.wallpaper.market.versioning;

import static com.telbenex.wallpaper.data.base.StubCalls.recorded;
import static com.telbenex.wallpaper.data.base.StubCalls.stub;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.telbenex.wallpaper.commonutils.ThreadUtils;
import com.telbenex.wallpaper.commonutils.prefs.LauncherSettings;
import com.telbenex.wallpaper.market.MainApplication;
import com.telbenex.wallpaper.market.MainInterfaceActivity;
import com.telbenex.wallpaper.market.R;
import com.telbenex.wallpaper.market.WallpaperPager;
import com.telbenex.wallpaper.market.config.request.ConfigManager;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * CacheManager, ConfigManager and the preferences behind LauncherSettings live once per process. Robolectric gives a
 * test its own class loader when its instrumentation differs, so this one starts them as a new process does, whatever
 * ran before in the JVM (other tests' initByProcess starts CacheManager too). Nothing in versioning reads the clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.telbenex.wallpaper.market.versioning")
public class CacheManagerTest {

    /** Idles the main looper (which schedules the timers) until the app has taken the answer, then lets thread 2 finish. */
    private void await(BooleanSupplier answered) throws Exception {
        for (long end = System.currentTimeMillis() + 30000; !answered.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("no config answer within 30 s", answered.getAsBoolean());
        drainThread2();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until thread 2 (CacheManager's) has run what was posted to it so far. */
    private static void drainThread2() throws Exception {
        CountDownLatch drained = new CountDownLatch(1);
        ThreadUtils.post(2, drained::countDown);
        assertTrue(drained.await(10, TimeUnit.SECONDS));
    }

    private static JSONObject postedData(int index) throws Exception {
        return new JSONObject(recorded("/post", index + 1).getJSONObject(index).getJSONObject("form").getString("data"));
    }

    private Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(previous); // initByProcess installs the crash handler
    }

    @Test
    public void fetchedConfigOrdersTheTabsAndASecondFetchOfTheSameVersionChangesNothing() throws Exception {
        stub("/_stub/reset");
        LauncherSettings settings = LauncherSettings.getInstance();
        settings.setFirstRunDailyWallpaper(false);
        ((MainApplication) RuntimeEnvironment.getApplication()).initByProcess();
        // CacheManager starts its tasks 1 s after its init on thread 2: advance the looper clock.
        drainThread2();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        await(() -> !settings.getTagOrder().isEmpty());
        JSONObject data = postedData(0);
        assertEquals("wp_preferences", data.getString("module"));
        assertEquals("0", data.getString("modulever"));
        assertTrue(settings.isStarsScoreShow());
        assertEquals(2, settings.getDefaultTag());
        File stored = new File(new JSONObject(settings.getUpdateVersionInfo()).getJSONObject("wp_preferences").getString("path"));
        assertTrue(stored.exists());

        // A second fetch, as the hourly timer makes it: the last fetch is put back an hour (less 5 s).
        String info = settings.getUpdateVersionInfo();
        String order = settings.getTagOrder();
        long storedAt = stored.lastModified();
        long hourAgo = System.currentTimeMillis() - 3600000L + 5000;
        settings.setLauncherLastScheduleUpdateTime(1, hourAgo);
        ConfigManager.getInstance().scheduleAll();

        await(() -> settings.getLauncherLastScheduleUpdateTime(1, 0) != hourAgo);
        data = postedData(1);
        assertEquals("3", data.getString("modulever"));
        assertEquals(info, settings.getUpdateVersionInfo());
        assertEquals(order, settings.getTagOrder());
        assertEquals(storedAt, stored.lastModified());

        // The next main screen.
        MainInterfaceActivity activity = Robolectric.buildActivity(MainInterfaceActivity.class).create().get();
        WallpaperPager pager = activity.findViewById(R.id.wallpaper_pager);
        ViewPager viewPager = pager.findViewById(R.id.view_pager);
        String[] titles = {"New", "Popular", "Categories", "Live"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], viewPager.getAdapter().getPageTitle(i).toString());
            assertEquals(i + 1, pager.getTabType(i));
        }
        assertEquals(1, viewPager.getCurrentItem());
    }
}
