/*
 * Looks up one system property by reflection; any failure to find or call the hidden method
 * returns def.
 */
package com.telbenex.wallpaper.commonutils.prefs;

import java.lang.reflect.Method;

/**
 * Reads system properties through android.os.SystemProperties, which is hidden from apps.
 */
public class SystemProps {

    public static String get(String key, String def) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class, String.class);
            // The method is static, hence the null receiver.
            return (String) get.invoke(null, key, def);
        } catch (Exception e) {
            return def;
        }
    }
}
