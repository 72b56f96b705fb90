/*
 * Logs each received broadcast's action and starts AliveReportService through ServiceStarter,
 * unless LauncherSettings reports isFirstRunDailyWallpaper as true.
 */
package com.telbenex.wallpaper.market.alive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telbenex.wallpaper.commonutils.prefs.LauncherSettings;
import com.telbenex.wallpaper.commonutils.Logger;
import com.telbenex.wallpaper.market.util.ServiceStarter;

public class AliveReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.log("alive", "Receiver action = " + (intent == null ? "null" : intent.getAction()));
        if(!LauncherSettings.getInstance().isFirstRunDailyWallpaper()){
            Intent service = new Intent(context, AliveReportService.class);
            ServiceStarter.startService(context, service);
        }
    }
}
