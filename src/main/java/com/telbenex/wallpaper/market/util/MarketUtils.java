/*
 * Static helpers for the market screens. They show toasts for numeric error codes, map a type
 * number to a PaginatedModel and log clicks and entries through UserBehaviorLog. They also turn a
 * map into a JSONArray, build yyyyMMdd date strings and compute an MD5 hex digest. dateString and
 * shiftDate share monthCode and twoDigit to format calendar fields.
 */
package com.telbenex.wallpaper.market.util;

import android.content.Context;
import android.widget.Toast;

import com.telbenex.wallpaper.data.api.theme.KeyboardThemeModel;
import com.telbenex.wallpaper.data.api.theme.LauncherThemeModel;
import com.telbenex.wallpaper.data.base.PaginatedModel;
import com.telbenex.wallpaper.data.model.DownloadWallpaperModel;
import com.telbenex.wallpaper.data.model.WallpaperFavoriteModel;
import com.telbenex.wallpaper.data.model.WallpaperHottestModel;
import com.telbenex.wallpaper.data.model.WallpaperLiveModel;
import com.telbenex.wallpaper.data.model.WallpaperNewestModel;
import com.telbenex.wallpaper.market.R;
import com.telbenex.wallpaper.market.userbehavior.UserBehaviorLog;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MarketUtils {

    public static void showErrorToast(Context context, int code) {
        // -1 means no message. Only codes 1000 and 2000 set a string id, and the strId > 0 check
        // relies on generated resource ids being positive.
        int strId = -1;
        switch (code) {
            case 1000:
                strId = R.string.network_error_wait_retry;
                break;
            case 2000:
                strId = R.string.no_network;
                break;
            default:
                break;
        }

        if (strId > 0) {
            Toast.makeText(context, strId, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The floats are compared exactly: -1 (a failed request) and -2 (a timeout) show the network
     * error, -3 no network and -4 no space.
     */
    public static void showErrorCode(Context context, float code) {
        int strId = -1;
        if (code == -1.0F || code == -2.0F) {
            strId = R.string.network_error_wait_retry;
        } else if (code == -3.0F) {
            strId = R.string.no_network;
        } else if (code == -4.0F) {
            strId = R.string.no_sdcard_space;
        }
        if (strId > 0) {
            Toast.makeText(context, strId, Toast.LENGTH_SHORT).show();
        }
    }

    public static PaginatedModel createModel(Context context, int type) {

        PaginatedModel model = null;
        // Returns null for a null context or for any type other than 1, 2, 4, 5, 6, 14 or 15. Only
        // types 5 and 6 pass the context on to their model.
        if (context != null) {
            switch (type) {
                case 1:
                    model = new WallpaperNewestModel();
                    break;
                case 2:
                    model = new WallpaperHottestModel();
                    break;
                case 4:
                    model = new WallpaperLiveModel();
                    break;
                case 5:
                    model = new DownloadWallpaperModel(context);
                    break;
                case 6:
                    model = new WallpaperFavoriteModel(context);
                    break;
                case 14:
                    model = new KeyboardThemeModel();
                    break;
                case 15:
                    model = new LauncherThemeModel();
                    break;
                default:
                    break;
            }
        }
        return model;
    }

    public static void logClick(String category, int position) {
        // The position is sent as its decimal string, after the category and the "click" action.
        UserBehaviorLog.report(false, category,
                "click",
                position + "");
    }

    public static void logInlet(int tab, String kshow) {
        // The tab number is sent as a string, followed by the "kpshow" key and the kshow value.
        UserBehaviorLog.report(false, "beautify_apkwp_wallpaper_daily",
                "inlet", tab + "", "kpshow", kshow);
    }

    public static JSONArray toJsonArray(HashMap<String, JSONObject> map) {
        // An empty map gives null, not an empty array. Null values are skipped, and the order
        // follows HashMap iteration, not insertion.
        JSONArray jsonArray = null;
        if (map.size() != 0) {
            jsonArray = new JSONArray();
            Iterator<Map.Entry<String, JSONObject>> iterator = map.entrySet().iterator();
            while (iterator.hasNext()) {
                JSONObject tmp = iterator.next().getValue();
                if (tmp != null) {
                    jsonArray.put(tmp);
                }
            }
        }
        return jsonArray;
    }

    public static String categoryCode(int category) {
        String code = "0";
        // The numbers don't map in order: 3 gives "105" and 7 gives "104". Categories 10, 14 and
        // any other unlisted number give "0".
        switch (category) {
            case 1:
                code = "101";
                break;
            case 2:
                code = "102";
                break;
            case 4:
                code = "103";
                break;
            case 7:
                code = "104";
                break;
            case 3:
                code = "105";
                break;
            case 9:
                code = "106";
                break;
            case 8:
                code = "107";
                break;
            case 5:
                code = "108";
                break;
            case 6:
                code = "109";
                break;
            case 11:
                code = "122";
                break;
            case 12:
                code = "123";
                break;
            case 13:
                code = "124";
        }
        return code;
    }

    public static String monthCode(int month) {
        String code = "";
        // Calendar months start at 0, so Calendar.JANUARY gives "01". A value outside 0 to 11
        // gives "".
        switch (month) {
            case Calendar.JANUARY:
                code = "01";
                break;
            case Calendar.FEBRUARY:
                code = "02";
                break;
            case Calendar.MARCH:
                code = "03";
                break;
            case Calendar.APRIL:
                code = "04";
                break;
            case Calendar.MAY:
                code = "05";
                break;
            case Calendar.JUNE:
                code = "06";
                break;
            case Calendar.JULY:
                code = "07";
                break;
            case Calendar.AUGUST:
                code = "08";
                break;
            case Calendar.SEPTEMBER:
                code = "09";
                break;
            case Calendar.OCTOBER:
                code = "10";
                break;
            case Calendar.NOVEMBER:
                code = "11";
                break;
            case Calendar.DECEMBER:
                code = "12";
                break;
        }
        return code;
    }

    public static String twoDigit(int num) {
        String string = String.valueOf(num);
        // Pads only values below 10, so 7 gives "07" and 12 stays "12".
        if (num < 10) {
            string = String.format("0%s", num);
        }
        return string;
    }

    public static String dateString(int offset) {
        // Calendar.add rolls over month and year ends, so an offset of -1 on the first of a month
        // gives the last day of the month before. The result is the year, the two-digit month and
        // the two-digit day, joined as yyyyMMdd.
        Calendar calendar = Calendar.getInstance();
        if (offset != 0) {
            calendar.add(Calendar.DATE, offset);
        }
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        String date = "" + String.valueOf(year);
        date += monthCode(month);
        date += twoDigit(day);
        return date;
    }

    public static String shiftDate(String str, int offset) {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        // An unparsable string only prints its trace and leaves the calendar at the current time,
        // so the offset is then applied to today.
        try {
            Date date = format.parse(str);
            calendar.setTime(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (offset != 0) {
            calendar.add(Calendar.DATE, offset);
        }
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        String date = "" + String.valueOf(year);
        date += monthCode(month);
        date += twoDigit(day);
        return date;
    }

    public static String md5(String string) {
        MessageDigest md;
        BigInteger bi;
        try {
            md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset. Any exception, including one from a null
            // string, makes the method return null.
            md.update(string.getBytes());
            byte[] digest = md.digest();
            bi = new BigInteger(1, digest);
        } catch(Exception e) {
            e.printStackTrace();
            return null;
        }
        // Signum 1 makes BigInteger read the digest as positive. toString(16) drops leading zero
        // digits, so the result can be shorter than 32 characters.
        return bi.toString(16);
    }
}
