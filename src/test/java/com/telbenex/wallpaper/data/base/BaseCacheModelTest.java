/*
 * Checks how WallpaperNewestModel serves its first page: from the network, from a cache file whose
 * name carries its save time, or as an error code when the server is down or no network is active.
 * Each test starts with StubCalls.init, which inits the data layer and clears the stub's request
 * records, so the counts read back through StubCalls.recorded cover only that test. The retry test
 * drives BaseModel.RetryInterceptor directly through an OkHttpClient of its own. Tests that switch
 * the stub to a failing mode switch it back in a finally block, so later tests meet a working
 * server.
 */
package com.telbenex.wallpaper.data.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.telbenex.wallpaper.data.DataConfig;
import com.telbenex.wallpaper.data.api.wallpaper.entity.WallPapersInfo;
import com.telbenex.wallpaper.data.base.StubCalls.Result;
import com.telbenex.wallpaper.data.model.WallpaperNewestModel;

import java.io.File;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseCacheModelTest {

    /**
     * One hour in milliseconds, used to backdate the cache file.
     */
    private static final long HOUR = 3600 * 1000L;

    @Before
    public void setUp() throws Exception {
        StubCalls.init();
    }

    @Test
    public void firstPageComesFromTheCacheForTenHours() throws Exception {
        // The first load forces the network (argument true) and fills the cache; its ids are what
        // every later read must match.
        Result<WallPapersInfo> net = StubCalls.load(cb -> new WallpaperNewestModel().getRefreshData(true, cb));
        // cache allowed: saved just now (the read queues behind the save), then 9 h old, then 11 h old
        long[] ages = {0, 9 * HOUR, 11 * HOUR};
        // Requests on /v3/list/get after each read: at 0 h and 9 h the cache answers, so the count
        // stays 1; at 11 h the file is past ten hours and a second request goes out.
        int[] requestsAfter = {1, 1, 2};
        for (int i = 0; i < ages.length; i++) {
            // Age 0 leaves the file as saved.
            if (ages[i] > 0) ageCacheFile(ages[i]);
            Result<WallPapersInfo> again = StubCalls.load(cb -> new WallpaperNewestModel().getRefreshData(false, cb));
            assertEquals(net.ids, again.ids);
            // atLeast 0 returns without waiting, so the count covers only requests already made;
            // the message names the age that failed.
            assertEquals("age " + ages[i], requestsAfter[i], StubCalls.recorded("/v3/list/get", 0).length());
        }
    }

    /** Renames the cached "new_<millis>" file as if it had been saved that long ago. */
    private static void ageCacheFile(long age) {
        // Exactly one new_ file must exist; renaming it rewrites the millis suffix, e.g. age 9 h
        // gives new_ followed by now minus 32,400,000.
        File[] files = new File(DataConfig.getCacheFolder(), "json").listFiles((d, n) -> n.startsWith("new_"));
        assertEquals(1, files.length);
        assertTrue(files[0].renameTo(new File(files[0].getParentFile(), "new_" + (System.currentTimeMillis() - age))));
    }

    @Test
    public void serverDownReportsSystemError() throws Exception {
        // The finally restores /_stub/up even when load fails its 10 s assertion.
        StubCalls.stub("/_stub/down");
        Result<WallPapersInfo> down;
        try {
            down = StubCalls.load(cb -> new WallpaperNewestModel().getRefreshData(true, cb));
        } finally {
            StubCalls.stub("/_stub/up");
        }
        // A server that gives no usable answer is reported as CODE_SYSTEM_ERROR.
        assertEquals(Integer.valueOf(DataSource.CODE_SYSTEM_ERROR), down.error);
    }

    @Test
    public void retryAsksAgainAfterAFailedAnswer() throws Exception {
        StubCalls.stub("/_stub/fail?path=/v3/list/get");
        // RetryInterceptor(1) allows one retry, so the fail mode's 500 brings two requests and the
        // caller still sees the last 500.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new BaseModel.RetryInterceptor(1)).build();
        try (Response response = client.newCall(new Request.Builder().url("https://wallpaper.example/v3/list/get").build()).execute()) {
            assertEquals(500, response.code());
        } finally {
            StubCalls.stub("/_stub/up");
        }
        // Waits up to 10 s for both records before counting.
        assertEquals(2, StubCalls.recorded("/v3/list/get", 2).length()); // the first answer and one retry
    }

    @Test
    public void noNetworkReportsNoNetWithoutARequest() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the model fail at once; the 0 count below shows no request
        // was sent.
        shadowOf(cm).setActiveNetworkInfo(null);
        Result<WallPapersInfo> offline = StubCalls.load(cb -> new WallpaperNewestModel().getRefreshData(true, cb));
        assertEquals(Integer.valueOf(DataSource.CODE_ERROR_NO_NET), offline.error);
        assertEquals(0, StubCalls.recorded("/v3/list/get", 0).length());
    }
}
