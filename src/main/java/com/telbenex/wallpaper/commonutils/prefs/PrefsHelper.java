/*
 * Wraps one private SharedPreferences file, "cm_launcher_pref", behind a lazily built singleton.
 * Every stored key is the module name, an underscore and the key. Each two-argument overload
 * passes the module "default", so getInt("a", 0) reads "default_a". Setters drop the write when
 * module or key is null. They queue it with apply() unless a save method is asked for an immediate
 * commit().
 */
package com.telbenex.wallpaper.commonutils.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.telbenex.wallpaper.commonutils.AppContextHolder;

public class PrefsHelper {
    private SharedPreferences prefs;
    private static PrefsHelper instance;

    private PrefsHelper() {
        // Reads the application context from AppContextHolder, so that holder must be initialized
        // before the first getInstance() call.
        Context ctx = AppContextHolder.getInstance().getContext();
        prefs = ctx.getSharedPreferences("cm_launcher_pref", Context.MODE_PRIVATE);
    }

    public static PrefsHelper getInstance() {
        // The class lock makes concurrent first calls share one instance.
        synchronized (PrefsHelper.class) {
            if (instance == null) {
                instance = new PrefsHelper();
            }
        }
        return instance;
    }

    /**
     * Getters do no null check; Java string concatenation turns a null module into the text
     * "null".
     */
    public String getString(String module, String key, String defValue) {
        return prefs.getString(module + "_" + key, defValue);
    }

    public String getString(String key, String defValue) {
        return getString("default", key, defValue);
    }

    public void setString(String module, String key, String value) {
        saveString(module, key, value, false);
    }

    /**
     * When immediate is true, commit() writes synchronously and blocks the caller; otherwise
     * apply() queues the write. A null module or key makes the call do nothing.
     */
    public void saveString(String module, String key, String value, boolean immediate) {
        if (module != null && key != null) {
            if (immediate) {
                prefs.edit().putString(module + "_" + key, value).commit();
            } else {
                prefs.edit().putString(module + "_" + key, value).apply();
            }
        }
    }

    public void setString(String key, String value) {
        setString("default", key, value);
    }

    public int getInt(String module, String key, int defValue) {
        return prefs.getInt(module + "_" + key, defValue);
    }

    public int getInt(String key, int defValue) {
        return getInt("default", key, defValue);
    }

    public void setInt(String module, String key, int value) {
        saveInt(module, key, value, false);
    }

    /**
     * Same immediate-or-queued choice as saveString. apply() updates the in-memory values at once,
     * so a get right after a queued set already sees the new value.
     */
    public void saveInt(String module, String key, int value, boolean immediate) {
        if (module != null && key != null) {
            if (immediate) {
                prefs.edit().putInt(module + "_" + key, value).commit();
            } else {
                prefs.edit().putInt(module + "_" + key, value).apply();
            }
        }
    }

    public void setInt(String key, int value) {
        setInt("default", key, value);
    }

    public long getLong(String module, String key, long defValue) {
        return prefs.getLong(module + "_" + key, defValue);
    }

    public long getLong(String key, long defValue) {
        return getLong("default", key, defValue);
    }

    public void setLong(String module, String key, long value) {
        // setLong has no immediate variant; every long is written with apply().
        if (module != null && key != null) {
            prefs.edit().putLong(module + "_" + key, value).apply();
        }
    }

    public void setLong(String key, long value) {
        setLong("default", key, value);
    }

    public boolean getBoolean(String module, String key, boolean defValue) {
        return prefs.getBoolean(module + "_" + key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return getBoolean("default", key, defValue);
    }

    public void setBoolean(String module, String key, boolean value) {
        saveBoolean(module, key, value, false);
    }

    public void saveBoolean(String module, String key, boolean value, boolean immediate) {
        if (module != null && key != null) {
            if (immediate) {
                prefs.edit().putBoolean(module + "_" + key, value).commit();
            } else {
                prefs.edit().putBoolean(module + "_" + key, value).apply();
            }
        }
    }

    /**
     * LauncherSettings' boolean flags arrive here and land under "default_" plus their key.
     */
    public void setBoolean(String key, boolean value) {
        setBoolean("default", key, value);
    }
}
