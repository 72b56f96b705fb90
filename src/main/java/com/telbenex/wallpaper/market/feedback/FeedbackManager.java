/*
 * Gathers helpers for the feedback screen: a bitmap copy of a view, dip-to-pixel conversion, the
 * device's email-shaped account name, and the chosen contact method and text. That method and text
 * are kept in a private preferences file named "feedback". loadFeedbackState and saveFeedbackState
 * share that file and its "contact" and "selected_index" keys, so what one writes the other reads
 * back. getReportInfo fills one ReportInfo from the static BaseInfo fields and the default
 * channel, then returns that same object on every later call.
 */
package com.telbenex.wallpaper.market.feedback;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Patterns;
import android.view.View;

import com.telbenex.wallpaper.data.base.BaseInfo;
import com.telbenex.wallpaper.market.channel.ChannelHelper;

import java.util.regex.Pattern;

public class FeedbackManager {
    private Context context;
    private final String appId = "37";
    private ReportInfo reportInfo;

    public FeedbackManager(Context context) {
        this.context = context;
    }

    /**
     * Returns a mutable ARGB_8888 copy of the view's drawing cache, or null when the view or its
     * cache is null. The copy is made before the cache is recycled and destroyed, so the returned
     * bitmap stays usable after this method ends.
     */
    public static Bitmap captureView(View view) {
        Bitmap viewShot = null;
        if (view != null) {
            view.setDrawingCacheEnabled(true);
            Bitmap cache = view.getDrawingCache();
            if (cache != null) {
                viewShot = cache.copy(Bitmap.Config.ARGB_8888, true);
                cache.recycle();
            }
            view.setDrawingCacheEnabled(false);
            view.destroyDrawingCache();
        }
        return viewShot;
    }

    public static int dipToPx(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating: 10 dip
        // at density 2.75 gives 27.5 + 0.5 = 28 px.
        return (int) (dipValue * scale + 0.5f);
    }

    public String getModel() {
        return BaseInfo.sModel;
    }

    public FeedbackLayout.SavedContact loadFeedbackState() {
        SharedPreferences sp = context.getSharedPreferences("feedback",
                Context.MODE_PRIVATE);

        FeedbackLayout.SavedContact result = new FeedbackLayout.SavedContact();
        result.contactText = sp.getString("contact", "");
        // -1 is returned when no method index was ever saved, and the contact falls back to an
        // empty string.
        result.methodIndex = sp.getInt("selected_index", -1);
        return result;
    }

    public static String getAccountEmail(Context context) {
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;

        String emailAddress = null;
        AccountManager accountManager = AccountManager.get(context);
        Account[] accounts = accountManager.getAccounts();
        // Every account is scanned and a later match overwrites an earlier one, so the last
        // email-shaped name wins; the result is null when none match.
        for (Account account : accounts) {
            if (emailPattern.matcher(account.name).matches()) {
                emailAddress = account.name;
            }
        }
        return emailAddress;
    }

    public void saveFeedbackState(int selectedIndex, String contact) {
        SharedPreferences sp = context.getSharedPreferences("feedback",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putInt("selected_index", selectedIndex);
        edit.putString("contact", contact);
        // commit writes synchronously, so a loadFeedbackState call made right after returns both
        // new values.
        edit.commit();
    }

    /**
     * Synchronized so concurrent first calls build only one instance. BaseInfo is read only at
     * that first build, so later changes to those fields do not reach the cached object.
     */
    public synchronized ReportInfo getReportInfo() {
        if (reportInfo == null) {
            reportInfo = new ReportInfo();
            reportInfo.appId = appId;
            reportInfo.channel = ChannelHelper.getDefaultChannel(context);
            reportInfo.model = BaseInfo.sModel;
            reportInfo.sysVersion = BaseInfo.sOsv;
            reportInfo.uuid = BaseInfo.sUUID;
            reportInfo.version = BaseInfo.sAppVersion;
            reportInfo.sysLang = BaseInfo.sLan;
            reportInfo.mcc = BaseInfo.sMcc;
            reportInfo.androidId = BaseInfo.sAndroidId;
            reportInfo.vga = BaseInfo.sVga;
        }
        return reportInfo;
    }
}
