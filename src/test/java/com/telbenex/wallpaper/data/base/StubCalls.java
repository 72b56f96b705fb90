package com.telbenex.wallpaper.data.base;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.provider.Settings;

import com.telbenex.wallpaper.commonutils.AppEnvUtils;
import com.telbenex.wallpaper.data.DataConfig;
import com.telbenex.wallpaper.data.api.wallpaper.entity.WallPapersInfo;
import com.telbenex.wallpaper.data.api.wallpaper.entity.Wallpaper;
import com.telbenex.wallpaper.market.imageloader.ImageLoaderManager;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Test support: waits for data-layer callbacks while idling the main looper, and calls the stub server's control endpoints. */
public final class StubCalls {

    public static class Result<T> implements DataSource.OnLoadDataResultCallback<T> {
        public volatile T data;
        public volatile List<String> ids = new ArrayList<>(); // snapshot: later pages extend the list the model handed out
        public volatile boolean hasMore;
        public volatile Integer error;
        volatile boolean done;

        @Override
        public void onLoadSuccess(T d) {
            if (d instanceof WallPapersInfo) {
                for (Wallpaper w : ((WallPapersInfo) d).getData()) ids.add(w.aliasTitle);
                hasMore = ((WallPapersInfo) d).hadMoreData();
            }
            data = d;
            done = true;
        }

        @Override
        public void onLoadError(int code) {
            error = code;
            done = true;
        }
    }

    /** Starts a call with a fresh callback and waits up to 10 s for its answer. */
    public static <T> Result<T> load(Consumer<Result<T>> call) throws Exception {
        Result<T> result = new Result<>();
        call.accept(result);
        long end = System.currentTimeMillis() + 10000;
        while (!result.done && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue("no callback within 10 s", result.done);
        return result;
    }

    /** Runs the main looper in 100 ms steps of its clock (delayed posts fire too) until the condition holds, for up to 10 s. */
    public static void until(String what, BooleanSupplier condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue(what + " within 10 s", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * A fresh image loader, as in a new process: Robolectric drops the main looper's queue between tests, so a
     * loader kept from an earlier test of the class may wait forever on its batched-delivery runnable.
     */
    public static void freshImageLoader() throws Exception {
        Field loader = ImageLoaderManager.class.getDeclaredField("instance");
        loader.setAccessible(true);
        loader.set(null, null);
    }

    /** Inits the data layer as MainApplication does and clears the stub's records. */
    public static void init() throws Exception {
        DataConfig.getInstance().init(RuntimeEnvironment.getApplication());
        stub("/_stub/reset");
    }

    /**
     * Gives the device the ANDROID_ID every phone has (Robolectric's settings hold none; multipart models send it as a
     * part, which must not be null). The models read it once per process, so BaseModel.sAndroidId is set again here
     * whichever test loaded them first.
     */
    public static void deviceId() {
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "stub-device");
        BaseModel.sAndroidId = AppEnvUtils.getAndroidId();
    }

    public static String stub(String pathAndQuery) throws Exception {
        try (InputStream in = new URL("https://wallpaper.example" + pathAndQuery).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The requests the stub recorded on that path, waiting up to 10 s for at least {@code atLeast} of them. */
    public static JSONArray recorded(String path, int atLeast) throws Exception {
        JSONArray requests = new JSONArray(stub("/_stub/requests?path=" + path));
        for (long end = System.currentTimeMillis() + 10000; requests.length() < atLeast && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            requests = new JSONArray(stub("/_stub/requests?path=" + path));
        }
        return requests;
    }

    /** Waits up to 10 s for a thread sleeping (Thread.sleep) inside a method of {@code cls}, and interrupts it: ends a real wait the code makes early. */
    public static void interruptSleepIn(Class<?> cls) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
                List<StackTraceElement> stack = Arrays.asList(e.getValue());
                if (!stack.isEmpty() && stack.get(0).getMethodName().startsWith("sleep")
                        && stack.stream().anyMatch(s -> s.getClassName().equals(cls.getName()))) {
                    e.getKey().interrupt();
                    return;
                }
            }
        }
        throw new AssertionError("no thread sleeping in " + cls.getName());
    }

    /** A wallpaper whose full image the stub serves. */
    public static Wallpaper wallpaper(String id) {
        Wallpaper wp = new Wallpaper();
        wp.aliasTitle = id;
        wp.title = "title " + id;
        wp.largeImageUrl = "https://img.wallpaper.example/wp/" + id + "/full.jpg";
        return wp;
    }
}
