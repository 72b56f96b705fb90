/*
 * Drives push handling end to end. setUp starts the main process through initByProcess and builds
 * a single GCMIntentService. serveUntil idles the main looper, routes each started
 * GCMIntentService intent to that one instance with rising startIds, and polls the stub's request
 * log until enough requests have arrived on a path. Pushes enter through FcmMessageService as a
 * JSON "msg" extra. Channel 1 messages notify at once, while wallpaper pushes wait on thread 6
 * until waitOutDelay runs its looper ten minutes ahead. The tests check the registration form, the
 * feedback actions in order, the notification's view and click intent, and the screens a click
 * opens.
 */
package com.telbenex.wallpaper.market.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.telbenex.wallpaper.commonutils.ThreadUtils;
import com.telbenex.wallpaper.commonutils.prefs.LauncherSettings;
import com.telbenex.wallpaper.data.api.wallpaper.entity.Wallpaper;
import com.telbenex.wallpaper.data.base.StubCalls;
import com.telbenex.wallpaper.market.MainApplication;
import com.telbenex.wallpaper.market.MainInterfaceActivity;
import com.telbenex.wallpaper.market.R;
import com.telbenex.wallpaper.market.WallpaperDetailActivity;
import com.telbenex.wallpaper.market.push.report.GCMIntentService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Captured when the instance is built, before setUp's initByProcess replaces the default
     * handler.
     */
    private final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
    private Application app;
    private ServiceController<GCMIntentService> gcmService;
    /**
     * Raised once per delivered start, so each startCommand gets a new id, as the system would
     * give.
     */
    private int startId;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        LauncherSettings.getInstance().setFirstRunDailyWallpaper(false);
        StubCalls.init();
        ((MainApplication) app).initByProcess(); // the main process on a later run
        gcmService = Robolectric.buildService(GCMIntentService.class).create();
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(previous); // initByProcess installs the crash handler
    }

    /** Idles the main looper and hands each GCMIntentService start to one service, as the system would, until the stub has {@code count} requests on {@code path}. */
    private JSONArray serveUntil(String path, int count) throws Exception {
        // Polls every 20 ms for at most 15 s of wall-clock time, then fails with the count it was
        // waiting for.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
            Intent started = shadowOf(app).getNextStartedService();
            if (started != null && GCMIntentService.class.getName().equals(started.getComponent().getClassName())) {
                gcmService.withIntent(started).startCommand(0, ++startId);
            }
            // Here the stub call reads the server's log of requests made to path, returned as a
            // JSON array, instead of setting a stub.
            JSONArray requests = new JSONArray(StubCalls.stub("/_stub/requests?path=" + path));
            if (requests.length() >= count) {
                return requests;
            }
        }
        throw new AssertionError("fewer than " + count + " requests on " + path);
    }

    /** Delivers a push as the Firebase stand-in does: the message is the "msg" extra of the intent that starts the service. */
    private FcmMessageService push(String msg) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("msg", msg);
        // The controller runs create and one start with startId 1. It returns the instance so
        // waitOutDelay can tell when the service has stopped itself.
        return Robolectric.buildService(FcmMessageService.class, intent).create().startCommand(0, 1).get();
    }

    /** Once the service has handled its message, runs thread 6, where wallpaper pushes wait, past the longest random wait (10 minutes). */
    private void waitOutDelay(FcmMessageService fcm) throws Exception {
        // isStoppedBySelf turns true once the service has called stopSelf, so the message has been
        // handled before the delay is run out.
        StubCalls.until("message handled", () -> shadowOf(fcm).isStoppedBySelf());
        shadowOf(ThreadUtils.getThread(6).getLooper()).idleFor(Duration.ofMinutes(10));
    }

    private List<String> feedbackActions(JSONArray requests) throws Exception {
        List<String> actions = new ArrayList<>();
        for (int i = 0; i < requests.length(); i++) {
            // Each request's form carries the feedback action code under "action".
            actions.add(requests.getJSONObject(i).getJSONObject("form").getString("action"));
        }
        return actions;
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void registrationSendsStoredTokenToPushServer() throws Exception {
        // No push is needed here: setUp's initByProcess already reports the token, so the first
        // request on the report path carries it.
        JSONObject form = serveUntil("/rpc/gcm/report", 1).getJSONObject(0).getJSONObject("form");
        String token = LauncherSettings.getGcmRegisterId(app);
        assertFalse(token.isEmpty());
        assertEquals(token, form.getString("regid"));
        assertEquals("wallpapers", form.getString("appflag"));
        // The registration time is sent as its decimal string.
        assertEquals(String.valueOf(LauncherSettings.getGcmRegisterTime(app)), form.getString("regtime"));
    }

    @Test
    public void channelOneMessagePostsNotificationAndReportsArrivedThenShown() throws Exception {
        push("{\"section\":\"notification\",\"channel\":1,\"action\":1,\"pushid\":\"p1\",\"title\":\"New wallpapers\","
                + "\"subtitle\":\"Fresh today\",\"icon_url\":\"https://wallpaper.example/wp/wp01/thumb.jpg\",\"url\":\"https://www.vendor.example/\"}");

        JSONArray feedback = serveUntil("/rpc/taskback/gcm", 2);
        // Action 1 comes first, then action 5, in the order the requests arrived.
        assertEquals(Arrays.asList("1", "5"), feedbackActions(feedback));
        assertEquals("p1", feedback.getJSONObject(1).getJSONObject("form").getString("pushid"));
        assertEquals(1, notifications().size());
        FrameLayout parent = new FrameLayout(app);
        // The custom content view is inflated into a throwaway parent so its title view can be
        // read.
        TextView title = notifications().get(0).contentView.apply(app, parent).findViewById(R.id.gcm_title);
        assertEquals("New wallpapers", title.getText().toString());
    }

    @Test
    public void channelTwoMessageFetchesLiveWallpaperAndNotifiesIt() throws Exception {
        FcmMessageService fcm = push("{\"section\":\"notification\",\"channel\":2,\"action\":3,\"pushid\":\"p2\",\"title\":\"Live\","
                + "\"icon_url\":\"https://wallpaper.example/wp/lw01/thumb.jpg\",\"wid\":\"lw01\"}");
        waitOutDelay(fcm);

        assertEquals(Arrays.asList("1", "5"), feedbackActions(serveUntil("/rpc/taskback/gcm", 2)));
        JSONObject query = StubCalls.recorded("/v2/detail/get", 1).getJSONObject(0).getJSONObject("query");
        assertEquals("lw01", query.getString("wid"));
        // The detail request carries the pushed wid and the pos value 124 from the push code.
        assertEquals("124", query.getString("pos"));
        Intent click = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        // The push's action 3 becomes extra_push_type, and the fetched wallpaper is attached under
        // open_live_wallpaper_info.
        assertEquals(3, click.getIntExtra("extra_push_type", 0));
        assertEquals("lw01", ((Wallpaper) click.getParcelableExtra("open_live_wallpaper_info")).aliasTitle);
    }

    @Test
    public void laterPushIsShownWhileWallpaperPushWaits() throws Exception {
        // One controller receives both messages, as startIds 1 and 2. The second message therefore
        // arrives while the first is still waiting on thread 6.
        ServiceController<FcmMessageService> fcm = Robolectric.buildService(FcmMessageService.class).create();
        fcm.withIntent(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("msg", "{\"section\":\"notification\",\"channel\":3,"
                + "\"action\":4,\"pushid\":\"p4\",\"title\":\"Wallpaper\",\"icon_url\":\"https://wallpaper.example/wp/wp01/thumb.jpg\",\"wid\":\"wp01\"}"))
                .startCommand(0, 1);
        fcm.withIntent(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("msg", "{\"section\":\"notification\",\"channel\":1,"
                + "\"action\":1,\"pushid\":\"p1\",\"title\":\"New wallpapers\",\"icon_url\":\"https://wallpaper.example/wp/wp01/thumb.jpg\","
                + "\"url\":\"https://www.vendor.example/\"}")).startCommand(0, 2);

        JSONArray feedback = serveUntil("/rpc/taskback/gcm", 2); // the channel 1 push does not wait behind the other
        assertEquals("p1", feedback.getJSONObject(1).getJSONObject("form").getString("pushid"));
        // After the delay, the wallpaper push adds its own two feedback requests, making four in
        // all with p4 last.
        waitOutDelay(fcm.get());
        assertEquals("p4", serveUntil("/rpc/taskback/gcm", 4).getJSONObject(3).getJSONObject("form").getString("pushid"));
        // One notification comes from each push.
        assertEquals(2, notifications().size());
    }

    @Test
    public void clickOnWallpaperPushOpensItsDetailAndReportsClicked() throws Exception {
        FcmMessageService fcm = push("{\"section\":\"notification\",\"channel\":3,\"action\":4,\"pushid\":\"p4\",\"title\":\"Wallpaper\","
                + "\"icon_url\":\"https://wallpaper.example/wp/wp01/thumb.jpg\",\"wid\":\"wp01\"}");
        waitOutDelay(fcm);
        serveUntil("/rpc/taskback/gcm", 2);

        // Sending the click intent reports action 2 and starts MainInterfaceActivity. In create,
        // that activity goes on to the detail screen with type 12 and the pushed wallpaper.
        notifications().get(0).contentIntent.send();
        assertEquals("2", serveUntil("/rpc/taskback/gcm", 3).getJSONObject(2).getJSONObject("form").getString("action"));
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainInterfaceActivity.class.getName(), main.getComponent().getClassName());
        MainInterfaceActivity activity = Robolectric.buildActivity(MainInterfaceActivity.class, main).create().get();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(12, detail.getIntExtra("type", 0));
        assertEquals("wp01", detail.getStringExtra("wallpaper_id"));
        assertNotNull(detail.getParcelableExtra("wallpaper_info"));
    }
}
