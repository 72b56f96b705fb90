/*
 * Exercises crash handling across two simulated processes. In the main process, the handler
 * installed by initByProcess writes a crash_ log under the crash path on primary storage, hands
 * the throwable on to the handler it replaced, and starts CrashUploadService. In the service's
 * process, a fresh CrashLogManager uploads the logs to the stubbed /v2/crash path. setUp reports a
 * connected Wi-Fi network and installs a default handler that records throwables. tearDown
 * restores the old handler, drops the CrashLogManager singleton and resets the stub to accept
 * uploads.
 */
package com.telbenex.wallpaper.market.crash_upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;

import com.telbenex.wallpaper.commonutils.DeviceUtils;
import com.telbenex.wallpaper.commonutils.prefs.LauncherSettings;
import com.telbenex.wallpaper.data.DataConfig;
import com.telbenex.wallpaper.data.base.StubCalls;
import com.telbenex.wallpaper.market.MainApplication;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class CrashUploadTest {

    private Application app;
    private Thread.UncaughtExceptionHandler previous;
    /**
     * Collects what the replaced default handler receives; the crash handler must hand each crash
     * on to it.
     */
    private final List<Throwable> handedOn = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        LauncherSettings.getInstance().setFirstRunDailyWallpaper(false);
        StubCalls.init();
        // A connected Wi-Fi network lets the upload go ahead. The priority test switches to mobile
        // to take the other path.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED));
        previous = Thread.getDefaultUncaughtExceptionHandler();
        // Installed before initByProcess runs, so the crash handler picks up this lambda as the
        // handler it replaces.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
        newProcess();
    }

    @After
    public void tearDown() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler(previous);
        newProcess();
        // Puts the accepting stub back, so a refusal set by one test does not carry into the next.
        StubCalls.stub("/_stub/up");
    }

    /** Each process has its own CrashLogManager: drops the one the previous "process" made in this JVM. */
    private static void newProcess() throws Exception {
        Field instance = CrashLogManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Runs CrashUploadService with the intent until its upload is done (it then waits 30 s before ending); it is not destroyed, as onDestroy ends the process. */
    private static void runUploadService(Intent intent) throws Exception {
        Robolectric.buildService(CrashUploadService.class, intent).create().startCommand(0, 1);
        StubCalls.interruptSleepIn(CrashUploadService.class);
    }

    /** Installs the main process's handler, lets a worker thread die with that message, and returns the crash logs written. */
    private File[] crashLogsOfWorkerThrowing(String message) throws Exception {
        ((MainApplication) app).initByProcess(); // main process: installs the handler
        Thread worker = new Thread(() -> {
            throw new IllegalStateException(message);
        });
        // Joining makes sure the worker has died and the handler has written its log before the
        // directory is listed.
        worker.start();
        worker.join();

        File javaDir = new File(DeviceUtils.getPrimaryStoragePath(app), DataConfig.getCrashRelativePath() + "/crash_log/java");
        // Only files whose names start with crash_ count. listFiles returns null if the directory
        // does not exist.
        return javaDir.listFiles((dir, name) -> name.startsWith("crash_"));
    }

    @Test
    public void crashLeavesLogThatUploadSendsAsZipAndDeletesUnlessRefused() throws Exception {
        File[] logs = crashLogsOfWorkerThrowing("boom in worker");
        assertEquals(1, handedOn.size()); // handed on to the handler it replaced
        assertEquals(1, logs.length);
        String log = new String(Files.readAllBytes(logs[0].toPath()));
        assertTrue(log.contains("java.lang.IllegalStateException: boom in worker"));
        assertTrue(log.contains("at " + CrashUploadTest.class.getName()));
        // The handler adds a dumpkey= line to every log it writes.
        assertTrue(log.contains("dumpkey="));
        Intent send = null;
        // Drains every queued service start and keeps the last one aimed at CrashUploadService.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (CrashUploadService.class.getName().equals(started.getComponent().getClassName())) {
                send = started;
            }
        }
        assertNotNull("the handler starts the upload service", send);

        newProcess(); // CrashUploadService's own process, as MainApplication sets it up there
        CrashLogManager.create(app, null);
        // Makes /v2/crash refuse the next request. The upload is still recorded, but the log must
        // stay on disk.
        StubCalls.stub("/_stub/fail?path=/v2/crash");
        runUploadService(send);
        assertEquals(1, StubCalls.recorded("/v2/crash", 1).length());
        assertTrue("a refused upload keeps the log", logs[0].exists());

        StubCalls.stub("/_stub/up");
        // A second run with the same intent finds the kept log and sends it again, this time to an
        // accepting stub.
        runUploadService(send);
        JSONArray uploads = StubCalls.recorded("/v2/crash", 2);
        // In the second recorded request (index 1), the first zip entry of the first file holds
        // the log under its own file name.
        JSONObject entry = uploads.getJSONObject(1).getJSONArray("files").getJSONObject(0).getJSONArray("entries").getJSONObject(0);
        assertEquals(logs[0].getName(), entry.getString("name"));
        assertTrue(entry.getString("text").contains("boom in worker"));
        assertFalse("an uploaded log is deleted", logs[0].exists());
    }

    @Test
    public void crashWhoseMessageClosesABraceBeforeOpeningOneGetsItsKey() throws Exception {
        File[] logs = crashLogsOfWorkerThrowing("found '}' where '{' was expected");
        assertEquals(1, logs.length);
        // (?s) lets .* span lines, so the pattern needs a line that is only dumpkey= and digits
        // somewhere in the log.
        assertTrue(new String(Files.readAllBytes(logs[0].toPath())).matches("(?s).*\ndumpkey=\\d+\n.*"));
    }

    @Test
    public void uploadWithNothingToSendGivesTheThreadItsPriorityBack() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
                        NetworkInfo.State.CONNECTED)); // off Wi-Fi, with fewer than 3 logs waiting
        int before = Process.getThreadPriority(Process.myTid());

        CrashLogManager.create(app, null).sendReports(true);
        // With nothing sent, any priority change made for sending must be undone on this early
        // return as well.
        assertEquals(before, Process.getThreadPriority(Process.myTid()));
    }
}
