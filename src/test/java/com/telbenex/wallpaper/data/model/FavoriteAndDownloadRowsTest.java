/*
 * Exercises the models backed by local rows: WallpaperFavoriteModel toggling a favourite and
 * reporting it to /v2/report/post, DownloadWallpaperModel reading rows that DownloadDao writes,
 * the model being destroyed while its query waits on ThreadUtils thread 1, and the
 * shared-preferences provider URI. Every test starts with StubCalls.init, so the stub's records
 * hold only that test's requests. StubCalls.wallpaper builds a new Wallpaper on each call, so
 * lookups such as isFavoriteById and getDownloadStatus are checked against a different object with
 * the same id.
 */
package com.telbenex.wallpaper.data.model;

import static com.telbenex.wallpaper.data.base.StubCalls.wallpaper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.telbenex.wallpaper.data.api.wallpaper.entity.ResponseHeader;
import com.telbenex.wallpaper.data.api.wallpaper.entity.WallPapersInfo;
import com.telbenex.wallpaper.data.api.wallpaper.entity.Wallpaper;
import com.telbenex.wallpaper.data.base.DataSource;
import com.telbenex.wallpaper.commonutils.ThreadUtils;
import com.telbenex.wallpaper.data.base.StubCalls;
import com.telbenex.wallpaper.data.provider.ProviderUris;
import com.telbenex.wallpaper.data.provider.dao.DownloadDao;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FavoriteAndDownloadRowsTest {

    /**
     * Robolectric's application, the context every model and DAO here is built with.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        StubCalls.init();
    }

    @Test
    public void favouriteTogglesTheRowAndReportsIt() throws Exception {
        WallpaperFavoriteModel model = new WallpaperFavoriteModel(app);
        Wallpaper wp = wallpaper("wp05");
        // The row must not exist yet, so the first pass adds and the second removes.
        assertFalse(model.isFavoriteById(wp));
        String[] types = {"1", "0"}; // add, then remove
        // Pass 0 expects the favourite and a one-item list; pass 1 expects no favourite and
        // CODE_NO_SUCH_DATA for the empty list.
        for (int i = 0; i < 2; i++) {
            // The same call is made in both passes, so favoriteOrNot chooses add or remove from
            // the row's current state.
            StubCalls.Result<ResponseHeader> done = StubCalls.load(cb -> model.favoriteOrNot(wp, cb, "101", "stub-upack", "stub-cpack", "1700000000"));
            assertNull(done.error);
            // A fresh Wallpaper with the same id is checked, so the lookup goes by id, not by
            // instance.
            assertEquals(i == 0, model.isFavoriteById(wallpaper("wp05")));
            // false reads the favourites without forcing a refresh; an empty table answers with an
            // error rather than an empty list.
            StubCalls.Result<WallPapersInfo> list = StubCalls.load(cb -> model.getRefreshData(false, cb));
            if (i == 0) assertEquals(Collections.singletonList("wp05"), list.ids);
            else assertEquals(Integer.valueOf(DataSource.CODE_NO_SUCH_DATA), list.error);

            // the ac=16 report goes out after the row is written; its answer is ignored
            JSONArray reports = StubCalls.recorded("/v2/report/post", i + 1);
            // Reports add up across passes, so pass i sees i + 1 records and reads its own at
            // index i.
            assertEquals(i + 1, reports.length());
            JSONObject form = reports.getJSONObject(i).getJSONObject("form");
            assertEquals("16", form.getString("ac"));
            // The data field holds a JSON array as a string; its first entry names the wallpaper
            // and carries the type from types.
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
        // Status 2 with an existing file marks a finished download; status 1 marks one still
        // running, with no file.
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
        // getDownloadStatus reads the row for any status, not only finished ones.
        assertEquals(2, model.getDownloadStatus(wallpaper("wp07")));
        assertEquals(1, model.getDownloadStatus(wallpaper("wp08")));
        assertTrue(file.delete());
        assertEquals(0, model.getDownloadStatus(wallpaper("wp07"))); // finished, but the file is gone

        // delete returns the number of rows removed; wp08 is still running, so the history has
        // nothing left to list.
        assertEquals(1, dao.delete(done));
        StubCalls.Result<WallPapersInfo> none = StubCalls.load(cb -> model.getRefreshData(false, cb));
        assertEquals(Integer.valueOf(DataSource.CODE_NO_SUCH_DATA), none.error);
    }

    @Test
    public void historyClosedWhileItsQueryRunsAnswersNothingAndKeepsItsThread() throws Exception {
        DownloadWallpaperModel model = new DownloadWallpaperModel(app);
        // The latch keeps thread 1 busy so the query stays queued until after onDestroy.
        CountDownLatch hold = new CountDownLatch(1);
        ThreadUtils.execute(1, () -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        // The Result is used directly, not through load, because no callback is expected and load
        // would fail after 10 s.
        StubCalls.Result<WallPapersInfo> result = new StubCalls.Result<>();
        model.getRefreshData(false, result); // queued on thread 1 behind the hold
        model.onDestroy(); // the screen goes while the query waits
        hold.countDown();
        CountDownLatch after = new CountDownLatch(1);
        // This task queues on thread 1 after the released query, so it runs only once that query's
        // task has returned.
        ThreadUtils.execute(1, after::countDown);
        assertTrue("thread 1 still runs tasks", after.await(10, TimeUnit.SECONDS));
        // Runs anything the query posted to the main looper before checking that neither data nor
        // an error arrived.
        ShadowLooper.idleMainLooper();
        assertNull(result.data);
        assertNull(result.error);
    }

    @Test
    public void preferenceRowsReadAndDeleteByTableAndByKey() {
        ContentResolver resolver = app.getContentResolver();
        // Rows are key/value pairs; key 7 is also the last path segment of byKey.
        ContentValues values = new ContentValues();
        values.put("key", "7");
        values.put("value", "on");
        assertNotNull(resolver.insert(ProviderUris.sharedPreferencesUri, values));
        Uri byKey = Uri.withAppendedPath(ProviderUris.sharedPreferencesUri, "7");
        try (Cursor all = resolver.query(ProviderUris.sharedPreferencesUri, null, null, null, null);
             Cursor one = resolver.query(byKey, null, null, null, null)) {
            // The table URI sees the one row inserted in this test.
            assertEquals(1, all.getCount());
            assertTrue(one.moveToFirst());
            assertEquals("on", one.getString(one.getColumnIndex("value")));
        }
        // Deleting by key removes that row, so the delete on the whole table then finds nothing.
        assertEquals(1, resolver.delete(byKey, null, null));
        assertEquals(0, resolver.delete(ProviderUris.sharedPreferencesUri, null, null));
    }
}
