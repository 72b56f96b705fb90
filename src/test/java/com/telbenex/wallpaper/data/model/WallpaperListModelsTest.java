/*
 * Checks paging in the server-backed list models against the stub's wallpapers:
 * getRefreshData(true) loads page one from the network, each getMoreData adds the next page, and
 * hasMore turns false on the last page. A Result's ids hold every page loaded so far, because the
 * model extends the list it hands out. The newest-model test also reads the recorded /v3/list/get
 * queries to check the offset sent for each page. The second test runs four other models through
 * one table of expectations.
 */
package com.telbenex.wallpaper.data.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telbenex.wallpaper.data.api.wallpaper.entity.WallPapersInfo;
import com.telbenex.wallpaper.data.api.wallpaper.entity.Wallpaper;
import com.telbenex.wallpaper.data.base.BaseCacheModel;
import com.telbenex.wallpaper.data.base.DataSource;
import com.telbenex.wallpaper.data.base.StubCalls;
import com.telbenex.wallpaper.data.base.StubCalls.Result;

import java.util.List;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WallpaperListModelsTest {

    @Before
    public void setUp() throws Exception {
        StubCalls.init();
    }

    @Test
    public void newestWalksTwoPagesThenEnds() throws Exception {
        WallpaperNewestModel model = new WallpaperNewestModel();
        Result<WallPapersInfo> first = StubCalls.load(cb -> model.getRefreshData(true, cb));
        // Page one holds 30 wallpapers, with wp01 first in the newest order.
        assertEquals(30, first.ids.size());
        assertEquals("wp01", first.ids.get(0));
        assertTrue(first.hasMore);

        Result<WallPapersInfo> second = StubCalls.load(cb -> model.getMoreData(cb));
        assertEquals(34, second.ids.size()); // every page loaded so far
        // Page one keeps its place at the head of the list.
        assertEquals(first.ids, second.ids.subList(0, 30));
        assertFalse(second.hasMore);

        // Asking past the end still sends a request, the third one checked below.
        Result<WallPapersInfo> past = StubCalls.load(cb -> model.getMoreData(cb));
        assertEquals(Integer.valueOf(DataSource.CODE_NO_SUCH_DATA), past.error); // empty page

        JSONArray requests = StubCalls.recorded("/v3/list/get", 3);
        // Each offset is the count already loaded: 0, then 30 after page one, then 34 after page
        // two's four.
        String[] offsets = {"0", "30", "34"};
        for (int i = 0; i < 3; i++) {
            // Every page sends the same pos value.
            assertEquals("101", requests.getJSONObject(i).getJSONObject("query").getString("pos"));
            assertEquals(offsets[i], requests.getJSONObject(i).getJSONObject("query").getString("offset"));
        }
    }

    @SuppressWarnings("unchecked")
    @Test
    public void otherListsPageThroughTheirOwnWallpapers() throws Exception {
        Object[][] cases = { // model, wallpapers in all, first wallpaper, what each wallpaper of page 1 must be
                {new WallpaperHottestModel(), 34, "wp30", (Predicate<Wallpaper>) w -> !w.aliasTitle.startsWith("lw")},
                {new WallpaperLiveModel(), 32, "lw01", (Predicate<Wallpaper>) w -> w.aliasTitle.startsWith("lw")},
                {new CategoryWallpapersModel("1"), 38, null, (Predicate<Wallpaper>) w -> w.categoryId == 1},
                {new TagWallpapersModel("1"), 40, null, (Predicate<Wallpaper>) w -> w.tags.stream().anyMatch(t -> t.tag_id == 1)},
        };
        // Page one must hold 30 wallpapers that all meet the case's predicate, with more to come;
        // page two must bring the total to the listed count, e.g. 34 for the hottest list, and end
        // the paging.
        for (Object[] c : cases) {
            // Each case's first element is built as a BaseCacheModel of WallPapersInfo, which is
            // why the unchecked cast holds.
            BaseCacheModel<WallPapersInfo, List<Wallpaper>> model = (BaseCacheModel<WallPapersInfo, List<Wallpaper>>) c[0];
            String name = model.getClass().getSimpleName();
            Result<WallPapersInfo> first = StubCalls.load(cb -> model.getRefreshData(true, cb));
            assertEquals(name, 30, first.ids.size());
            assertTrue(name, first.hasMore);
            // Category and tag cases give null, so their first wallpaper is not checked.
            if (c[2] != null) assertEquals(name, c[2], first.ids.get(0));
            // The predicate is checked on page one only, read from data rather than ids so fields
            // other than the id can be tested.
            for (Wallpaper w : first.data.getData()) assertTrue(name + " " + w.aliasTitle, ((Predicate<Wallpaper>) c[3]).test(w));

            Result<WallPapersInfo> second = StubCalls.load(cb -> model.getMoreData(cb));
            assertEquals(name, c[1], second.ids.size());
            assertFalse(name, second.hasMore);
        }
    }
}
