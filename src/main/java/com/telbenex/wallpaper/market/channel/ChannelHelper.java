/*
 * Works out a primary and a secondary channel string once per process and keeps them in static
 * fields. The first call to getChannel, getSecondaryChannel or saveChannel loads them under the
 * class lock. It tries the preference keys "referrer" and then "channel", then the bundled assets
 * "cn" and "cn2", and writes asset values back to preferences. saveChannel stores values only
 * while the primary channel is still empty, so the first non-empty value wins; scheduleFallback
 * uses it to fill in DEFAULT_CHANNEL after 30 seconds. getDefaultChannel is separate and caches
 * only the "cn" asset or the constant.
 */
package com.telbenex.wallpaper.market.channel;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.telbenex.wallpaper.commonutils.ThreadUtils;

import java.io.IOException;
import java.io.InputStream;

public class ChannelHelper {

    private static final String DEFAULT_CHANNEL = "wallpaperedfault ";
    /**
     * Read outside the lock by the double-checked fast paths, so it is volatile and is set only
     * after both channel fields are loaded.
     */
    private static volatile boolean initialized = false;
    /**
     * Empty until loaded; writeChannel turns a null argument into "", so it is not null after a
     * write.
     */
    private static String channel = "";
    private static String secondaryChannel = "";
    /**
     * Null until the first getDefaultChannel call fills it.
     */
    private static String defaultChannel;

    /**
     * 如果渠道为空，使用默认的渠道号
     */
    public static void scheduleFallback(final Context context) {
        // Runs 30000 ms (30 seconds) later on the handler selected by 2, which gives preferences,
        // assets or an earlier saveChannel the chance to supply a channel first.
        ThreadUtils.postDelayed(2, new Runnable() {

            @Override
            public void run() {
                // getChannel loads the stored values if that has not happened yet, so the default
                // is written only when every source came back empty.
                if (TextUtils.isEmpty(ChannelHelper.getChannel(context))) {
                    ChannelHelper.saveChannel(context, DEFAULT_CHANNEL, null);
                }
            }
        }, 30000L);
    }

    public static String getDefaultChannel(Context context) {
        if (defaultChannel == null) {
            synchronized (ChannelHelper.class) {
                if (defaultChannel == null) {
                    defaultChannel = readAssetFile(context, "cn");
                    // readAssetFile returns "" when the asset is missing or unreadable, so that
                    // case also falls back to the constant.
                    if (TextUtils.isEmpty(defaultChannel)) {
                        defaultChannel = DEFAULT_CHANNEL;
                    }
                }
            }
        }
        return defaultChannel;
    }

    public static String getChannel(Context context) {
        if (!initialized) {
            synchronized (ChannelHelper.class) {
                if (!initialized) {
                    initChannel(context);
                }
            }
        }

        return channel;
    }

    public static String getSecondaryChannel(Context context) {
        if (!initialized) {
            synchronized (ChannelHelper.class) {
                if (!initialized) {
                    initChannel(context);
                }
            }
        }

        return secondaryChannel;
    }

    public static void saveChannel(Context context, String channel, String channel2) {
        // Unlocked check: once any primary channel is known, the call returns without touching
        // preferences.
        if (TextUtils.isEmpty(ChannelHelper.channel)) {
            synchronized (ChannelHelper.class) {
                // Load the stored values first, so that a channel already saved in preferences or
                // assets is not overwritten by this call.
                if (!initialized) {
                    initChannel(context);
                }
                // Checked again under the lock, because another thread may have set the channel
                // between the first check and here.
                if (TextUtils.isEmpty(ChannelHelper.channel)) {
                    SharedPreferences prefs = context.getSharedPreferences(
                            "channel", Context.MODE_PRIVATE);
                    writeChannel(prefs, channel, channel2);
                }
            }
        }
    }

    /**
     * @param prefs preference
     * @param c1 channel
     * @param c2 secondary channel
     */
    private static void writeChannel(SharedPreferences prefs, String c1, String c2) {
        // Memory gets the null-normalized values, but preferences receive the raw c1 and c2
        // arguments.
        channel = c1;
        if (channel == null) {
            channel = "";
        }

        secondaryChannel = c2;
        if (secondaryChannel == null) {
            secondaryChannel = "";
        }

        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("channel", c1);
        edit.putString("channel2", c2);
        // apply() commits asynchronously; readers of the static fields already see the new values.
        edit.apply();
    }

    private static SharedPreferences readPrefs(Context context) {
        String prefsName = "channel";
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // "referrer" takes priority over "channel"; this class reads that key but never writes it.
        channel = prefs.getString("referrer", "");

        if (TextUtils.isEmpty(channel)) {
            channel = prefs.getString("channel", "");
        }

        // secondary channel
        if (!TextUtils.isEmpty(channel)) {
            // The secondary channel is read only when a primary was found, so a stored secondary
            // on its own is ignored.
            secondaryChannel = prefs.getString("channel2", "");
        }

        return prefs;
    }

    private static void initChannel(Context context) {
        SharedPreferences prefs = readPrefs(context);

        // try read channel from asset file.
        if (TextUtils.isEmpty(channel)) {
            channel = readAssetFile(context, "cn");
            if (!TextUtils.isEmpty(channel)) {
                // also read secondary channel if primary channel is valid.
                secondaryChannel = readAssetFile(context, "cn2");
                // write primary and secondary channel to preferences.
                writeChannel(prefs, channel, secondaryChannel);
            }
        }
        // Set after loading, so a thread that sees it outside the lock reads the loaded channel.
        initialized = true;
    }

    // Reads at most 256 bytes of the asset and returns them trimmed.
    private static String readAssetFile(Context context, String name) {
        InputStream is = null;
        String result = "";
        try {
            is = context.getAssets().open(name);
            byte[] buff = new byte[256];
            int offset = 0;
            int read;

            // read may return fewer bytes than asked, so the loop keeps filling until end of
            // stream or until the buffer is full; a 300-byte asset yields its first 256 bytes.
            while ((read = is.read(buff, offset, buff.length - offset)) != -1) {
                offset += read;
                if (offset == buff.length) {
                    break;
                }
            }
            // Decoded with the platform default charset; surrounding whitespace such as a trailing
            // newline is removed.
            result = new String(buff, 0, offset).trim();
        } catch (IOException ignore) {
            // on failure an empty string is returned.
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignore) {
                    // ignore
                }
            }
        }
        return result;
    }
}
