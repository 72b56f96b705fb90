/*
 * Static helpers that read a text file whole, build a locale tag from the default Locale and take
 * the first three characters of the SIM operator. They return "" or null in place of a value when
 * the input is missing.
 */
package com.telbenex.wallpaper.market.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Locale;

public class DeviceUtils {
    /**
     * Returns "" for an empty name or a missing file. The result is assigned only after the whole
     * file is read, so a read error also gives "" and never partial text. The text is read in
     * 1024-char chunks, with FileReader's default charset, until read returns -1.
     */
    public static String readFileText(String filename) {

        if (TextUtils.isEmpty(filename)) {
            return "";
        }

        File file = new File(filename);
        if (!file.exists()) {
            return "";
        }

        Reader reader = null;
        String result = "";
        try {
            reader = new FileReader(file);
            StringBuilder sb = new StringBuilder();
            char[] buff = new char[1024];
            int l = 0;
            while ((l = reader.read(buff)) >= 0) {
                sb.append(buff, 0, l);
            }
            result = sb.toString();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    // Close failures are ignored, since the returned text is already settled.
                    reader.close();
                } catch (Exception e2) {
                }
            }
        }
        return result;
    }

    /**
     * 获取当前系统默认的语言和区域拼接，取不到语言的话返回默认值然后拼接上区域为US
     */
    public static String getLocaleTag() {
        // Language and country join with an underscore, so "en" and "US" give "en_US". An empty
        // country leaves just "en", while an empty language gives the fixed "en-US" with a hyphen.
        String lang = getLanguage();
        String countryCode = Locale.getDefault().getCountry();
        if (!TextUtils.isEmpty(lang)) {
            if (!TextUtils.isEmpty(countryCode)) {
                lang = String.format("%s_%s", lang, countryCode);
            }
        } else {
            lang = "en-US";
        }
        return lang;
    }

    /**
     * 获取当前系统默认的语言，返回ISO 639 alpha-2 or alpha-3 code.
     *
     * @return ISO-639-1 2-letter code for the default language if exists, otherwise empty.
     * @see Locale#getLanguage()
     */
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getSimOperatorPrefix(Context context) {
        if (context != null) {
            try {
                // getSimOperator gives the MCC+MNC digits, so the first three characters are the
                // mobile country code. A null or shorter value, a null context or any throwable
                // here gives null.
                TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

                String simOperator = manager.getSimOperator();
                return null == simOperator || simOperator.length() < 3 ? null : simOperator.substring(0, 3);
            } catch (Throwable e) {

            }
        }
        return null;
    }

}
