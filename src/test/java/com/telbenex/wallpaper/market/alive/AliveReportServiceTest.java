/*
 * Checks, under Robolectric, that starting AliveReportService sets an RTC alarm half an hour
 * ahead, that the alarm's broadcast starts the service again, and that the live event is logged
 * only once across that restart. Before each test, the daily wallpaper first run is marked done,
 * and UserBehaviorLogTest.newProcess resets the log client and turns on real service binding.
 * tearDown clears that binding property. Two more checks follow: a destroyed service stops
 * updating its stored report time, and a service created after an earlier one was destroyed binds
 * the log service again.
 */
package com.telbenex.wallpaper.market.alive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.telbenex.wallpaper.commonutils.prefs.LauncherSettings;
import com.telbenex.wallpaper.market.userbehavior.UserBehaviorLog;
import com.telbenex.wallpaper.market.userbehavior.UserBehaviorLogTest;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AliveReportServiceTest {

    @Before
    public void setUp() throws Exception {
        LauncherSettings.getInstance().setFirstRunDailyWallpaper(false);
        UserBehaviorLogTest.newProcess();
        UserBehaviorLog.initialize(); // the service runs in the main process
    }

    @After
    public void tearDown() {
        // Undoes the property newProcess set, so later test classes in the same JVM do not bind
        // real services.
        System.clearProperty("robolectric.bindRealServices");
    }

    @Test
    public void setsHalfHourAlarmAndLogsOnceAnHour() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<AliveReportService> service = Robolectric.buildService(AliveReportService.class).create().startCommand(0, 1);

        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.getType());
        // Half an hour is 30 * 60 * 1000 = 1,800,000 ms. The assertion allows 10 s of slack
        // because the service read the wall clock slightly before this line did.
        long halfHour = 30 * 60 * 1000;
        assertTrue(Math.abs(alarm.getTriggerAtMs() - System.currentTimeMillis() - halfHour) < 10000);
        // The pending intent's saved intent carries the action the receiver listens for. Sending
        // that pending intent later is how the test fires the alarm.
        assertEquals("com.telbenex.awake.report", shadowOf(alarm.operation).getSavedIntent().getAction());
        List<String> events = UserBehaviorLogTest.kinfocEvents("beautify_apkwp_wallpaper_live");
        assertEquals(1, events.size());
        // The event text doubles as the failure message, so a mismatch shows what was logged.
        assertTrue(events.get(0), events.get(0).startsWith("reportRaw beautify_apkwp_wallpaper_live action="));

        // half an hour later the alarm fires: AliveReceiver starts the service again, which sets the next alarm but logs no second time
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        // Sending the pending intent delivers the broadcast, and idling the main looper runs the
        // receiver, which queues a service start.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent again = null;
        // Drains every queued service start and keeps the last one aimed at AliveReportService.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (AliveReportService.class.getName().equals(started.getComponent().getClassName())) {
                again = started;
            }
        }
        assertNotNull("AliveReceiver starts the service", again);
        // Hands the receiver's intent to the same service instance with startId 2, as the system
        // does for a service that is already running.
        service.withIntent(again).startCommand(0, 2);
        assertEquals(1, alarms.getScheduledAlarms().size()); // the next alarm replaced the fired one
        assertEquals(1, UserBehaviorLogTest.kinfocEvents("beautify_apkwp_wallpaper_live").size());
    }

    @Test
    public void destroyedServiceChecksNoMore() {
        Robolectric.buildService(AliveReportService.class).create().startCommand(0, 1).destroy();
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("alive", Context.MODE_PRIVATE);
        long hourAgo = System.currentTimeMillis() - 60 * 60 * 1000; // the looper's clock does not move System.currentTimeMillis
        // commit writes synchronously, so the old time is stored before the looper is advanced.
        prefs.edit().putLong("last_report_time", hourAgo).commit();

        // An hour of looper time would cover any periodic check the service had posted. The stored
        // value staying at hourAgo shows nothing ran after destroy.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        assertEquals(hourAgo, prefs.getLong("last_report_time", 0));
    }

    @Test
    public void serviceCreatedAgainBindsLogServiceAgain() {
        Robolectric.buildService(AliveReportService.class).create().destroy();
        Robolectric.buildService(AliveReportService.class).create();
        // Exactly one connection means the first service's binding is gone and the second service
        // made its own.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
    }
}
