package com.telbenex.wallpaper.market;

import static com.telbenex.wallpaper.data.base.StubCalls.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ListView;

import com.telbenex.wallpaper.commonutils.ThreadUtils;
import com.telbenex.wallpaper.data.DataConfig;
import com.telbenex.wallpaper.data.WallpaperInfoCache;
import com.telbenex.wallpaper.data.api.wallpaper.entity.WallPapersInfo;
import com.telbenex.wallpaper.data.api.wallpaper.entity.Wallpaper;
import com.telbenex.wallpaper.data.base.StubCalls;
import com.telbenex.wallpaper.data.model.DownloadWallpaperModel;
import com.telbenex.wallpaper.data.model.WallpaperFavoriteModel;
import com.telbenex.wallpaper.data.model.WallpaperNewestModel;
import com.telbenex.wallpaper.data.simpledown.DownloadService;
import com.telbenex.wallpaper.market.e.ImageLoaderManager;
import com.telbenex.wallpaper.market.presenter.SimilarWallpapers;
import com.telbenex.wallpaper.market.view.PermissionDialog;
import com.telbenex.wallpaper.market.view.WallpaperDetail;
import com.telbenex.wallpaper.market.view.WallpaperImageView;

import java.io.File;
import java.net.URL;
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
    private WallpaperDetailActivity activity;
    private List<Wallpaper> listed;
    private Wallpaper first;

    @Before
    public void setUp() throws Exception {
        StubCalls.init();
        ImageLoaderManager.setAppContext(app); // what MainApplication does on every later run
        ShadowStatFs.registerStats(DataConfig.getStoragePath(), 100000, 100000, 100000); // free space, as on a device
        // This app targets API 25, so devices keep it on legacy storage, where the media store takes a file path
        // (_data); Robolectric's FakeMediaProvider refuses that path as for a scoped-storage app.
        ShadowContentResolver.registerProviderInternal("media", null);
    }

    @After
    public void tearDown() throws Exception {
        StubCalls.stub("/_stub/up");
    }

    /** Opens the first wallpaper of the newest list as WallpaperListFragment.onItemClick2 does. */
    private WallpaperDetail.PageItem open(boolean storageGranted) throws Exception {
        if (storageGranted) shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WallPapersInfo newest = StubCalls.<WallPapersInfo>load(cb -> new WallpaperNewestModel().getRefreshData(true, cb)).data;
        listed = newest.wallpapers;
        first = listed.get(0);
        WallpaperInfoCache.getInstance().put(first.aliasTitle, newest);
        Intent intent = new Intent(app, WallpaperDetailActivity.class)
                .putExtra("wallpaper_id", first.aliasTitle).putExtra("index", 0).putExtra("type", 1);
        activity = Robolectric.buildActivity(WallpaperDetailActivity.class, intent).setup().get();
        CountDownLatch lookups = new CountDownLatch(1); // the page looks up its favourite and download state on thread 2
        ThreadUtils.runOnThread(2, lookups::countDown);
        assertTrue(lookups.await(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        until("first page with its similar list", () -> page(0) != null && page(0).adapter.getContentItemCount() > 0
                && activity.findViewById(R.id.fav_btn).isClickable());
        return page(0);
    }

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
            JSONArray all = StubCalls.recorded("/v2/report/post", 0);
            for (int i = 0; i < all.length(); i++) {
                JSONObject form = all.getJSONObject(i).getJSONObject("form");
                if (ac.equals(form.optString("ac"))) forms.add(form);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return forms;
    }

    /** Runs the DownloadService the button started, with the intent as the system hands it over (a parcelled copy). */
    private void runStartedDownload() {
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals("action_download_start", started.getAction());
        Parcel parcel = Parcel.obtain();
        started.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent delivered = Intent.CREATOR.createFromParcel(parcel);
        delivered.setExtrasClassLoader(app.getClassLoader());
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
        until("preview of page 1", () -> image(page(0)).getSrcBitmap() != null);

        // the next page shows its thumbnail; its preview fails once, so it offers retry, and a tap loads it
        until("thumbnail of page 2", () -> page(1) != null && image(page(1)).getTempBitmap() != null);
        StubCalls.stub("/_stub/fail?path=" + new URL(listed.get(1).previewUrl).getPath());
        ViewPager pager = activity.findViewById(R.id.view_pager);
        pager.setCurrentItem(1);
        until("retry on page 2", () -> page(1).retryView.getVisibility() == View.VISIBLE);
        StubCalls.stub("/_stub/up");
        page(1).retryView.performClick();
        until("preview of page 2", () -> image(page(1)).getSrcBitmap() != null);
        assertEquals(View.GONE, page(1).retryView.getVisibility());
        assertEquals(listed.get(1).title, page(1).nameText.getText().toString());

        // a tap on the image opens the full-screen preview; Back closes it, then the back arrow closes the screen
        long now = SystemClock.uptimeMillis();
        image(page(1)).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        image(page(1)).dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        until("preview overlay", () -> page(1).bigTypeLayout.getVisibility() == View.VISIBLE);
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
        for (int i = 1; i <= 2; i++) {
            fav.performClick();
            boolean added = i == 1;
            assertEquals(added, fav.isSelected());
            ImageView shown = (ImageView) ((ImageSwitcher) fav).getCurrentView(); // the icon on screen
            assertEquals(added ? R.drawable.fav_selected : R.drawable.fav, shadowOf(shown.getDrawable()).getCreatedFromResId());
            until("favourite row " + added, () -> favourites.isFavoriteById(first) == added);
            int sent = i;
            until("ac 16 report " + i, () -> reports("16").size() == sent);
            assertEquals(first.aliasTitle, new JSONArray(reports("16").get(i - 1).getString("data")).getJSONObject(0).getString("id"));
        }
    }

    @Test
    public void reportWithAReasonReachesTheServer() throws Exception {
        open(true);
        activity.findViewById(R.id.menu_btn).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.report_tv).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((ListView) dialog.findViewById(R.id.choice_list)).setItemChecked(3, true);
        dialog.findViewById(R.id.ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.report_success), ShadowToast.getTextOfLatestToast());

        JSONObject form = StubCalls.recorded("/v2/report/index", 1).getJSONObject(0).getJSONObject("form");
        assertEquals(first.aliasTitle, form.getString("id"));
        assertEquals("3", form.getString("reason"));
    }

    @Test
    public void similarListLoadsPageAfterPageAndOpensADetail() throws Exception {
        WallpaperDetail.PageItem item = open(true);
        assertEquals(15, item.adapter.getContentItemCount()); // 30 wallpapers, two a row
        item.recyclerView.scrollToPosition(item.adapter.getItemCount() - 1);
        until("second page", () -> item.adapter.getContentItemCount() == 19); // 37 in all
        JSONArray requests = StubCalls.recorded("/v2/list/get", 0);
        List<String> offsets = new ArrayList<>(); // the page beside this one loads its own list too
        for (int i = 0; i < requests.length(); i++) {
            JSONObject query = requests.getJSONObject(i).getJSONObject("query");
            if (query.getString("wid").equals(first.aliasTitle)) offsets.add(query.getString("pos") + "@" + query.getString("offset"));
        }
        assertEquals(List.of("104@0", "104@30"), offsets);

        item.recyclerView.scrollToPosition(1);
        until("first row", () -> item.recyclerView.findViewHolderForAdapterPosition(1) != null);
        View left = item.recyclerView.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.img_left);
        left.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(7, next.getIntExtra("type", 0));
        assertNotNull(WallpaperInfoCache.getInstance().getAndRemove(next.getStringExtra("wallpaper_id")));
    }

    @Test
    public void downloadThenApplySetsTheWallpaper() throws Exception {
        WallpaperDetail.PageItem item = open(true);
        assertTrue("the button draws above the app bar", item.applyButton.getZ() > item.rootView.findViewById(R.id.main_appbar).getZ());
        item.applyButton.performClick();
        runStartedDownload();
        until("apply button", () -> item.applyButton.getCurrentStatus() == 2 && item.applyButton.isClickable());
        File file = new File(DataConfig.getHdWallpaperFolder(), first.aliasTitle + ".jpg");
        assertTrue(file.length() > 0);
        assertEquals(2, new DownloadWallpaperModel(app).getDownloadStatus(first));

        item.applyButton.performClick();
        WallpaperManager manager = WallpaperManager.getInstance(app);
        until("wallpaper set", () -> shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM) != null);
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED)); // as the system does after a set
        until("applied", () -> item.applyButton.getCurrentStatus() == 4);
        assertEquals(View.GONE, item.settingMenu.getVisibility()); // no home/lock menu without the launcher's HD service
        assertEquals(app.getString(R.string.wallpaper_set_suc), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedDownloadShowsTheErrorAndResetsTheButton() throws Exception {
        WallpaperDetail.PageItem item = open(true);
        StubCalls.stub("/_stub/down");
        item.applyButton.performClick();
        runStartedDownload();
        until("button reset", () -> item.applyButton.getCurrentStatus() == 0);
        assertEquals(app.getString(R.string.network_error_wait_retry), ShadowToast.getTextOfLatestToast());
        assertEquals(0, new DownloadWallpaperModel(app).getDownloadStatus(first));
    }

    @Test
    public void downloadWithoutStorageAccessAsksThroughPermissionDialog() throws Exception {
        WallpaperDetail.PageItem item = open(false);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        item.applyButton.performClick();
        PermissionDialog dialog = (PermissionDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.permission_ok).performClick();
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertFalse(dialog.isShowing());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(100, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals("action_download_start", shadowOf(app).getNextStartedService().getAction());
    }

    @Test
    public void similarListReleasedWhileItsFirstPageIsOnTheWayDropsThatPage() throws Exception {
        List<String> calls = new ArrayList<>();
        SimilarWallpapers.SimilarWallpapersView view = new SimilarWallpapers.SimilarWallpapersView() {
            public void showWallpapers(List<Wallpaper> infos) { calls.add("showWallpapers"); }
            public void onLoadMoreError() { calls.add("onLoadMoreError"); }
            public void onNoMoreData() { calls.add("onNoMoreData"); }
            public void showLoading() { calls.add("showLoading"); }
            public void hideLoading() { calls.add("hideLoading"); }
            public Context getContext2() { return app; }
        };
        SimilarWallpapers.SimilarWallpapersPresenter presenter = new SimilarWallpapers.SimilarWallpapersPresenter(app, view, "wp01");
        presenter.showLoading();
        presenter.loadMore(); // released, as when its page goes
        assertEquals("the page was asked for", 1, StubCalls.recorded("/v2/list/get", 1).length());
        for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle(); // the answer comes back
        }
        assertEquals("[]", calls.toString());
    }
}
