/*
 * Reads package, locale, SIM and settings values through a Context and returns them as strings. No
 * method keeps state. Each one checks for a null Context first, and some also catch lookup
 * failures, so they answer null or an empty string instead of throwing.
 */
package com.telbenex.wallpaper.market.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class DeviceInfo {
    /**
     * Returns the installed versionCode as decimal text. It returns "" when the context or package
     * name is missing or the package lookup throws, so callers must treat "" as unknown.
     */
    public static String getVersionCode(Context context) {
        String versionCode = "";
        if (context != null) {
            String packageName = context.getPackageName();
            if (!TextUtils.isEmpty(packageName)) {
                try {
                    PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
                    if (info != null) {
                        versionCode = String.valueOf(info.versionCode);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return versionCode;
    }

    /**
     * Reads the manifest meta-data key "CHANNEL" and returns its toString(), so an integer value
     * of 7 comes back as "7". Any failure, including a null metaData bundle, is caught and yields
     * null.
     */
    public static String getChannel(Context context) {
        if (context != null) {
            try {
                ApplicationInfo appInfo = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(),
                                PackageManager.GET_META_DATA);
                Object value = appInfo.metaData.get("CHANNEL");
                if (value != null) {
                    return value.toString();
                }
            } catch (Exception localException) {
            }
            return null;
        }
        return null;
    }

    /**
     * Joins country then language with "_", so country "US" and language "en" give "US_en".
     * Returns null when either part is empty, as with a language-only locale.
     */
    public static String getCountryLanguage(Context context) {
        if (context != null) {
            String country = context.getResources().getConfiguration().locale.getCountry();
            String language = context.getResources().getConfiguration().locale.getLanguage();
            if (!TextUtils.isEmpty(country) && !TextUtils.isEmpty(language)) {
                String data = country + "_" + language;
                data.replace(" ", "");
                return data;
            } else {
                return null;
            }
        }
        return null;
    }

    public static String getLanguage(Context context) {
        if (context != null) {
            return context.getResources().getConfiguration().locale.getLanguage();
        }
        return null;
    }

    /**
     * Keeps only the first three characters of the SIM operator code, so "310260" gives "310".
     * Returns null when the code is absent or shorter than three characters.
     */
    public static String getSimOperatorPrefix(Context ctx) {
        if (ctx == null) {
            return null;
        }
        String simOperator =
                ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE))
                        .getSimOperator();
        return (simOperator != null && simOperator.length() >= 3) ?
                simOperator.substring(0, 3) : null;
    }

    /**
     * Returns "" for a null context or when the settings lookup throws. Otherwise it returns the
     * stored string, which can itself be null.
     */
    public static String getAndroidId(Context context) {
        String androidId = "";
        try {
            androidId = context == null ? "" :
                    Settings.System.getString(context.getContentResolver(),
                            Settings.Secure.ANDROID_ID);
        } catch (Exception ex) {
        }
        return androidId;
    }
}
