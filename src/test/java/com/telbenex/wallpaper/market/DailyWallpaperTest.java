/*
 * Robolectric tests of the day's wallpaper on the main screen, the daily carousel activity and its
 * loading/retry state view. They run against the StubCalls server and check both what the views
 * show and which /v2/daily/get requests were recorded. setUp prepares the stub and runs the
 * process init before any screen is built. The helpers turn day offsets into dates, read recorded
 * request dates, list the carousel's shown days, launch the carousel and toggle the device
 * network. Background loads are awaited with StubCalls.until, and delayed UI steps are driven by
 * advancing main-looper time with idleFor.
 */
package com.telbenex.wallpaper.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbenex.wallpaper.data.api.wallpaper.entity.Wallpaper;
import com.telbenex.wallpaper.data.base.StubCalls;
import com.telbenex.wallpaper.data.model.DailyWallpaperModel;
import com.telbenex.wallpaper.market.imageloader.ImageLoaderManager;
import com.telbenex.wallpaper.market.util.MarketUtils;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Issue 10: the day's preview on the main screen and the daily carousel, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class DailyWallpaperTest {

    private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        StubCalls.init();
        app.initByProcess(); // what MainApplication.onCreate runs once the first run is over
    }

    @After
    public void tearDown() throws Exception {
        // Puts the stub back up after every test, pass or fail, because the retry test takes it
        // down with /_stub/down; otherwise later tests in the run would meet a down server.
        StubCalls.stub("/_stub/up");
    }

    /**
     * Dates relative to the run day as MarketUtils formats them: 0 is today, -1 yesterday, -2 the
     * day before, 1 tomorrow, so every expectation follows the clock of the run.
     */
    private static String day(int offset) {
        return MarketUtils.dateString(offset);
    }

    /** The date parameters of the recorded /v2/daily/get requests, in order. */
    private static List<String> requestedDates(int atLeast) throws Exception {
        // The array may hold more than atLeast calls; the loop keeps every one in recorded order,
        // so an equality check on the list also catches extra requests.
        JSONArray calls = StubCalls.recorded("/v2/daily/get", atLeast);
        List<String> dates = new ArrayList<String>();
        for (int i = 0; i < calls.length(); i++) {
            // Each date value is the request's comma-joined day list, e.g. today then tomorrow
            // gives "<day0>,<day1>," with a trailing comma.
            dates.add(calls.getJSONObject(i).getJSONObject("query").getString("date"));
        }
        return dates;
    }

    /** The publish dates of the carousel's wallpaper pages, oldest first (page 0 is the state page while it is there). */
    private static List<String> shownDays(DailyWallpaperViewPager pager) {
        List<String> days = new ArrayList<String>();
        DailyWallpaperPagerAdapter adapter = (DailyWallpaperPagerAdapter) pager.getAdapter();
        // Walks every page but keeps only DailyWallpaperItemView pages, so a pager of count 4 with
        // the state page at 0 yields three days.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getPageView(i) instanceof DailyWallpaperItemView) {
                Wallpaper wp = ((DailyWallpaperItemView) adapter.getPageView(i)).getWallpaper();
                // Each day's page must hold that day's stub wallpaper (alias daily_<date>) and an
                // already loaded preview bitmap, so a page shown before its image arrived makes
                // the helper fail.
                assertEquals("daily_" + wp.publishTime, wp.aliasTitle);
                assertNotNull(wp.getPreviewBitmap());
                days.add(wp.publishTime);
            }
        }
        return days;
    }

    /**
     * Builds DailyWallpaperActivity through setup(), so it is created, started and resumed, with
     * the given wallpaper (null when the caller has none) and the default open source, and returns
     * its pager.
     */
    private static DailyWallpaperViewPager openCarousel(Wallpaper given) {
        // The main screen, which every way into the carousel passes, hands the model its image loader.
        DailyWallpaperModel.getInstance().setImageLoad(ImageLoaderManager.getInstance().getImageLoader());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DailyWallpaperActivity.class);
        intent.putExtra(DailyWallpaperActivity.EXTRA_WALLPAPER_KEY, given);
        intent.putExtra(DailyWallpaperActivity.EXTRA_OPEN_FROM, DailyWallpaperActivity.OPEN_FROM_DEFAULT);
        DailyWallpaperActivity activity = Robolectric.buildActivity(DailyWallpaperActivity.class, intent).setup().get();
        return (DailyWallpaperViewPager) activity.findViewById(R.id.view_pager);
    }

    /**
     * The active network saved when going offline; it stays null until setOnline(false) has run,
     * so setOnline(true) before that sets no active network at all.
     */
    private NetworkInfo network;

    private void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved only on the way offline, so a later setOnline(true) restores exactly the network
        // the test started with.
        if (!online) network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(online ? network : null);
    }

    @Test
    public void mainScreenStoresTheDaysEntriesAndALaterStartShowsThePreviewThatOpensTheCarousel() throws Exception {
        DailyWallpaperModel model = DailyWallpaperModel.getInstance();
        // The first main screen start requests today and tomorrow in one call and stores the
        // answers in the model; the wait ends once today's entry is there.
        Robolectric.buildActivity(MainInterfaceActivity.class).setup();
        StubCalls.until("today's entry stored", () -> model.queryLocalDailyWallpaper(day(0)) != null);
        assertEquals(List.of(day(0) + "," + day(1) + ","), requestedDates(1));
        Wallpaper stored = model.queryLocalDailyWallpaper(day(0));
        assertEquals("daily_" + day(0), stored.aliasTitle);
        assertEquals("20240101", stored.mDailyWpOnLineDate);

        // A second start reads today's stored entry for its preview, and the second recorded
        // request asks only for tomorrow.
        MainInterfaceActivity later = Robolectric.buildActivity(MainInterfaceActivity.class).setup().get();
        View preview = later.findViewById(R.id.day_wallpaper_layout);
        TextView motto = (TextView) later.findViewById(R.id.motto_word);
        StubCalls.until("preview shown", () -> motto.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, preview.getVisibility());
        assertEquals(stored.description, motto.getText().toString());
        assertNotNull(((ImageView) later.findViewById(R.id.day_wallpaper)).getDrawable());
        assertEquals(List.of(day(0) + "," + day(1) + ",", day(1) + ","), requestedDates(2)); // only the missing day

        // The tap hides the preview and starts the carousel on today's wallpaper.
        later.findViewById(R.id.day_wallpaper).performClick();
        assertEquals(View.GONE, preview.getVisibility());
        Intent carousel = shadowOf(later).getNextStartedActivity();
        assertEquals(DailyWallpaperActivity.class.getName(), carousel.getComponent().getClassName());
        assertEquals("daily_" + day(0), ((Wallpaper) carousel.getParcelableExtra(DailyWallpaperActivity.EXTRA_WALLPAPER_KEY)).aliasTitle);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)); // the tap also dropped the shrink it had scheduled
        // Scale 1 after 4 s shows the shrink never ran once the tap had dropped it.
        assertEquals(1f, later.findViewById(R.id.day_wallpaper).getScaleX(), 0f);

        // Left alone, the preview shrinks into the list after 3 s and opens nothing.
        MainInterfaceActivity untouched = Robolectric.buildActivity(MainInterfaceActivity.class).setup().get();
        // 4 s of looper time passes the 3 s delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.GONE, untouched.findViewById(R.id.day_wallpaper_layout).getVisibility());
        assertEquals(View.VISIBLE, untouched.findViewById(R.id.mian_layout).getVisibility());
        assertNull(shadowOf(untouched).getNextStartedActivity());
    }

    @Test
    public void carouselShowsThreeDaysLoadsOlderOnesAtTheOldestAndOpensTheDetailOnATap() throws Exception {
        DailyWallpaperViewPager pager = openCarousel(null);
        // Count 4 is the state page plus three days, and item 3 is the newest one, today.
        StubCalls.until("three days shown", () -> pager.getAdapter().getCount() == 4);
        assertEquals(List.of(day(-2), day(-1), day(0)), shownDays(pager));
        assertEquals(3, pager.getCurrentItem());

        pager.setCurrentItem(1); // the oldest day
        // Reaching the oldest day fetches three earlier days in one request: 7 pages is the state
        // page plus six days, and the current item moves from 1 to 4 so day -2 stays on screen.
        StubCalls.until("three older days shown", () -> pager.getAdapter().getCount() == 7);
        assertEquals(List.of(day(-5), day(-4), day(-3), day(-2), day(-1), day(0)), shownDays(pager));
        assertEquals(4, pager.getCurrentItem());
        assertTrue(requestedDates(2).containsAll(List.of(day(-2) + "," + day(-1) + "," + day(0) + ",",
                day(-5) + "," + day(-4) + "," + day(-3) + ",")));

        // Page 4 is day -2; a down/up pair 50 ms apart on its image acts as a tap that starts the
        // detail with that wallpaper's alias as id and type 10.
        DailyWallpaperItemView page = (DailyWallpaperItemView) ((DailyWallpaperPagerAdapter) pager.getAdapter()).getPageView(4);
        View image = page.findViewById(R.id.daily_wallpaper_image);
        long now = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WallpaperDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("daily_" + day(-2), detail.getStringExtra("wallpaper_id"));
        assertEquals(10, detail.getIntExtra("type", 0));
    }

    @Test
    public void daysStoredWithoutAnOnlineDateShowFromTheDayBeforeYesterdayWithoutTheStatePage() throws Exception {
        DailyWallpaperModel model = DailyWallpaperModel.getInstance();
        for (int offset = -2; offset <= 0; offset++) { // as the model stores days whose answer named no online date
            Wallpaper wp = new Wallpaper();
            wp.setDailyWallpaper();
            wp.aliasTitle = "daily_" + day(offset);
            wp.publishTime = day(offset);
            wp.previewUrl = "https://img.wallpaper.example/daily/dy1/preview.jpg";
            model.insert(wp);
        }
        // The carousel opens on the stored today entry, which has no online date.
        DailyWallpaperViewPager pager = openCarousel(model.queryLocalDailyWallpaper(day(0)));
        // Taken before the wait, since the pager later drops this view.
        View state = pager.getNetWorkStateView();
        // Three pages means the state page is gone, not merely hidden: its parent is null and the
        // pager has only three children.
        StubCalls.until("the oldest day reached, the state page dropped", () -> pager.getAdapter().getCount() == 3);
        assertEquals(List.of(day(-2), day(-1), day(0)), shownDays(pager));
        assertNull("state page left the pager", state.getParent());
        assertEquals(3, pager.getChildCount());
    }

    @Test
    public void loaderHiddenAndShownAgainWithinItsDelayStopsWhenHiddenLater() {
        // Inflated alone, with no parent, to test the loader outside any pager.
        DailyWallpaperNetWorkStateView state = (DailyWallpaperNetWorkStateView) LayoutInflater.from(app)
                .inflate(R.layout.daily_wallpaper_state_view, null);
        View shape = state.findViewById(R.id.shapeLoadingView);
        // Shown, hidden and shown again at once, all within the loader's start delay.
        state.showLoading();
        state.hideLoadingViews();
        state.showLoading(); // before the first fall, 200 ms after showing
        float[] stoppedAt = new float[1];
        // At 300 ms, inside the fall that begins at 200 ms, the loader is hidden and the shape's
        // position recorded.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            state.hideLoadingViews(); // in the middle of that fall
            stoppedAt[0] = shape.getTranslationY();
        }, 300);
        // A full second more would keep moving the shape if its animation still ran, so an
        // unchanged translation proves it stopped at the hide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(stoppedAt[0], shape.getTranslationY(), 0f);
    }

    @Test
    public void carouselShowsTheRetryPageOfflineAndReloadsOnARetryTap() throws Exception {
        // Both the stub and the device network are down when the carousel opens.
        StubCalls.stub("/_stub/down");
        setOnline(false);
        DailyWallpaperViewPager pager = openCarousel(null);
        // 1.5 s lets the first load attempt end and the retry page show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        DailyWallpaperNetWorkStateView state = (DailyWallpaperNetWorkStateView) pager.getNetWorkStateView();
        View retry = state.findViewById(R.id.refresh_layout);
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals(app.getString(R.string.network_error_wait_retry), ((TextView) state.findViewById(R.id.retry_text)).getText().toString());
        assertEquals(app.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());

        setOnline(true); // the stub is still down: the load fails
        retry.performClick();
        // The failed load brings the retry page back, now with the load-failure text instead of
        // the no-network text.
        StubCalls.until("retry page after the failed load", () -> retry.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.load_fail_retry), ((TextView) state.findViewById(R.id.retry_text)).getText().toString());

        // With the stub up, the next retry tap loads the three days.
        StubCalls.stub("/_stub/up");
        retry.performClick();
        StubCalls.until("three days shown after the retry", () -> pager.getAdapter().getCount() == 4);
        assertEquals(List.of(day(-2), day(-1), day(0)), shownDays(pager));
    }
}
