/*
 * Handles taps on push notifications. It ignores every broadcast while the daily-wallpaper
 * first-run flag is set, and any broadcast whose action is not the click-report action. Otherwise
 * the "extra_push_type" extra picks what to open: a link, a page in a fixed store component, a
 * live wallpaper or an ordinary wallpaper screen. After starting the activity, each path reports
 * code "2" for the push ID through GCMIntentService. Types 1 and 2 do so only when a Uri extra is
 * present; otherwise nothing is opened or reported.
 */
package com.telbenex.wallpaper.market.push;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.telbenex.wallpaper.commonutils.prefs.LauncherSettings;
import com.telbenex.wallpaper.data.api.wallpaper.entity.WallPapersInfo;
import com.telbenex.wallpaper.data.api.wallpaper.entity.Wallpaper;
import com.telbenex.wallpaper.market.MainInterfaceActivity;
import com.telbenex.wallpaper.market.push.report.GCMIntentService;

public class GcmNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LauncherSettings settings = LauncherSettings.getInstance();
        if (settings.isFirstRunDailyWallpaper()) {
            return;
        }

        String action = intent.getAction();
        if (!"com.telbenex.action.click.report".equals(action)) {
            return;
        }
        // Defaults to -1 when the extra is missing. That value matches no branch, so the broadcast
        // ends without a report.
        int actionType = intent.getIntExtra("extra_push_type", -1);
        String pushId = intent.getStringExtra("pushid");
        // Only the link types carry this extra. For the wallpaper types it is null and unused.
        Uri uri = intent.getParcelableExtra("extra_url");
        if (1 == actionType) {
            if (uri != null) {
                openUrl(context, uri);
                GCMIntentService.reportFeedback(context, pushId, "2");
            }
        } else if (2 == actionType) {
            if (uri != null) {
                openInPlayStore(context, uri);
                GCMIntentService.reportFeedback(context, pushId, "2");
            }
        } else if (3 == actionType) {
            // A missing extra yields null, which is still forwarded to MainInterfaceActivity and
            // still reported.
            Wallpaper wallpaper = intent.getParcelableExtra("open_live_wallpaper_info");
            openLiveWallpaper(context, wallpaper);
            GCMIntentService.reportFeedback(context, pushId, "2");
        } else if (4 == actionType) {
            String wallpaperId = intent.getStringExtra("wallpaper_id");
            WallPapersInfo info = intent.getParcelableExtra("wallpaper_info");
            openWallpaper(context, info, wallpaperId);
            GCMIntentService.reportFeedback(context, pushId, "2");
        }

    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because the receiver's Context is not an Activity.
     */
    private void openUrl(Context context, Uri uri) {
        Intent i = new Intent(Intent.ACTION_VIEW, uri);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    /**
     * Starts one fixed component explicitly. If that component is not installed, startActivity
     * throws ActivityNotFoundException, which leaves onReceive before the report is sent.
     */
    private void openInPlayStore(Context context, Uri uri) {
        Intent intent = new Intent("com.android.vending");
        ComponentName cn = new ComponentName("com.android.vending",
                "com.google.android.finsky.activities.LaunchUrlHandlerActivity");
        intent.setComponent(cn);
        intent.setData(uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Launches MainInterfaceActivity with source "gcm_wallpaper", the wallpaper id and the list
     * info, using the same keys the notification side wrote.
     */
    private void openWallpaper(Context context, WallPapersInfo info, String wallpaperId) {
        Intent launch = new Intent(context, MainInterfaceActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("wallpaper_id", wallpaperId);
        bundle.putString("source", "gcm_wallpaper");
        bundle.putParcelable("wallpaper_info", info);
        launch.putExtras(bundle);
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(launch);
    }

    /**
     * Same launch, but with source "gcm_live_wallpaper" and the single live wallpaper under
     * "open_live_wallpaper_info".
     */
    private void openLiveWallpaper(Context context, Wallpaper wallpaper) {
        Intent launch = new Intent(context, MainInterfaceActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("source", "gcm_live_wallpaper");
        bundle.putParcelable("open_live_wallpaper_info", wallpaper);
        launch.putExtras(bundle);
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(launch);
    }

}
