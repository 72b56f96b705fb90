/*
 * Turns a JSON push message into a PushPayload. Every top-level key is kept as a string extra, and
 * four known keys are also copied into typed fields. Callers get an instance from parse, then read
 * the fields or look up any other key with getExtra.
 */
package com.telbenex.wallpaper.market.push.payload;

import android.support.v4.util.SimpleArrayMap;
import android.text.TextUtils;

import java.util.Iterator;

import org.json.JSONObject;

public class PushPayload {
    public static String SECTION_KEY = "section";
    public static String CHANNEL_KEY = "channel";
    public static String ACTION_KEY = "action";
    public static String PUSH_ID_KEY = "pushid";
    /**
     * -1 means the payload had no action or channel key.
     */
    private int action = -1;
    private int channel = -1;
    private SimpleArrayMap<String, String> extras = new SimpleArrayMap<>();
    private String pushId;
    private String section;

    public void putExtra(String name, String value) {
        this.extras.put(name, value);
    }

    public String getSection() {
        return this.section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public int getChannel() {
        return this.channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public int getAction() {
        return this.action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public String getPushId() {
        return this.pushId;
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

    /**
     * Returns null for null or empty input; for any other input it returns an object, even when
     * the JSON cannot be parsed.
     */
    public static PushPayload parse(String payload) {
        PushPayload info = null;
        if (!TextUtils.isEmpty(payload)) {
            info = new PushPayload();
            // One try covers the whole loop, so a failure such as a non-numeric channel stops
            // parsing partway. Keys visited earlier stay set, later ones stay missing, and the
            // partial object is still returned.
            try {
                JSONObject object = new JSONObject(payload);
                Iterator<String> iterator = object.keys();
                while (iterator.hasNext()) {
                    String name = iterator.next();
                    // getString turns non-string values into text, so {"channel":5} gives "5",
                    // which parseInt then accepts.
                    String value = object.getString(name);
                    info.putExtra(name, value);
                    if (SECTION_KEY.equals(name)) {
                        info.setSection(value);
                    }
                    if (CHANNEL_KEY.equals(name)) {
                        info.setChannel(Integer.parseInt(value));
                    }
                    if (ACTION_KEY.equals(name)) {
                        info.setAction(Integer.parseInt(value));
                    }
                    if (PUSH_ID_KEY.equals(name)) {
                        info.setPushId(value);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return info;
    }

    public String getExtra(String name) {
        return this.extras.get(name);
    }
}
