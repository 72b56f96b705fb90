/*
 * Checks that a fresh process with no known channel gets one from the fallback ChannelHelper
 * schedules on thread 2. The fallback must write a non-empty channel to the "channel" preferences,
 * and getChannel and getDefaultChannel must then return that same value. Static fields are reset
 * by reflection before the test.
 */
package com.telbenex.wallpaper.market.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;

import com.telbenex.wallpaper.commonutils.ThreadUtils;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChannelHelperTest {

    /** A new process knows no channel until it reads one: clears what earlier tests left in the static cache. */
    private static void newProcess() throws Exception {
        // Each pair names a field and the value it gets: channel and secondaryChannel become empty
        // strings, and defaultChannel becomes null.
        for (String[] field : new String[][] {{"channel", ""}, {"secondaryChannel", ""}, {"defaultChannel", null}}) {
            java.lang.reflect.Field f = ChannelHelper.class.getDeclaredField(field[0]);
            f.setAccessible(true);
            f.set(null, field[1]);
        }
        java.lang.reflect.Field initialized = ChannelHelper.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        // With initialized false, the next read of a channel starts over instead of using the
        // cache.
        initialized.set(null, false);
    }

    @Test
    public void withNoChannelKnownFallbackStoresDefaultOne() throws Exception {
        newProcess();
        Application app = RuntimeEnvironment.getApplication();
        ChannelHelper.scheduleFallback(app); // as MainApplication does on start

        // Thirty seconds of thread 2's looper time lets the delayed fallback run.
        shadowOf(ThreadUtils.getThread(2).getLooper()).idleFor(Duration.ofSeconds(30));
        String stored = app.getSharedPreferences("channel", Context.MODE_PRIVATE).getString("channel", "");
        assertFalse(stored.isEmpty());
        assertEquals(stored, ChannelHelper.getChannel(app));
        assertEquals("with no cn asset the default channel is that one", stored, ChannelHelper.getDefaultChannel(app));
    }
}
