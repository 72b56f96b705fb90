/*
 * Receives Firebase data messages, parses the "msg" field into a PushPayload, and shows a
 * custom-layout notification whose large icon is downloaded with Volley first. Messages are
 * dropped while the daily-wallpaper first-run flag is set or when the section is not
 * "notification". Channel 1 is handled at once. Channels 2 and 3 wait a random delay and fetch
 * wallpapers through GCMWallpaperModel, storing the result in a field that the pending-intent
 * builders read when the notification is built. Each stage reports a status code for the push ID
 * through GCMIntentService. The notification's click intent is a broadcast whose action
 * GcmNotificationReceiver accepts, and its delete intent goes to GCMIntentService.
 */
package com.telbenex.wallpaper.market.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.telbenex.wallpaper.commonutils.ThreadUtils;
import com.telbenex.wallpaper.commonutils.prefs.LauncherSettings;
import com.telbenex.wallpaper.data.api.wallpaper.entity.WallPapersInfo;
import com.telbenex.wallpaper.data.api.wallpaper.entity.Wallpaper;
import com.telbenex.wallpaper.data.model.GCMWallpaperModel;
import com.telbenex.wallpaper.market.R;
import com.telbenex.wallpaper.market.imageloader.RequestQueueHolder;
import com.telbenex.wallpaper.market.push.payload.PushPayload;
import com.telbenex.wallpaper.market.push.report.GCMIntentService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class FcmMessageService extends FirebaseMessagingService {

    private static final String TAG = "FcmMessageService";

    private static final String SET_GCM_WALLPAPER_POS = "123";
    private static final String SET_GCM_LIVE_WALLPAPER_POS = "124";
    private static final String GET_GCM_WALLPAPER_PARAM = "wid";

    /**
     * Static, so it is shared by every instance. It is incremented once per notification, giving
     * each one a distinct id and request code. It lives only in memory and restarts at 60002 when
     * the process is recreated.
     */
    private static int sNotificationId = 60002;
    /**
     * Written by the ordinary-wallpaper request callback and read by createWallpaperPendingIntent.
     * Each successful request overwrites it.
     */
    private List<Wallpaper> mCurrentShowWallpaper;
    /**
     * Written by the live-wallpaper request callback and read by createLiveWallpaperPendingIntent.
     * Each successful request overwrites it.
     */
    private List<Wallpaper> mCurrentShowLiveWallpaper;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        LauncherSettings settings = LauncherSettings.getInstance();
        // While this flag is set, nothing is shown or reported and the message is dropped
        // silently.
        if (settings.isFirstRunDailyWallpaper()) {
            return;
        }

        Map<String, String> map = remoteMessage.getData();

        if (map != null) {
            // When parse gives null, the message is dropped without sending any feedback report.
            final PushPayload payload = PushPayload.parse(map.get("msg"));
            if (payload == null) {
                return;
            }

            String section = payload.getSection();

            // getSection must not return null here, because equals is called on it directly.
            if (!section.equals("notification")) {
                return;
            }

            // The channel picks the handler. A channel value other than 1, 2 or 3 is ignored with
            // no report.
            if (payload.getChannel() == 1) {
                channelEqualsCommon(payload);
            } else if (payload.getChannel() == 2) {
                // wallpaper pushes are handled after a random delay of 1 to 10 minutes
                Random rand = new Random();
                // The delay is a whole number of minutes, for example nextInt returns 4, giving 5
                // minutes = 300000 ms. It is waited on thread 6, so the thread that delivered the
                // message is free for the next one.
                long number = rand.nextInt(10) + 1;
                long time = number * 1000 * 60;
                ThreadUtils.postDelayed(6, new Runnable() {
                    @Override
                    public void run() {
                        channelEqualsLiveWallpaper(payload);
                    }
                }, time);
            } else if (payload.getChannel() == 3) {
                // Same delay as channel 2: if nextInt returns 0, the wait is 1 minute (60000 ms);
                // if it returns 9, the wait is 10 minutes (600000 ms).
                Random rand = new Random();
                long number = rand.nextInt(10) + 1;
                long time = number * 1000 * 60;
                ThreadUtils.postDelayed(6, new Runnable() {
                    @Override
                    public void run() {
                        channelEqualsNormalWallpaper(payload);
                    }
                }, time);
            }
        }
    }

    @Override
    public void onDeletedMessages() {
    }

    @Override
    public void onMessageSent(String msgId) {
    }

    /**
     * A failed upstream send reports the message ID with code "4", the same code that
     * reportDiscardMsg sends for a push ID.
     */
    @Override
    public void onSendError(String msgId, Exception exception) {
        GCMIntentService.reportFeedback(this, msgId, "4");
    }

    /**
     * Actions 1 and 2 report arrival and queue the icon request right away. An exception from
     * either step is reported as a discard, and so is any other action. Exceptions raised later
     * inside sendNotification are caught in the Volley listener and never reach this catch.
     */
    private void channelEqualsCommon(PushPayload payload) {
        switch (payload.getAction()) {
            case 1:
            case 2:
                try {
                    reportMsgArrived(payload);
                    prepareIconAndSend(payload);
                } catch (Exception e) {
                    reportDiscardMsg(payload);
                }
                break;
            default:
                reportDiscardMsg(payload);
                break;
        }
    }

    /**
     * Only action 3 is accepted for channel 2. On thread 6 it sets the model's position and alias
     * title from the "wid" extra, then requests wallpapers. A request error ends the push with no
     * report at all.
     */
    private void channelEqualsLiveWallpaper(final PushPayload payload) {
        switch (payload.getAction()) {
            case 3:
                ThreadUtils.execute(6, new Runnable() {
                    @Override
                    public void run() {
                        GCMWallpaperModel.getInstance().setPos(SET_GCM_LIVE_WALLPAPER_POS);
                        GCMWallpaperModel.getInstance().setAliasTitle(payload.getExtra(GET_GCM_WALLPAPER_PARAM));
                        GCMWallpaperModel.getInstance().requestGCMWallpaper(new GCMWallpaperModel.onRequestResult() {
                            @Override
                            public void onRequestSuccess(List<Wallpaper> wallpapers) {
                                // This must be assigned before prepareIconAndSend runs, because
                                // sendNotification reads this list to build the click intent.
                                mCurrentShowLiveWallpaper = wallpapers;
                                try {
                                    reportMsgArrived(payload);
                                    prepareIconAndSend(payload);
                                } catch (Exception e) {
                                    reportDiscardMsg(payload);
                                }
                            }

                            @Override
                            public void onRequestError() {

                            }
                        });
                    }
                });
                break;
            default:
                reportDiscardMsg(payload);
                break;
        }
    }

    /**
     * Same flow as channelEqualsLiveWallpaper, but for action 4. It stores its result in
     * mCurrentShowWallpaper for createWallpaperPendingIntent.
     */
    private void channelEqualsNormalWallpaper(final PushPayload payload) {
        switch (payload.getAction()) {
            case 4:
                ThreadUtils.execute(6, new Runnable() {
                    @Override
                    public void run() {
                        GCMWallpaperModel.getInstance().setPos(SET_GCM_WALLPAPER_POS);
                        GCMWallpaperModel.getInstance().setAliasTitle(payload.getExtra(GET_GCM_WALLPAPER_PARAM));
                        GCMWallpaperModel.getInstance().requestGCMWallpaper(new GCMWallpaperModel.onRequestResult() {
                            @Override
                            public void onRequestSuccess(List<Wallpaper> wallpapers) {
                                // Assigned before the notification is prepared so that the channel
                                // 3 click intent can find the list.
                                mCurrentShowWallpaper = wallpapers;
                                try {
                                    reportMsgArrived(payload);
                                    prepareIconAndSend(payload);
                                } catch (Exception e) {
                                    reportDiscardMsg(payload);
                                }
                            }

                            @Override
                            public void onRequestError() {

                            }
                        });
                    }
                });
                break;
            default:
                reportDiscardMsg(payload);
                break;
        }
    }

    /**
     * Sends code "1" for the push ID. Like the two helpers below it, it does nothing when the ID
     * is empty.
     */
    private void reportMsgArrived(PushPayload payload) {
        if (payload != null && !TextUtils.isEmpty(payload.getPushId())) {
            GCMIntentService.reportFeedback(this, payload.getPushId(), "1");
        }
    }

    private void reportDiscardMsg(PushPayload payload) {
        if (payload != null && !TextUtils.isEmpty(payload.getPushId())) {
            GCMIntentService.reportFeedback(this, payload.getPushId(), "4");
        }
    }

    /**
     * Sends code "5". It is called only after notify has posted the notification.
     */
    private void reportShowMsg(PushPayload payload) {
        if (payload != null && !TextUtils.isEmpty(payload.getPushId())) {
            GCMIntentService.reportFeedback(this, payload.getPushId(), "5");
        }
    }

    /**
     * Downloads "icon_url" as an ARGB_8888 bitmap; max width and height of 0 tell Volley's
     * ImageRequest not to scale it. The notification is shown from the response listener. A
     * download error reports a discard, but exceptions thrown while building the notification are
     * only printed, so no discard is reported for them.
     */
    public void prepareIconAndSend(final PushPayload payload) {
        String iconUrl = payload.getExtra("icon_url");
        ImageRequest imageRequest = new ImageRequest(iconUrl, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                try {
                    sendNotification(payload, bitmap);
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 0, 0,
                Bitmap.Config.ARGB_8888,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        reportDiscardMsg(payload);
                    }
                });
        // The request runs asynchronously on the shared queue, so this method returns before the
        // notification exists.
        RequestQueueHolder.getRequestQueue(this).add(imageRequest);
    }

    /**
     * Builds the notification from the "title" and "subtitle" extras and a click intent chosen by
     * channel. It adds a delete intent to GCMIntentService, posts under tag "clear", then reports
     * the show.
     */
    private void sendNotification(PushPayload payload, Bitmap iconBitmap) {
        String title = payload.getExtra("title");
        String subtitle = payload.getExtra("subtitle");
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "subscribe");
        builder.setAutoCancel(true);
        // KITKAT_WATCH is API 20, so from API 21 on the dedicated small icon is used, and older
        // versions use the app icon.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            builder.setSmallIcon(R.drawable.hdsmallicon);
        } else {
            builder.setSmallIcon(R.mipmap.app_icon);
        }
        RemoteViews remoteViews = new RemoteViews(getPackageName(),
                R.layout.notification_gcm_message);
        remoteViews.setImageViewBitmap(R.id.gcm_large_icon, iconBitmap);
        remoteViews.setTextViewText(R.id.gcm_title, title);
        // When the subtitle extra is empty, that view keeps the text from its layout.
        if (!TextUtils.isEmpty(subtitle)) {
            remoteViews.setTextViewText(R.id.gcm_sub_title, subtitle);
        }
        // The pattern "ahh:mm" puts the AM/PM marker first, so 2:05 PM formats as "PM02:05" in an
        // English default locale.
        SimpleDateFormat formatter = new SimpleDateFormat("ahh:mm");
        String nowTime = formatter.format(new Date(System.currentTimeMillis()));
        remoteViews.setTextViewText(R.id.gcm_time, nowTime);
        builder.setContent(remoteViews);
        // Post-increment: the first notification uses 60002 and the next 60003. The same number is
        // the notification id and the request code of both pending intents, so intents from
        // different notifications do not replace one another.
        int curNotificationId = sNotificationId++;
        // For channels 2 and 3 the builders return null when no usable wallpaper list is stored,
        // and the notification then has no click intent.
        if (payload.getChannel() == 1) {
            builder.setContentIntent(createContentPendingIntent(payload, curNotificationId));
        } else if (payload.getChannel() == 3) {
            builder.setContentIntent(createWallpaperPendingIntent(payload, curNotificationId));
        } else if (payload.getChannel() == 2) {
            builder.setContentIntent(createLiveWallpaperPendingIntent(payload, curNotificationId));
        }
        // This intent runs when the user dismisses the notification and reports code "3" with the
        // notification id. FLAG_CANCEL_CURRENT replaces any earlier intent that used the same
        // request code.
        Intent intent = new Intent("com.telbenex.action.feedback.report");
        intent.putExtra("pushid", payload.getPushId());
        intent.putExtra("action", "3");
        intent.putExtra("notification_id", curNotificationId);
        intent.setClass(this, GCMIntentService.class);
        PendingIntent deletePendingIntent = PendingIntent.getService(this, curNotificationId,
                intent, PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setDeleteIntent(deletePendingIntent);
        Notification notification = builder.build();
        NotificationManager nm =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // DEFAULT_ALL adds the default sound, vibration and lights on versions that still read
        // these flags.
        notification.defaults |= Notification.DEFAULT_ALL;
        // From API 26, notifications need a channel, so the "subscribe" channel is created with
        // high importance, vibration and lights before notify is called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("subscribe", "notification",
                    NotificationManager.IMPORTANCE_HIGH);
            channel.enableVibration(true);
            channel.enableLights(true);
            if (builder != null) {
                builder.setChannelId("1");
            }
            if (nm != null) {
                nm.createNotificationChannel(channel);
            }
        }
        // The tag "clear" together with the id identifies this notification for later cancel
        // calls.
        nm.notify("clear", curNotificationId, notification);
        reportShowMsg(payload);
    }


    /**
     * Returns null unless the stored live list is non-empty and its first wallpaper has at least
     * one preview. Only that first wallpaper is passed on, under "open_live_wallpaper_info", along
     * with the payload's action as the push type.
     */
    private PendingIntent createLiveWallpaperPendingIntent(PushPayload payload, int curNotificationId) {
        PendingIntent liveWallpaperPendingIntent = null;
        if (mCurrentShowLiveWallpaper == null || mCurrentShowLiveWallpaper.size() == 0) {
            return liveWallpaperPendingIntent;
        }

        Wallpaper wallpaper = mCurrentShowLiveWallpaper.get(0);
        if (wallpaper.previews == null || wallpaper.previews.size() <= 0) {
            return liveWallpaperPendingIntent;
        }

        Intent intent = new Intent("com.telbenex.action.click.report");
        Bundle bundle = new Bundle();
        bundle.putString("pushid", payload.getPushId());
        bundle.putInt("extra_push_type", payload.getAction());
        bundle.putParcelable("open_live_wallpaper_info", wallpaper);
        intent.putExtras(bundle);
        liveWallpaperPendingIntent = PendingIntent.getBroadcast(this,
                curNotificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        return liveWallpaperPendingIntent;
    }

    /**
     * Carries the payload's "url" extra as a Uri under "extra_url". The receiver opens it only for
     * push types 1 and 2.
     */
    private PendingIntent createContentPendingIntent(PushPayload payload, int curNotificationId) {
        PendingIntent contentPendingIntent = null;
        String url = payload.getExtra("url");
        Intent intent = new Intent("com.telbenex.action.click.report");
        intent.putExtra("pushid", payload.getPushId());
        intent.putExtra("extra_push_type", payload.getAction());
        intent.putExtra("extra_url", Uri.parse(url));
        contentPendingIntent = PendingIntent.getBroadcast(this,
                curNotificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        return contentPendingIntent;
    }

    /**
     * Sends the first wallpaper's aliasTitle as "wallpaper_id" and the whole list, wrapped by
     * WallPapersInfo.getDefaultInstance. The receiver forwards both to MainInterfaceActivity.
     */
    private PendingIntent createWallpaperPendingIntent(PushPayload payload, int curNotificationId) {
        PendingIntent wallpaperPendingIntent = null;
        if (mCurrentShowWallpaper == null || mCurrentShowWallpaper.size() == 0) {
            return wallpaperPendingIntent;
        }
        Wallpaper wallpaper = mCurrentShowWallpaper.get(0);
        Intent intent = new Intent("com.telbenex.action.click.report");
        Bundle bundle = new Bundle();
        bundle.putString("pushid", payload.getPushId());
        bundle.putInt("extra_push_type", payload.getAction());
        bundle.putString("wallpaper_id", wallpaper.aliasTitle);
        bundle.putParcelable("wallpaper_info", WallPapersInfo.getDefaultInstance(mCurrentShowWallpaper));
        intent.putExtras(bundle);
        wallpaperPendingIntent = PendingIntent.getBroadcast(this,
                curNotificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        return wallpaperPendingIntent;
    }

}
