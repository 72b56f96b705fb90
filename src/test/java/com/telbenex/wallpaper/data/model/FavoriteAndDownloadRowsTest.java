package com.telbenex.wallpaper.data.model;

import static com.telbenex.wallpaper.data.base.StubCalls.wallpaper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.telbenex.wallpaper.data.api.wallpaper.entity.ResponseHeader;
import com.telbenex.wallpaper.data.api.wallpaper.entity.WallPapersInfo;
import com.telbenex.wallpaper.data.api.wallpaper.entity.Wallpaper;
import com.telbenex.wallpaper.data.base.DataSource;
import com.telbenex.wallpaper.data.base.StubCalls;
import com.telbenex.wallpaper.data.provider.dao.DownloadDao;

import java.io.File;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FavoriteAndDownloadRowsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        StubCalls.init();
    }

    @Test
    public void favouriteTogglesTheRowAndReportsIt() throws Exception {
        WallpaperFavoriteModel model = new WallpaperFavoriteModel(app);
        Wallpaper wp = wallpaper("wp05");
        assertFalse(model.isFavoriteById(wp));
        String[] types = {"1", "0"}; // add, then remove
        for (int i = 0; i < 2; i++) {
            StubCalls.Result<ResponseHeader> done = StubCalls.load(cb -> model.favoriteOrNot(wp, cb, "101", "stub-upack", "stub-cpack", "1700000000"));
            assertNull(done.error);
            assertEquals(i == 0, model.isFavoriteById(wallpaper("wp05")));
            StubCalls.Result<WallPapersInfo> list = StubCalls.load(cb -> model.getRefreshData(false, cb));
            if (i == 0) assertEquals(Collections.singletonList("wp05"), list.ids);
            else assertEquals(Integer.valueOf(DataSource.CODE_NO_SUCH_DATA), list.error);

            // the ac=16 report goes out after the row is written; its answer is ignored
            JSONArray reports = StubCalls.recorded("/v2/report/post", i + 1);
            assertEquals(i + 1, reports.length());
            JSONObject form = reports.getJSONObject(i).getJSONObject("form");
            assertEquals("16", form.getString("ac"));
            JSONObject entry = new JSONArray(form.getString("data")).getJSONObject(0);
            assertEquals("wp05", entry.getString("id"));
            assertEquals(types[i], entry.getString("type"));
        }
    }

    @Test
    public void downloadRowsGiveTheHistoryAndEachStatus() throws Exception {
        DownloadDao dao = new DownloadDao(app);
        File file = new File(app.getCacheDir(), "wp07.jpg");
        assertTrue(file.createNewFile());
        Wallpaper done = wallpaper("wp07");
        done.downloadStatus = 2;
        done.localImagePath = file.getPath();
        Wallpaper running = wallpaper("wp08");
        running.downloadStatus = 1;
        assertNotNull(dao.insert(done));
        assertNotNull(dao.insert(running));

        DownloadWallpaperModel model = new DownloadWallpaperModel(app);
        StubCalls.Result<WallPapersInfo> history = StubCalls.load(cb -> model.getRefreshData(false, cb));
        assertEquals(Collections.singletonList("wp07"), history.ids); // finished downloads only
        assertEquals(file.getPath(), history.data.getData().get(0).localImagePath);
        assertEquals(2, model.getDownloadStatus(wallpaper("wp07")));
        assertEquals(1, model.getDownloadStatus(wallpaper("wp08")));
        assertTrue(file.delete());
        assertEquals(0, model.getDownloadStatus(wallpaper("wp07"))); // finished, but the file is gone

        assertEquals(1, dao.delete(done));
        StubCalls.Result<WallPapersInfo> none = StubCalls.load(cb -> model.getRefreshData(false, cb));
        assertEquals(Integer.valueOf(DataSource.CODE_NO_SUCH_DATA), none.error);
    }
}
