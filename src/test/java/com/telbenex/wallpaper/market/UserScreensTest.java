/*
 * Drives the main screen's history and user buttons and the user center's rows under Robolectric,
 * against the stub that StubCalls sets up, and checks which screen, page or link each one starts
 * and what those screens then show. Every activity is opened through open(), which records its
 * controller so tearDown can pause, stop and destroy all of them in reverse order. setUp resets
 * the stub and image loader and registers a store activity for https and market view intents. The
 * helpers tip, cell and row poll with StubCalls.until, since lists fill after setup returns.
 */
package com.telbenex.wallpaper.market;

import static com.telbenex.wallpaper.data.base.StubCalls.wallpaper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbenex.wallpaper.data.api.wallpaper.entity.ResponseHeader;
import com.telbenex.wallpaper.data.api.wallpaper.entity.WallPapersInfo;
import com.telbenex.wallpaper.data.api.wallpaper.entity.Wallpaper;
import com.telbenex.wallpaper.data.base.StubCalls;
import com.telbenex.wallpaper.data.model.DailyWallpaperModel;
import com.telbenex.wallpaper.data.model.WallpaperFavoriteModel;
import com.telbenex.wallpaper.data.model.WallpaperLiveModel;
import com.telbenex.wallpaper.data.provider.dao.DownloadDao;
import com.telbenex.wallpaper.market.util.MarketUtils;
import com.telbenex.wallpaper.market.webview.WebViewActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The screens opened from the main screen's history and user buttons and from the user center's rows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class UserScreensTest {

    /**
     * The application Robolectric built for this test; setUp casts it to MainApplication.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Controllers of the activities a test opened, in opening order, so tearDown can walk them
     * backwards.
     */
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();
    /**
     * Read when the test instance is built, before setUp's initByProcess replaces it, so tearDown
     * can restore it and the next test does not inherit this test's crash handler.
     */
    private final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

    @Before
    public void setUp() throws Exception {
        StubCalls.init();
        ((MainApplication) app).initByProcess(); // what a later run's MainApplication does
        StubCalls.freshImageLoader();
        // the Play Store app, for the store links
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.Store");
        // Matches ACTION_VIEW with the default category on both schemes, so store links resolve to
        // the store activity; the tests then check such intents are aimed at its package.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        filter.addDataScheme("market");
        // The activity must be known to the shadow package manager before a filter can be attached
        // to it, hence this order.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(store);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(store, filter);
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(previous); // initByProcess installs the crash handler
        // Destroyed, their lists' load-more spinners stop: endless animators left on the main thread outlive the test.
        for (int i = opened.size() - 1; i >= 0; i--) {
            // Reverse order takes down screens started from earlier ones before the screens
            // beneath them; each controller goes through the lifecycle order pause, stop, destroy.
            opened.get(i).pause().stop().destroy();
        }
    }

    /**
     * setup() creates, starts and resumes the activity; recording the controller here is what lets
     * tearDown destroy it.
     */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    @Test
    public void historyShowsTheTipThenADownloadedRow() throws Exception {
        Intent history = fromMain(R.id.fav_btn);
        assertEquals(HistoryActivity.class.getName(), history.getComponent().getClassName());
        // Opened before any download row exists, so the list is empty and must show the local tip.
        HistoryActivity empty = open(HistoryActivity.class, history);
        assertEquals(empty.getString(R.string.setLocalTip), tip(empty));

        // recorded as DownloadTask records a finished download
        DownloadDao dao = new DownloadDao(app);
        // Builds the row in two steps: saveIfNotDownloaded inserts it, then update must touch
        // exactly one row with status 2 and the local path.
        Wallpaper wp = wallpaper("wp07");
        File file = new File(app.getCacheDir(), "wp07.jpg");
        // createNewFile returns true only when the file did not exist, so a leftover file fails
        // here rather than later.
        assertTrue(file.createNewFile());
        assertTrue(dao.saveIfNotDownloaded(wp));
        wp.downloadStatus = 2;
        wp.localImagePath = file.getPath();
        assertEquals(1, dao.update(wp));

        // A second instance from the same intent, opened after the row exists, so its list loads
        // the downloaded wallpaper.
        HistoryActivity activity = open(HistoryActivity.class, history);
        cell(activity, "wp07").performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("wp07", detail.getStringExtra("wallpaper_id"));
    }

    @Test
    public void favouritesDropAWallpaperUnfavouritedInTheDetail() throws Exception {
        UserCenterActivity center = userCenter();
        // Row 1 is the favourites row, as the expected list in userCenterRowsStartTheirScreens
        // also orders it.
        row(center, 1).performClick();
        Intent favourites = shadowOf(center).getNextStartedActivity();
        WallpaperFavoriteModel model = new WallpaperFavoriteModel(app);
        Wallpaper wp = wallpaper("wp05");
        // The first favoriteOrNot call marks wp05 as a favourite so the list opened next has a
        // cell for it.
        StubCalls.<ResponseHeader>load(cb -> model.favoriteOrNot(wp, cb, "101", "", "", "0"));

        FavoriteActivity activity = open(FavoriteActivity.class, favourites);
        cell(activity, "wp05").performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals("wp05", detail.getStringExtra("wallpaper_id"));
        // The same call again removes the favourite, standing in for the heart tapped a second
        // time inside the detail.
        StubCalls.<ResponseHeader>load(cb -> model.favoriteOrNot(wp, cb, "101", "", "", "0")); // the detail's heart, tapped again
        // Returning RESULT_OK from the detail must make the list reload; with wp05 gone it shows
        // the empty favourite tip.
        shadowOf(activity).receiveResult(detail, Activity.RESULT_OK, null);

        assertEquals(activity.getString(R.string.setFavoriteTip), tip(activity));
    }

    @Test
    public void historyAndFavouritesRecreatedKeepOneListThatStillLoads() throws Exception {
        WallpaperFavoriteModel model = new WallpaperFavoriteModel(app);
        // One favourite, so the recreated favourites screen has a cell to find.
        StubCalls.<ResponseHeader>load(cb -> model.favoriteOrNot(wallpaper("wp05"), cb, "101", "", "", "0"));
        ActivityController<HistoryActivity> history = Robolectric.buildActivity(HistoryActivity.class).setup();
        ActivityController<FavoriteActivity> favourites = Robolectric.buildActivity(FavoriteActivity.class).setup();
        // Built directly rather than through open(), but still recorded so tearDown destroys both.
        opened.add(history);
        opened.add(favourites);
        history.recreate(); // as on a rotation
        favourites.recreate();

        // Exactly one fragment each after recreation: the restored list fragment is not joined by
        // a second one.
        assertEquals(1, history.get().getSupportFragmentManager().getFragments().size());
        assertEquals(1, favourites.get().getSupportFragmentManager().getFragments().size());
        assertEquals(app.getString(R.string.setLocalTip), tip(history.get()));
        // Waiting for the wp05 cell shows the recreated favourites list still loads its data.
        cell(favourites.get(), "wp05");
    }

    @Test
    public void userCenterRowsStartTheirScreens() throws Exception {
        Wallpaper today = wallpaper("daily_today");
        // Published today (dateString(0)), so row 0 hands this wallpaper to the daily screen,
        // which the loop checks through its aliasTitle.
        today.publishTime = MarketUtils.dateString(0);
        DailyWallpaperModel.getInstance().insert(today);
        // %s takes the package name and %% becomes a single %, so the formatted value keeps %3D
        // after utm_source.
        String play = "https://play.google.com/store/apps/details?id=%s&referrer=utm_source%%3Dcmlan_hdw";
        // Indexed by row position: a class name for rows that start an app screen, the link for
        // rows that open a page.
        String[] expected = {DailyWallpaperActivity.class.getName(), FavoriteActivity.class.getName(),
                UploadWallpaperActivity.class.getName(), String.format(play, "com.telbenex.launcher"),
                String.format(play, "panda.keyboard.emoji.theme"), String.format(play, "com.roidapp.photogrid"),
                "http://www.vendor.example/protocol/site/tos.html", "http://www.vendor.example/protocol/site/ad-choice.html",
                "http://www.vendor.example/protocol/site/privacy.html", ContactUsActivity.class.getName(),
                FeedBackActivity.class.getName()};

        UserCenterActivity center = userCenter();
        for (int i = 0; i < expected.length; i++) {
            row(center, i).performClick();
            Intent started = shadowOf(center).getNextStartedActivity();
            // Picks what to compare: the data URI when set (store links), else the url extra (web
            // pages), else the started component's class.
            String got = started.getData() != null ? started.getDataString()
                    : started.hasExtra("url") ? started.getStringExtra("url") : started.getComponent().getClassName();
            assertEquals("row " + i, expected[i], got);
            if (i == 0) {
                Wallpaper given = started.getParcelableExtra(DailyWallpaperActivity.EXTRA_WALLPAPER_KEY);
                assertEquals("daily_today", given.aliasTitle);
            } else if (i >= 3 && i <= 5) {
                assertEquals("com.android.vending", started.getPackage());
            } else if (i == 6) {
                // the web page loads its url under its title
                WebViewActivity page = open(WebViewActivity.class, started);
                WebView web = page.findViewById(R.id.web_view);
                assertEquals(expected[i], shadowOf(web).getLastLoadedUrl());
                assertEquals(center.getString(R.string.terms_service_title),
                        ((TextView) page.findViewById(R.id.title)).getText().toString());
            } else if (i == 9) {
                // contact: the address opens a mail app
                ContactUsActivity contact = open(ContactUsActivity.class, started);
                contact.findViewById(R.id.email_text).performClick();
                Intent mail = shadowOf(contact).getNextStartedActivity();
                assertEquals(Intent.ACTION_SENDTO, mail.getAction());
                assertEquals(Uri.parse("mailto:contact@mail.example"), mail.getData());
            }
        }
    }

    @Test
    public void liveWallpaperFromAPushShowsPreviewsAndOpensItsPlayPage() throws Exception {
        WallpaperLiveModel live = new WallpaperLiveModel();
        // The live list comes from the stub; its first wallpaper carries two previews, which the
        // screen must show one each.
        StubCalls.Result<WallPapersInfo> list = StubCalls.load(cb -> live.getRefreshData(false, cb));
        Wallpaper wp = list.data.getData().get(0);
        assertEquals(2, wp.previews.size());

        // A push intent carrying the source and the wallpaper; the main screen is expected to
        // start the live screen from it straight away.
        Intent push = new Intent(app, MainInterfaceActivity.class).putExtra("source", "gcm_live_wallpaper")
                .putExtra("open_live_wallpaper_info", wp);
        MainInterfaceActivity main = open(MainInterfaceActivity.class, push);
        Intent intent = shadowOf(main).getNextStartedActivity();
        LiveWallpaperActivity activity = open(LiveWallpaperActivity.class, intent);

        assertEquals(wp.title, ((TextView) activity.findViewById(R.id.title)).getText().toString());
        ViewGroup previews = activity.findViewById(R.id.live_wallpaper_previews);
        assertEquals(2, previews.getChildCount());
        for (int i = 0; i < 2; i++) {
            ImageView image = (ImageView) previews.getChildAt(i);
            // A BitmapDrawable in each preview means the image loader finished that image; until
            // polls for it.
            StubCalls.until("preview " + i, () -> image.getDrawable() instanceof BitmapDrawable);
        }
        activity.findViewById(R.id.live_wallpaper_get).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.vending", store.getPackage());
        // The store link is the wallpaper's lwpApkUrl with the referrer appended.
        assertEquals(wp.lwpApkUrl + "&referrer=utm_source%3Dcml_wallpaperapk_lwp", store.getDataString());
    }

    /** Starts the main screen, taps the button and returns the intent it started. */
    private Intent fromMain(int buttonId) {
        // Opened with no intent, as a plain launch.
        MainInterfaceActivity main = open(MainInterfaceActivity.class, null);
        main.findViewById(buttonId).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    private UserCenterActivity userCenter() {
        Intent intent = fromMain(R.id.user_btn);
        return open(UserCenterActivity.class, intent);
    }

    private static View row(UserCenterActivity center, int position) throws Exception {
        RecyclerView list = center.findViewById(R.id.usercenter_recycleview);
        // The list binds its rows after setup, so this waits until a holder exists for the
        // position.
        StubCalls.until("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The list's empty tip, once shown. */
    private static String tip(Activity activity) throws Exception {
        // isShown needs the tip and all its ancestors visible, so a tip inside a hidden container
        // keeps the wait going.
        StubCalls.until("the tip", () -> {
            View tip = activity.findViewById(R.id.empty_text);
            return tip != null && tip.isShown();
        });
        return ((TextView) activity.findViewById(R.id.empty_text)).getText().toString();
    }

    /** The list's left image showing the wallpaper. */
    private static View cell(Activity activity, String id) throws Exception {
        // findViewById returns the first img_left only, so this waits until that first cell is
        // tagged with the wanted wallpaper.
        StubCalls.until(id + " listed", () -> {
            View image = activity.findViewById(R.id.img_left);
            return image != null && image.getTag() instanceof Wallpaper && id.equals(((Wallpaper) image.getTag()).aliasTitle);
        });
        return activity.findViewById(R.id.img_left);
    }
}
