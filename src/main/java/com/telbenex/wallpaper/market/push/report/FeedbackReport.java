/*
 * Reports a user action on one push back to the server. It posts the push id, the action string,
 * the messaging token and device identifiers through ReportRequest.send, and keeps the default
 * response handling, which does nothing.
 */
package com.telbenex.wallpaper.market.push.report;

import android.content.Context;

import com.telbenex.wallpaper.commonutils.prefs.LauncherSettings;
import com.telbenex.wallpaper.market.push.DeviceInfo;

public class FeedbackReport extends ReportRequest {
    public FeedbackReport(Context context, String pushid, String action) {
        addParam("pushid", pushid);
        addParam("regid", LauncherSettings.getGcmRegisterId(context));
        addParam("aid", DeviceInfo.getAndroidId(context));
        addParam("apkversion", DeviceInfo.getVersionCode(context));
        addParam("action", action);
        addParam("appflag", "wallpapers");
    }

    @Override
    protected String getUrl() {
        return "https://push.example/rpc/taskback/gcm";
    }
}
