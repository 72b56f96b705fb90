/*
 * Robolectric tests that drive the main screen's wallpaper tabs and the category lists against a
 * stub server reached through StubCalls. Each test builds MainInterfaceActivity or a category
 * screen from an Intent and selects a tab by tapping its indicator title. It then polls with
 * StubCalls.until until the asynchronous load shows up in the adapter or the views. setUp resets
 * the stub, the image loader and the cached day wallpaper, and tearDown puts the stub back up, so
 * no test sees another's state. Offsets of the list requests the stub recorded show which pages
 * were fetched.
 */
package com.telbenex.wallpaper.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telbenex.wallpaper.data.api.wallpaper.entity.Categories;
import com.telbenex.wallpaper.data.api.wallpaper.entity.Wallpaper;
import com.telbenex.wallpaper.data.base.StubCalls;
import com.telbenex.wallpaper.data.model.DailyWallpaperModel;
import com.telbenex.wallpaper.market.adapter.WallpaperListAdapter;
import com.telbenex.wallpaper.market.adapter.WallpaperPagerAdapter;
import com.telbenex.wallpaper.market.imageloader.ImageLoaderManager;
import com.telbenex.wallpaper.market.list.AbstractListFragment;
import com.telbenex.wallpaper.market.list.CategoryListFragment;
import com.telbenex.wallpaper.market.presenter.CategoriesPresenter;
import com.telbenex.wallpaper.market.view.PullToRefreshAndLoadMoreListView;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgePagerTitleView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/** Issue 8: the main screen's wallpaper tabs (WallpaperPager) and a category's list, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperPagerTest {

    /**
     * The Robolectric application, used as the Context for intents, strings and display metrics.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by openTab and by some tests; tabIndex and title read it, so they work only after an
     * activity has been built.
     */
    private MainInterfaceActivity activity;

    @Before
    public void setUp() throws Exception {
        StubCalls.init();
        ImageLoaderManager.setAppContext(app); // what MainApplication.initMainProcess does on a later run
        StubCalls.freshImageLoader();
        DailyWallpaperModel.getInstance().setTheDayWallpaperCache(null); // no day's wallpaper kept from another test
    }

    @After
    public void tearDown() throws Exception {
        // Several tests switch the stub to its down or failing mode, so it is put back up whatever
        // the outcome.
        StubCalls.stub("/_stub/up");
    }

    /** Opens the main screen as StartPageActivity's Continue does and taps the title of the tab of that type. */
    private AbstractListFragment openTab(int type) {
        Intent intent = new Intent(app, MainInterfaceActivity.class).putExtra("source", "start_page");
        // setup() takes the activity through create, start and resume, so the tabs, pager and
        // indicator exist before the title is clicked.
        activity = Robolectric.buildActivity(MainInterfaceActivity.class, intent).setup().get();
        int index = tabIndex(type);
        // Clicking the inner title view is what moves the pager; the assert below checks that the
        // click reached it.
        title(index).getInnerView().performClick();
        ViewPager viewPager = activity.findViewById(R.id.view_pager);
        assertEquals(index, viewPager.getCurrentItem());
        // The adapter's item at that position is the tab's fragment; the cast holds for every tab
        // these tests open.
        return (AbstractListFragment) ((WallpaperPagerAdapter) viewPager.getAdapter()).getItem(index);
    }

    private int tabIndex(int type) {
        WallpaperPager pager = activity.findViewById(R.id.wallpaper_pager);
        // Scans positions from 0 and returns the first whose type matches; if the tab of type 1
        // sits at position 0, the loop returns 0 at once.
        int index = 0;
        while (pager.getTabType(index) != type) index++; // the server's tag_order may have reordered the tabs
        return index;
    }

    private BadgePagerTitleView title(int index) {
        MagicIndicator indicator = activity.findViewById(R.id.magic_indicator2);
        // The CommonNavigator is the indicator's first child; the title is cast to the badge
        // wrapper so tests can reach both the inner title and the badge beside it.
        return (BadgePagerTitleView) ((CommonNavigator) indicator.getChildAt(0)).getPagerTitleView(index);
    }

    private static ListView listOf(AbstractListFragment fragment) {
        // The fragment's root view is the pull-to-refresh wrapper, and its refreshable view is the
        // ListView that holds the rows.
        return ((PullToRefreshAndLoadMoreListView) fragment.getView()).getRefreshableView();
    }

    /** The thumbnail view on screen that shows that wallpaper, if any. */
    private static ImageView thumbnail(AbstractListFragment fragment, String aliasTitle) {
        // Only rows currently laid out as children are searched, so a wallpaper scrolled off
        // screen yields null.
        ListView list = listOf(fragment);
        for (int i = 0; i < list.getChildCount(); i++) {
            for (int id : new int[] {R.id.img_left, R.id.img_right}) {
                View image = list.getChildAt(i).findViewById(id);
                // Each row has a left and a right image whose tag is the Wallpaper it shows; the
                // match is on aliasTitle.
                if (image != null && image.getTag() instanceof Wallpaper && ((Wallpaper) image.getTag()).aliasTitle.equals(aliasTitle)) {
                    return (ImageView) image;
                }
            }
        }
        return null;
    }

    /** A finger drag down or up the view, between two heights given as fractions of its height. */
    private static void drag(View view, float from, float to) {
        float x = view.getWidth() / 2f;
        // Every event shares the down time t, and the moves follow at 10 ms steps, with the up at
        // t + 110.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, view.getHeight() * from, 0));
        for (int i = 1; i <= 10; i++) {
            // For a drag from 0.9 to 0.2 on a 1000 px view, i = 5 gives 1000 × (0.9 − 0.7 × 0.5) =
            // 550 px.
            float y = view.getHeight() * (from + (to - from) * i / 10f);
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, view.getHeight() * to, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a fling or the pull's snap-back runs out
    }

    /** Flicks the list up until its last row (the load-more footer) is on screen. */
    private static void scrollToTheEnd(AbstractListFragment fragment) {
        ListView list = listOf(fragment);
        // Each drag from 0.9 to 0.2 moves the content up to bring later rows into view; at most 30
        // drags are tried before the assert decides.
        for (int i = 0; i < 30 && list.getLastVisiblePosition() < list.getCount() - 1; i++) drag(fragment.getView(), 0.9f, 0.2f);
        assertEquals("scrolled to the last row", list.getCount() - 1, list.getLastVisiblePosition());
    }

    /** The offsets of the New tab's (pos 101) list requests the stub recorded. */
    private static String newestOffsets(int atLeast) {
        try {
            // atLeast counts every list request, other tabs' included, which is why it can exceed
            // the number of New offsets returned.
            JSONArray requests = StubCalls.recorded("/v3/list/get", atLeast);
            JSONArray offsets = new JSONArray();
            for (int i = 0; i < requests.length(); i++) {
                JSONObject query = requests.getJSONObject(i).getJSONObject("query");
                // Only pos 101 requests are kept, so the other tabs' pages don't show up in the
                // offsets.
                if (query.getString("pos").equals("101")) offsets.put(query.getString("offset"));
            }
            // The quotes are stripped so the offsets read as [0,30] rather than with quoted
            // strings.
            return offsets.toString().replace("\"", "");
        } catch (Exception e) {
            // Any JSON error while reading the recording fails the test.
            throw new AssertionError(e);
        }
    }

    @Test
    public void newTabShowsTheFirstPageThenTheNextOneFromTheLastRow() throws Exception {
        AbstractListFragment newTab = openTab(1);
        StubCalls.until("the first page", () -> newTab.getAdapter().getCount() > 0);
        assertEquals(15, newTab.getAdapter().getCount()); // 30 wallpapers, two a row
        assertEquals("wp01", ((WallpaperListAdapter.WallpaperRow) newTab.getAdapter().getItem(0)).leftWallpaper.aliasTitle);
        // First waits for the cell to get a drawable, then for the bitmap kept on the Wallpaper
        // itself.
        StubCalls.until("the thumbnails", () -> thumbnail(newTab, "wp01") != null && thumbnail(newTab, "wp01").getDrawable() != null);
        StubCalls.until("wp01's thumbnail", () -> ((Wallpaper) thumbnail(newTab, "wp01").getTag()).getThumbBitmap() != null);
        // The thumbnail's parent is the cell that also holds left_mask.
        View cell = (View) thumbnail(newTab, "wp01").getParent();
        assertEquals("a loaded thumbnail drops its loading mask", View.GONE, cell.findViewById(R.id.left_mask).getVisibility());

        scrollToTheEnd(newTab);
        StubCalls.until("the second page", () -> newTab.getAdapter().getCount() > 15);
        assertEquals(17, newTab.getAdapter().getCount()); // 34 wallpapers in all
        assertEquals("[0,30]", newestOffsets(3)); // and the Popular tab's first page
    }

    @Test
    public void failedNextPageOffersATapToRetryAndAfterAPullDownTheLastRowLoadsItAgain() throws Exception {
        AbstractListFragment newTab = openTab(1);
        StubCalls.until("the first page", () -> newTab.getAdapter().getCount() > 0);
        // Only after the first page is in are later list requests made to fail, so it is the
        // load-more fired by scrolling that fails.
        StubCalls.stub("/_stub/fail?path=/v3/list/get");
        scrollToTheEnd(newTab);
        TextView tips = newTab.getView().findViewById(R.id.loadmore_tips);
        StubCalls.until("the tap-to-retry tips", tips::isShown);
        assertEquals(app.getString(R.string.load_more_fail), tips.getText().toString());
        // Being clickable is what makes the tips a tap-to-retry control.
        assertTrue(tips.isClickable());

        StubCalls.stub("/_stub/up");
        ListView list = listOf(newTab);
        // Drags down until the first row is visible, at most 30 times; the extra drag below then
        // starts from the top.
        for (int i = 0; i < 30 && list.getFirstVisiblePosition() > 0; i++) drag(newTab.getView(), 0.2f, 0.9f);
        drag(newTab.getView(), 0.2f, 0.9f); // pulls the list down from its top
        // The third New request, offset 0, is the refresh; the wait also lasts until the view no
        // longer reports refreshing before the next scroll.
        StubCalls.until("the first page again", () -> newestOffsets(3).equals("[0,30,0]") && !((PullToRefreshAndLoadMoreListView) newTab.getView()).isRefreshing());
        scrollToTheEnd(newTab);
        StubCalls.until("the second page", () -> newTab.getAdapter().getCount() > 15);
        // After the refresh the load-more asks for offset 30 again, counting from the refreshed
        // first page.
        assertEquals("[0,30,0,30]", newestOffsets(5));
    }

    @Test
    public void categoriesTabListsTheCategoriesAndATapListsThatCategorysWallpapers() throws Exception {
        AbstractListFragment categories = openTab(3);
        StubCalls.until("the categories", () -> categories.getAdapter().getCount() > 0);
        assertEquals(4, categories.getAdapter().getCount());
        ListView list = listOf(categories);
        View nature = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.category);
            if (name != null && name.getText().toString().equals("Nature")) nature = list.getChildAt(i);
        }
        assertNotNull(nature);
        // 120 dp in pixels: at density 1.0 that is 120 px, at 2.0 it is 240 px; both the row and
        // its image must match it.
        int rowHeight = Math.round(120 * app.getResources().getDisplayMetrics().density);
        assertEquals(rowHeight, nature.getHeight());
        assertEquals(rowHeight, nature.findViewById(R.id.category_img).getHeight());
        // getPositionForView maps the Nature row back to its adapter position, so the item waited
        // on is the one bound to that row.
        Categories.CategoriesItem natureItem = (Categories.CategoriesItem) list.getItemAtPosition(list.getPositionForView(nature));
        StubCalls.until("Nature's image", () -> natureItem.getThumbBitmap() != null);

        list.performItemClick(nature, list.getPositionForView(nature), 0);
        // The click is checked by the intent it recorded rather than by a started screen.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperCategoryListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, ((Categories.CategoriesItem) intent.getParcelableExtra("item")).categoryId);
        // The recorded intent is then used to build the category screen for real.
        WallpaperCategoryListActivity screen = Robolectric.buildActivity(WallpaperCategoryListActivity.class, intent).setup().get();
        assertEquals("Nature", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        AbstractListFragment wallpapers = (AbstractListFragment) screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        StubCalls.until("the category's wallpapers", () -> wallpapers.getAdapter().getCount() > 0);
        assertEquals(15, wallpapers.getAdapter().getCount()); // the first 30 of category 1's 38
        for (int i = 0; i < wallpapers.getAdapter().getCount(); i++) {
            WallpaperListAdapter.WallpaperRow row = (WallpaperListAdapter.WallpaperRow) wallpapers.getAdapter().getItem(i);
            // Every cell of every row must be in category 1; the aliasTitle is the failure
            // message, naming the odd one out.
            for (Wallpaper w : new Wallpaper[] {row.leftWallpaper, row.rightWallpaper}) assertEquals(w.aliasTitle, 1, w.categoryId);
        }
    }

    @Test
    public void aTitleTapIsReportedOnceAsATapAndTheNextSwipeAsASwipe() {
        Intent intent = new Intent(app, MainInterfaceActivity.class).putExtra("source", "start_page");
        activity = Robolectric.buildActivity(MainInterfaceActivity.class, intent).setup().get();
        ViewPager viewPager = activity.findViewById(R.id.view_pager);
        int from = viewPager.getCurrentItem();
        // Picks a tab other than the current one, so the click really changes the page.
        int to = from == 0 ? 1 : 0;
        // Only reports made after this count are compared, since earlier ones belong to building
        // the activity.
        int before = ThemePagerTest.tabReports().size();

        title(to).getInnerView().performClick();
        viewPager.setCurrentItem(from); // as a swipe back ends

        List<String> reports = ThemePagerTest.tabReports();
        // The tap must be reported with /1 for the tapped tab and the swipe back with /2 for the
        // first tab, in that order.
        assertEquals(List.of(WallpaperPager.tabIndexToType(to) + "/1", WallpaperPager.tabIndexToType(from) + "/2"),
                reports.subList(before, reports.size()));
    }

    @Test
    public void liveTabsBadgeGoesOnceTheTabIsOpened() {
        openTab(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the badge comes 1 s after the tabs
        BadgePagerTitleView live = title(tabIndex(4));
        // Two children: the title and its badge.
        assertEquals("the Live title and its badge", 2, live.getChildCount());
        live.getInnerView().performClick();
        // Opening the Live tab must leave only the title.
        assertEquals(1, live.getChildCount());
    }

    @Test
    public void retryViewShowsWhileTheServerIsDownAndATapLoadsTheListOnceItIsBack() throws Exception {
        // The server is down before the activity is built, so the tab's first load fails.
        StubCalls.stub("/_stub/down");
        AbstractListFragment newTab = openTab(1);
        StubCalls.until("the retry view", () -> {
            View retry = newTab.getView().findViewById(R.id.retry);
            return retry != null && retry.isShown();
        });
        // Nothing is loaded while the server is down.
        assertEquals(0, newTab.getAdapter().getCount());

        StubCalls.stub("/_stub/up");
        View retry = newTab.getView().findViewById(R.id.retry);
        retry.performClick();
        StubCalls.until("the first page", () -> newTab.getAdapter().getCount() > 0);
        assertEquals(15, newTab.getAdapter().getCount());
        // Once the list loads, the retry view is hidden.
        assertEquals(View.GONE, retry.getVisibility());
    }

    @Test
    public void rowRecycledToTheHalfEmptyLastRowWhileItsRightThumbnailFadesIn() throws Exception {
        // A category is built from JSON with Gson and passed straight to the category screen,
        // bypassing the categories tab.
        Categories.CategoriesItem city = new Gson().fromJson("{\"category_id\":2,\"category_name\":\"City\"}", Categories.CategoriesItem.class);
        Intent intent = new Intent(app, WallpaperCategoryListActivity.class).putExtra("item", city);
        WallpaperCategoryListActivity screen = Robolectric.buildActivity(WallpaperCategoryListActivity.class, intent).setup().get();
        AbstractListFragment wallpapers = (AbstractListFragment) screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        StubCalls.until("the category's wallpapers", () -> wallpapers.getAdapter().getCount() > 0);
        WallpaperListAdapter adapter = (WallpaperListAdapter) wallpapers.getAdapter();
        // With 9 wallpapers there are 5 rows, so last is 4.
        int last = adapter.getCount() - 1;
        assertNull("9 wallpapers: the last row's right cell is empty", adapter.getItemAt(last).rightWallpaper);
        Wallpaper right = adapter.getItemAt(0).rightWallpaper;
        StubCalls.until("the first row's right thumbnail", () -> right.getThumbBitmap() != null);

        // Its 300 ms fade has just begun; the list recycles that row for its last one, as a fling does.
        View row = (View) thumbnail(wallpapers, right.aliasTitle).getParent().getParent();
        // The thumbnail's parent is its cell and the cell's parent the row; getView binds the last
        // row's data into that recycled view.
        adapter.getView(last, row, listOf(wallpapers));
        // One second is well past the 300 ms fade, so the assert sees whatever the fade's end
        // left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The empty right cell must stay hidden even though the fade begun for the old wallpaper
        // ran on.
        assertEquals(View.GONE, row.findViewById(R.id.right_group).getVisibility());
    }

    @Test
    public void retryOnACategoryListWithoutItsPullHeaderEndsTheRefreshOnceLoaded() throws Exception {
        StubCalls.stub("/_stub/down");
        // A bare host with only a fragment_container frame, so the category list runs outside the
        // main screen.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout frame = new FrameLayout(host);
        frame.setId(R.id.fragment_container);
        host.setContentView(frame);
        // The two false flags give the setup this test's name calls a list without its pull
        // header; the presenter is set by hand before the fragment is added.
        AbstractListFragment categories = CategoryListFragment.newInstance(false, false);
        categories.setPresenter(new CategoriesPresenter(categories));
        // commitNow attaches the fragment at once, so getView is non-null when the polling starts.
        host.getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, categories).commitNow();
        StubCalls.until("the retry view", () -> {
            View retry = categories.getView().findViewById(R.id.retry);
            return retry != null && retry.isShown();
        });

        StubCalls.stub("/_stub/up");
        categories.getView().findViewById(R.id.retry).performClick();
        StubCalls.until("the categories", () -> categories.getAdapter().getCount() > 0);
        // After the retry's load, the refreshing state must also end.
        StubCalls.until("the refresh's end", () -> !((PullToRefreshAndLoadMoreListView) categories.getView()).isRefreshing());
    }

    @Test
    public void categoriesTabKeepsOnlyTheRowsOfItsNewViewsAfterAConfigurationChange() throws Exception {
        Intent intent = new Intent(app, MainInterfaceActivity.class).putExtra("source", "start_page");
        ActivityController<MainInterfaceActivity> controller = Robolectric.buildActivity(MainInterfaceActivity.class, intent).setup();
        AbstractListFragment categories = null;
        // The categories tab's fragment is found among those the fragment manager holds.
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof CategoryListFragment) categories = (CategoryListFragment) f;
        }
        // A final copy, so the lambdas below can use it.
        AbstractListFragment tab = categories;
        StubCalls.until("the categories", () -> listOf(tab).getChildCount() > 0 && tab.getAdapter().getCount() > 0);

        controller.recreate(); // a rotation; the list fragment is retained and builds new views
        activity = controller.get();
        StubCalls.until("the categories again", () -> listOf(tab).getChildCount() > 0);
        // The private holders list is read by reflection, since the fragment exposes no accessor
        // for it.
        Field holders = CategoryListFragment.class.getDeclaredField("holders");
        holders.setAccessible(true);
        for (Object holder : (List<?>) holders.get(tab)) {
            Field thumb = holder.getClass().getDeclaredField("thumb");
            thumb.setAccessible(true);
            // Each holder's thumb must belong to the new activity, so only holders of the rebuilt
            // rows remain.
            assertSame("rows that parallax and thumbnails still update", activity, ((View) thumb.get(holder)).getContext());
        }
    }
}
