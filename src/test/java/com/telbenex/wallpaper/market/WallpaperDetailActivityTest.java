/*
 * Exercises the wallpaper detail screen and what it relies on (pager pages, favourite and report
 * requests, the similar-wallpaper list, the tag flow layout, the apply button, DownloadService and
 * FileDownloader) under Robolectric against the StubCalls stub. Most tests call open(), which
 * loads the newest list from the stub, caches it under the first wallpaper's alias title, starts
 * the screen at index 0 and waits until its first page, similar list and favourite button are
 * ready; page() then looks pages up by position. Tests that make the stub fail call a /_stub path
 * first, and tearDown calls /_stub/up so the next test starts from that. reports() and
 * StubCalls.recorded read back the requests the app sent.
 */
package com.telbenex.wallpaper.market;

import static com.telbenex.wallpaper.data.base.StubCalls.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ShapeDrawable;
import android.os.Looper;
import android.os.Parcel;
import android.os.Process;
import android.os.SystemClock;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telbenex.wallpaper.commonutils.ThreadUtils;
import com.telbenex.wallpaper.data.DataConfig;
import com.telbenex.wallpaper.data.WallpaperInfoCache;
import com.telbenex.wallpaper.data.api.wallpaper.entity.WallPapersInfo;
import com.telbenex.wallpaper.data.api.wallpaper.entity.Wallpaper;
import com.telbenex.wallpaper.data.base.StubCalls;
import com.telbenex.wallpaper.data.model.DownloadWallpaperModel;
import com.telbenex.wallpaper.data.model.WallpaperFavoriteModel;
import com.telbenex.wallpaper.data.model.WallpaperNewestModel;
import com.telbenex.wallpaper.data.provider.dao.DownloadDao;
import com.telbenex.wallpaper.data.simpledown.DownloadService;
import com.telbenex.wallpaper.data.simpledown.FileDownloader;
import com.telbenex.wallpaper.market.adapter.WallpaperRecyclerAdapter;
import com.telbenex.wallpaper.market.imageloader.ImageLoaderManager;
import com.telbenex.wallpaper.market.presenter.SimilarWallpapers;
import com.telbenex.wallpaper.market.view.FlowLayout;
import com.telbenex.wallpaper.market.view.LoadMoreRecyclerView;
import com.telbenex.wallpaper.market.view.PermissionDialog;
import com.telbenex.wallpaper.market.view.WallpaperDetail;
import com.telbenex.wallpaper.market.view.WallpaperImageView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WallpaperDetailActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by open(); stays null in tests that do not call it.
     */
    private WallpaperDetailActivity activity;
    /**
     * The newest list open() loaded; listed.get(1) is the wallpaper of the second page.
     */
    private List<Wallpaper> listed;
    private Wallpaper first;

    @Before
    public void setUp() throws Exception {
        StubCalls.init();
        // The image loader gets the context here since no MainApplication start runs for this
        // test.
        ImageLoaderManager.setAppContext(app); // what MainApplication does on every later run
        StubCalls.freshImageLoader();
        // Registers block counts for the storage path so a free-space check on it sees room; the
        // arguments are the path, then total, free and available blocks.
        ShadowStatFs.registerStats(DataConfig.getStoragePath(), 100000, 100000, 100000); // free space, as on a device
        // This app targets API 25, so devices keep it on legacy storage, where the media store takes a file path
        // (_data); Robolectric's FakeMediaProvider refuses that path as for a scoped-storage app.
        ShadowContentResolver.registerProviderInternal("media", null);
    }

    @After
    public void tearDown() throws Exception {
        // Puts the stub back to up, so a test that switched it to fail or down does not carry that
        // into the next one.
        StubCalls.stub("/_stub/up");
    }

    /** Opens the first wallpaper of the newest list as WallpaperListFragment.onItemViewClick does. */
    private WallpaperDetail.PageItem open(boolean storageGranted) throws Exception {
        // Granted only when asked; open(false) leaves the permission out so the request path can
        // be tested.
        if (storageGranted) shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WallPapersInfo newest = StubCalls.<WallPapersInfo>load(cb -> new WallpaperNewestModel().getRefreshData(true, cb)).data;
        listed = newest.wallpapers;
        first = listed.get(0);
        // The detail screen reads its list by wallpaper_id from this cache, so the whole list is
        // put under the first wallpaper's alias title before starting it.
        WallpaperInfoCache.getInstance().put(first.aliasTitle, newest);
        Intent intent = new Intent(app, WallpaperDetailActivity.class)
                .putExtra("wallpaper_id", first.aliasTitle).putExtra("index", 0).putExtra("type", 1);
        activity = Robolectric.buildActivity(WallpaperDetailActivity.class, intent).setup().get();
        CountDownLatch lookups = new CountDownLatch(1); // the page looks up its favourite and download state on thread 2
        // Queues a marker behind the page's lookups on thread 2 and waits up to 10 s for it to
        // run; idling the main looper afterwards delivers the results those lookups posted back.
        ThreadUtils.runOnThread(2, lookups::countDown);
        assertTrue(lookups.await(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        // Ready means page 0 exists, its similar list has rows and the favourite button can be
        // tapped.
        until("first page with its similar list", () -> page(0) != null && page(0).adapter.getContentItemCount() > 0
                && activity.findViewById(R.id.fav_btn).isClickable());
        return page(0);
    }

    /**
     * Scans the pager's children by their PageItem tag's position, since the pager holds only
     * pages near the current one; null when that page is not attached.
     */
    private WallpaperDetail.PageItem page(int position) {
        ViewGroup pager = activity.findViewById(R.id.view_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            WallpaperDetail.PageItem item = (WallpaperDetail.PageItem) pager.getChildAt(i).getTag();
            if (item.position == position) return item;
        }
        return null;
    }

    /** The forms of the /v2/report/post requests with this ac. */
    private static List<JSONObject> reports(String ac) {
        List<JSONObject> forms = new ArrayList<>();
        try {
            // Each recorded request keeps its form fields under "form"; only those whose ac field
            // equals the given value are kept, in recorded order.
            JSONArray all = StubCalls.recorded("/v2/report/post", 0);
            for (int i = 0; i < all.length(); i++) {
                JSONObject form = all.getJSONObject(i).getJSONObject("form");
                if (ac.equals(form.optString("ac"))) forms.add(form);
            }
        } catch (Exception e) {
            // Wraps the checked JSON exceptions so callers, including the conditions given to
            // until, need not handle them.
            throw new AssertionError(e);
        }
        return forms;
    }

    /** Runs the DownloadService the button started, with the intent as the system hands it over (a parcelled copy). */
    private void runStartedDownload() {
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals("action_download_start", started.getAction());
        // A parcel round trip gives the service a fresh copy of the intent and its extras, as a
        // real delivery does, instead of the very objects the screen put in.
        Parcel parcel = Parcel.obtain();
        started.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent delivered = Intent.CREATOR.createFromParcel(parcel);
        // Without the app's class loader the Wallpaper parcelable in the extras could not be
        // unparcelled.
        delivered.setExtrasClassLoader(app.getClassLoader());
        // startCommand(0, 1) delivers the intent with no flags and start id 1.
        Robolectric.buildService(DownloadService.class, delivered).create().startCommand(0, 1);
    }

    private static WallpaperImageView image(WallpaperDetail.PageItem item) {
        return item.rootView.findViewById(R.id.img);
    }

    @Test
    public void pagesShowTheListsWallpapersAndSwipe() throws Exception {
        WallpaperDetail.PageItem item = open(true);
        assertEquals(first.title, item.nameText.getText().toString());
        assertEquals(app.getString(R.string.uploaded_by, first.author), item.uploaderText.getText().toString());
        assertEquals("" + first.download_count, item.likeNumText.getText().toString());
        assertEquals(first.tags.size(), item.tagLayout.getChildCount());
        // The first page's full preview counts as shown once the image view has a source bitmap.
        until("preview of page 1", () -> image(page(0)).getSrcBitmap() != null);

        // the next page shows its thumbnail; its preview fails once, so it offers retry, and a tap loads it
        until("thumbnail of page 2", () -> page(1) != null && image(page(1)).getTempBitmap() != null);
        // Only the path of the preview URL is passed, so the stub fails the request for that one
        // image.
        StubCalls.stub("/_stub/fail?path=" + new URL(listed.get(1).previewUrl).getPath());
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // Paging to item 1 makes page 2 fetch its preview, which then fails and shows retry.
        pager.setCurrentItem(1);
        until("retry on page 2", () -> page(1).retryView.getVisibility() == View.VISIBLE);
        // The stub is set back to up before the tap, so the retried load succeeds.
        StubCalls.stub("/_stub/up");
        page(1).retryView.performClick();
        until("preview of page 2", () -> image(page(1)).getSrcBitmap() != null);
        assertEquals(View.GONE, page(1).retryView.getVisibility());
        assertEquals(listed.get(1).title, page(1).nameText.getText().toString());

        // a tap on the image opens the full-screen preview; Back closes it, then the back arrow closes the screen
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms later at the same point make a tap on the image.
        image(page(1)).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        image(page(1)).dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        until("preview overlay", () -> page(1).bigTypeLayout.getVisibility() == View.VISIBLE);
        // Back first closes the overlay rather than the screen, so the activity is not finishing
        // yet.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        until("overlay closed", () -> page(1).bigTypeLayout.getVisibility() == View.GONE);
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.go_to_list).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void favouriteAddsAndRemovesTheRowAndReportsIt() throws Exception {
        open(true);
        View fav = activity.findViewById(R.id.fav_btn);
        WallpaperFavoriteModel favourites = new WallpaperFavoriteModel(app);
        // Two taps: the first adds the favourite, the second removes it, each time checking the
        // selected state, the icon, the favourite row and a new report.
        for (int i = 1; i <= 2; i++) {
            fav.performClick();
            boolean added = i == 1;
            assertEquals(added, fav.isSelected());
            ImageView shown = (ImageView) ((ImageSwitcher) fav).getCurrentView(); // the icon on screen
            assertEquals(added ? R.drawable.fav_selected : R.drawable.fav, shadowOf(shown.getDrawable()).getCreatedFromResId());
            until("favourite row " + added, () -> favourites.isFavoriteById(first) == added);
            // A copy of i, since the condition lambda needs a value that does not change.
            int sent = i;
            until("ac 16 report " + i, () -> reports("16").size() == sent);
            // The report's data field is a JSON array text whose first entry carries the
            // wallpaper's id.
            assertEquals(first.aliasTitle, new JSONArray(reports("16").get(i - 1).getString("data")).getJSONObject(0).getString("id"));
        }
    }

    @Test
    public void reportWithAReasonReachesTheServer() throws Exception {
        open(true);
        activity.findViewById(R.id.menu_btn).performClick();
        // The menu button opens a popup; its report entry opens the reason dialog.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.report_tv).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((ListView) dialog.findViewById(R.id.choice_list)).setItemChecked(3, true);
        dialog.findViewById(R.id.ok).performClick();
        // Idling the main looper delivers the report's answer and with it the success toast.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.report_success), ShadowToast.getTextOfLatestToast());

        JSONObject form = StubCalls.recorded("/v2/report/index", 1).getJSONObject(0).getJSONObject("form");
        assertEquals(first.aliasTitle, form.getString("id"));
        // The checked list position is what the request sends as the reason.
        assertEquals("3", form.getString("reason"));
    }

    @Test
    public void similarListLoadsPageAfterPageAndOpensADetail() throws Exception {
        WallpaperDetail.PageItem item = open(true);
        // 15 rows: the 30 wallpapers of the first page laid out two to a row.
        assertEquals(15, item.adapter.getContentItemCount()); // 30 wallpapers, two a row
        item.recyclerView.scrollToPosition(item.adapter.getItemCount() - 1);
        // Scrolling to the last item asks for the next page; 7 more make 37, and 37 at two a row
        // gives 19 rows.
        until("second page", () -> item.adapter.getContentItemCount() == 19); // 37 in all
        JSONArray requests = StubCalls.recorded("/v2/list/get", 0);
        List<String> offsets = new ArrayList<>(); // the page beside this one loads its own list too
        for (int i = 0; i < requests.length(); i++) {
            JSONObject query = requests.getJSONObject(i).getJSONObject("query");
            // Requests for other wallpapers are skipped by their wid; each kept one is written as
            // pos@offset.
            if (query.getString("wid").equals(first.aliasTitle)) offsets.add(query.getString("pos") + "@" + query.getString("offset"));
        }
        // The second request's offset of 30 equals the wallpapers already loaded.
        assertEquals(List.of("104@0", "104@30"), offsets);

        item.recyclerView.scrollToPosition(1);
        // Position 1 is the first wallpaper row here; the wait lets the list bind it after the
        // scroll.
        until("first row", () -> item.recyclerView.findViewHolderForAdapterPosition(1) != null);
        View left = item.recyclerView.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.img_left);
        left.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(7, next.getIntExtra("type", 0));
        // The tapped row's list must have been cached under the new wallpaper's id for the next
        // detail to read.
        assertNotNull(WallpaperInfoCache.getInstance().getAndRemove(next.getStringExtra("wallpaper_id")));
    }

    @Test
    public void similarListStillLoadsMoreAfterLeavingAndRejoiningTheWindow() throws Exception {
        WallpaperDetail.PageItem item = open(true);
        ViewGroup holder = (ViewGroup) item.recyclerView.getParent(); // as when a page is paged out and back
        // Removing and re-adding the list detaches it from the window and attaches it again, as
        // paging out and back does.
        holder.removeView(item.recyclerView);
        holder.addView(item.recyclerView, 0);
        // Idling runs what was posted during detach and attach before the scroll asks for more.
        shadowOf(Looper.getMainLooper()).idle();
        item.recyclerView.scrollToPosition(item.adapter.getItemCount() - 1);
        until("second page", () -> item.adapter.getContentItemCount() == 19);
    }

    @Test
    public void listWithoutAHeaderShowsItsFirstRowFirstAndTheFooterLast() throws Exception {
        open(true);
        // Built with type 7, where no header comes first, unlike the similar list inside a page.
        WallpaperRecyclerAdapter adapter = new WallpaperRecyclerAdapter(activity, 7);
        adapter.setWallpapers(listed);
        LoadMoreRecyclerView list = new LoadMoreRecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        TextView footer = new TextView(activity);
        list.setLoadMoreView(footer);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals(listed.get(0), list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_left).getTag());
        // 30 wallpapers fill 15 rows, and the footer set through setLoadMoreView is item 16.
        assertEquals(16, adapter.getItemCount()); // 15 rows and the footer
        // Position 15, the last, has the footer's view type 2.
        assertEquals(2, adapter.getItemViewType(15));
    }

    /** The layout with that many tags of 100 x 50 added. */
    private FlowLayout withTags(FlowLayout layout, int count) {
        // One shared drawable with an intrinsic size of 100 x 50 gives every tag that size.
        ShapeDrawable tagShape = new ShapeDrawable();
        tagShape.setIntrinsicWidth(100);
        tagShape.setIntrinsicHeight(50);
        for (int i = 0; i < count; i++) {
            ImageView tag = new ImageView(app);
            tag.setImageDrawable(tagShape);
            layout.addView(tag);
        }
        return layout;
    }

    @Test
    public void tagLayoutMeasuresItsPaddingOnEverySide() {
        // row orientation: the width spans both side paddings
        FlowLayout rows = withTags(new FlowLayout(app), 2);
        rows.setPadding(10, 20, 30, 40);
        rows.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.AT_MOST));
        // Both tags fit on one row: 10 + 200 + 30 = 240 wide and 20 + 50 + 40 = 110 high.
        assertEquals(10 + 200 + 30, rows.getMeasuredWidth());
        assertEquals(20 + 50 + 40, rows.getMeasuredHeight());

        // column orientation: a column wraps at the height inside the top and bottom padding, and the sizes span them all
        FlowLayout columns = withTags(new FlowLayout(app, Robolectric.buildAttributeSet().addAttribute(R.attr.orientation, "1").build()), 3);
        columns.setPadding(10, 30, 10, 40);
        // Inside 170 high less 30 + 40 of padding, 100 remain, room for two 50-high tags, so three
        // tags need two columns.
        columns.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(170, View.MeasureSpec.AT_MOST));
        assertEquals(10 + 200 + 10, columns.getMeasuredWidth()); // two columns: 170 less 70 of padding holds two tags
        assertEquals(30 + 100 + 40, columns.getMeasuredHeight());
    }

    @Test
    public void applyButtonHidesOnceWhileTheBarKeepsCollapsingAndStaysWhenTheBarComesBack() throws Exception {
        WallpaperDetail.PageItem item = open(true);
        CoordinatorLayout page = (CoordinatorLayout) item.rootView;
        // The app bar's behaviour lets the test move the bar by setting its offset directly.
        AppBarLayout.Behavior bar = (AppBarLayout.Behavior) ((CoordinatorLayout.LayoutParams) item.appBar.getLayoutParams()).getBehavior();
        int height = item.appBar.getHeight();

        // the bar passes 70% collapsed and goes on moving: the hide that started goes on
        bar.setTopAndBottomOffset(-height * 8 / 10);
        page.dispatchDependentViewsChanged(item.appBar);
        Animation hiding = item.applyButton.getAnimation();
        assertNotNull(hiding);
        bar.setTopAndBottomOffset(-height * 9 / 10);
        page.dispatchDependentViewsChanged(item.appBar);
        // At 90% the same animation object remains, so further collapse does not restart the hide.
        assertSame(hiding, item.applyButton.getAnimation());

        // the bar comes back while the button is hiding: it stays
        bar.setTopAndBottomOffset(0);
        page.dispatchDependentViewsChanged(item.appBar);
        // One second of main-looper time lets the running animation finish before the visibility
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, item.applyButton.getVisibility());
    }

    @Test
    public void downloadThenApplySetsTheWallpaper() throws Exception {
        WallpaperDetail.PageItem item = open(true);
        // The apply button must draw above the app bar, which its Z is compared against.
        assertTrue("the button draws above the app bar", item.applyButton.getZ() > item.rootView.findViewById(R.id.main_appbar).getZ());
        // The first tap starts the download through DownloadService, which runStartedDownload then
        // runs.
        item.applyButton.performClick();
        runStartedDownload();
        // Status 2 with a clickable button, checked before the second tap.
        until("apply button", () -> item.applyButton.getCurrentStatus() == 2 && item.applyButton.isClickable());
        // The download lands in the HD folder under the alias title with .jpg, and its database
        // status becomes 2.
        File file = new File(DataConfig.getHdWallpaperFolder(), first.aliasTitle + ".jpg");
        assertTrue(file.length() > 0);
        assertEquals(2, new DownloadWallpaperModel(app).getDownloadStatus(first));

        // The second tap applies the downloaded file as the system wallpaper.
        item.applyButton.performClick();
        WallpaperManager manager = WallpaperManager.getInstance(app);
        until("wallpaper set", () -> shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM) != null);
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED)); // as the system does after a set
        // After the change broadcast the button must reach status 4.
        until("applied", () -> item.applyButton.getCurrentStatus() == 4);
        assertEquals(View.GONE, item.settingMenu.getVisibility()); // no home/lock menu without the launcher's HD service
        assertEquals(app.getString(R.string.wallpaper_set_suc), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedDownloadShowsTheErrorAndResetsTheButton() throws Exception {
        WallpaperDetail.PageItem item = open(true);
        // Set before the tap, so the service's download request fails.
        StubCalls.stub("/_stub/down");
        item.applyButton.performClick();
        runStartedDownload();
        // After the failure the button returns to status 0 and the database row to 0.
        until("button reset", () -> item.applyButton.getCurrentStatus() == 0);
        assertEquals(app.getString(R.string.network_error_wait_retry), ShadowToast.getTextOfLatestToast());
        assertEquals(0, new DownloadWallpaperModel(app).getDownloadStatus(first));
    }

    @Test
    public void startWithoutAWallpaperResumesTheUnfinishedDownloads() throws Exception {
        Wallpaper unfinished = StubCalls.wallpaper("wp09");
        // A row left at status 1, for the service to pick up.
        unfinished.downloadStatus = 1;
        assertNotNull(new DownloadDao(app).insert(unfinished));
        // The start intent has its action but no wallpaper, so the service must turn to the rows
        // already in the database.
        Robolectric.buildService(DownloadService.class, new Intent(app, DownloadService.class).setAction("action_download_start"))
                .create().startCommand(0, 1);
        // Starting the service must not change the priority of the main thread it ran on.
        assertEquals("the main thread keeps its priority", Process.THREAD_PRIORITY_DEFAULT, Process.getThreadPriority(Process.myTid()));
        // The resumed download for wp09 must end at status 2.
        until("resumed download", () -> new DownloadWallpaperModel(app).getDownloadStatus(StubCalls.wallpaper("wp09")) == 2);
    }

    @Test
    public void redirectedImageIsSavedFromWhereItMoved() throws Exception {
        byte[] image = {1, 2, 3, 4};
        // Port 0 lets the system pick a free port, read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("localhost"), 0), 0);
        server.createContext("/old/wp10.jpg", ex -> {
            // The old path answers 302 with no body (-1) and a Location pointing at the new path.
            ex.getResponseHeaders().add("Location", "/wp/wp10.jpg");
            ex.sendResponseHeaders(302, -1);
            ex.close();
        });
        server.createContext("/wp/wp10.jpg", ex -> {
            ex.sendResponseHeaders(200, image.length);
            ex.getResponseBody().write(image);
            ex.close();
        });
        server.start();
        try {
            FileDownloader downloader = new FileDownloader();
            String url = "http://localhost:" + server.getAddress().getPort() + "/old/wp10.jpg";
            // download must follow the redirect and return 1.0 exactly; the saved file must hold
            // the served bytes.
            assertEquals(1.0f, downloader.download(url, "wp10", DataConfig.getHdWallpaperFolder()), 0);
            assertArrayEquals(image, Files.readAllBytes(downloader.getOutputFile().toPath()));
        } finally {
            // Stopped in finally so the server ends even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void downloadWithoutStorageAccessAsksThroughPermissionDialog() throws Exception {
        WallpaperDetail.PageItem item = open(false);
        // With the rationale to be shown, the tap brings up PermissionDialog before any system
        // request.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        item.applyButton.performClick();
        PermissionDialog dialog = (PermissionDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.permission_ok).performClick();
        // Confirming the dialog requests the permission with code 100 and closes the dialog.
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertFalse(dialog.isShowing());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The result for code 100 with a grant must start the download service.
        activity.onRequestPermissionsResult(100, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals("action_download_start", shadowOf(app).getNextStartedService().getAction());
    }

    @Test
    public void similarListReleasedWhileItsFirstPageIsOnTheWayDropsThatPage() throws Exception {
        List<String> calls = new ArrayList<>();
        // A view that only records which callbacks reach it.
        SimilarWallpapers.SimilarWallpapersView view = new SimilarWallpapers.SimilarWallpapersView() {
            public void showWallpapers(List<Wallpaper> infos) { calls.add("showWallpapers"); }
            public void onLoadMoreError() { calls.add("onLoadMoreError"); }
            public void onNoMoreData() { calls.add("onNoMoreData"); }
            public void showLoading() { calls.add("showLoading"); }
            public void hideLoading() { calls.add("hideLoading"); }
            public Context getViewContext() { return app; }
        };
        SimilarWallpapers.SimilarWallpapersPresenter presenter = new SimilarWallpapers.SimilarWallpapersPresenter(app, view, "wp01");
        // Starts the first page request; release follows at once, while that request is still on
        // the way.
        presenter.showLoading();
        presenter.release(); // released, as when its page goes
        // Exactly one request was recorded, so the load did start.
        assertEquals("the page was asked for", 1, StubCalls.recorded("/v2/list/get", 1).length());
        // Idles the main looper every 20 ms for 2 s, giving the answer time to come back and reach
        // the presenter.
        for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle(); // the answer comes back
        }
        // An empty list means no callback at all, not even loading ones, reached the view after
        // release.
        assertEquals("[]", calls.toString());
    }
}
