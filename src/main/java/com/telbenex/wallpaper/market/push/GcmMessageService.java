/*
 * Handles incoming GCM messages. It parses the "msg" JSON into a PushPayload, reports delivery,
 * loads the icon over Volley and then posts a custom notification, reporting feedback codes to
 * GCMIntentService along the way. Control runs onMessageReceived → reportDelivered → loadIcon,
 * then asynchronously showNotification → reportDisplayed, or reportError if the image fails. The
 * static counter gives each notification its id and its PendingIntent request codes.
 */
package com.telbenex.wallpaper.market.push;

import android.app.Notification;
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
import com.google.android.gms.gcm.GcmListenerService;
import com.telbenex.wallpaper.market.R;
import com.telbenex.wallpaper.market.imageloader.RequestQueueHolder;
import com.telbenex.wallpaper.market.push.payload.PushPayload;
import com.telbenex.wallpaper.market.push.report.GCMIntentService;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GcmMessageService extends GcmListenerService {
	
	/**
	 * Static, so it lives only as long as the process. Each notification takes the next value.
	 */
	private static int nextNotificationId = 60002;

    @Override
    public void onMessageReceived(String from, Bundle bundle) {
        if(bundle != null) {
            // A missing "msg" key falls back to an empty string. If parse returns null, the
            // message is dropped with no feedback.
            String msgJson = bundle.getString("msg", "");
            PushPayload message = PushPayload.parse(msgJson);
            if(message != null) {
                if(message.getSection().equals("notification")) {
                    // Only channel 1 is handled. Other channels and non-"notification" sections
                    // are ignored silently, with no error report.
                    if(message.getChannel() == 1) {
                        // Actions 1 and 2 produce a notification. Any other action is reported
                        // with error code "4".
                        switch (message.getAction()) {
                            case 1:
                            case 2:
                            	// The try covers only the delivered report and queuing the image
                            	// request. showNotification runs later from the Volley callback,
                            	// outside this block.
                            	try {
	                            	//report message delivered
	                                reportDelivered(message);
	                                //display notification
	                                loadIcon(message);
                            	} catch(Exception e) {
                                    reportError(message);
                            	}
                            	break;
                            default:
                                reportError(message);
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Feedback codes used here are "1" delivered, "4" error and "5" displayed. Each report is
     * skipped when the push id is empty.
     */
    private void reportDelivered(PushPayload message) {
        if(message != null && !TextUtils.isEmpty(message.getPushId())) {
            GCMIntentService.reportFeedback(this, message.getPushId(), "1");
        }
    }

    private void reportError(PushPayload message) {
        if(message != null && !TextUtils.isEmpty(message.getPushId())) {
        	GCMIntentService.reportFeedback(this, message.getPushId(), "4");
        }
    }

    private void reportDisplayed(PushPayload message) {
        if(message != null && !TextUtils.isEmpty(message.getPushId())) {
        	GCMIntentService.reportFeedback(this, message.getPushId(), "5");
        }
    }

    @Override
    public void onDeletedMessages() {
    }

    @Override
    public void onMessageSent(String msgId) {
    }

    @Override
    public void onSendError(String msgId, String error) {
    	// Reports code "4" using the upstream message id where the other paths pass a push id.
    	GCMIntentService.reportFeedback(this, msgId, "4");
    }

    public void loadIcon(PushPayload message) {
        String iconUrl = message.getExtra("icon_url");
        
        // Max width and height of 0 make Volley decode the icon at full size, as ARGB_8888.
        ImageRequest imageRequest = new ImageRequest(iconUrl, new Response.Listener<Bitmap>() {

            @Override
            public void onResponse(Bitmap bitmap) {
            	showNotification(message, bitmap);    
            }
        }, 0, 0, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                reportError(message);
            }
        });
        
        // Volley delivers the response or error later, so this method returns before any
        // notification is shown.
        RequestQueueHolder.getRequestQueue(this).add(imageRequest);
    }

    private void showNotification(PushPayload message, Bitmap bitmap) {
        String title = message.getExtra("title");
        String subtitle = message.getExtra("subtitle");
    	NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
        notificationBuilder.setAutoCancel(true);
        // API levels above KITKAT_WATCH (20), meaning Lollipop and later, get the hdsmallicon
        // drawable. Older devices use the app icon.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            notificationBuilder.setSmallIcon(R.drawable.hdsmallicon);
        }else {
        	notificationBuilder.setSmallIcon(R.mipmap.app_icon);
        }

        RemoteViews notificationView = new RemoteViews(getPackageName(), R.layout.notification_gcm_message);
        notificationView.setImageViewBitmap(R.id.gcm_large_icon, bitmap);
        notificationView.setTextViewText(R.id.gcm_title, title);
        if(!TextUtils.isEmpty(subtitle)) {
            notificationView.setTextViewText(R.id.gcm_sub_title, subtitle);
        }
        // "ahh:mm" puts the AM/PM marker first in the default locale. For example, 14:05 becomes
        // "PM02:05" in English.
        notificationView.setTextViewText(R.id.gcm_time, new SimpleDateFormat("ahh:mm").format(new Date(System.currentTimeMillis())));
        
        notificationBuilder.setContent(notificationView);
        
        // Post-increment: the first notification gets 60002 and leaves the counter at 60003.
        int notificationId = nextNotificationId ++;
        
        //click
        PendingIntent pendingIntent = createClickIntent(message, notificationId);
        notificationBuilder.setContentIntent(pendingIntent);

        //cancel
        Intent cancelIntent = new Intent("com.telbenex.action.feedback.report");
        cancelIntent.putExtra("pushid", message.getPushId());//push id
        cancelIntent.putExtra("action", "3");//action
        cancelIntent.putExtra("notification_id", notificationId);//notification id
        cancelIntent.setClass(this, GCMIntentService.class);
        // The request code matches the notification id, so each notification has its own delete
        // intent. On dismissal, GCMIntentService receives action "3".
        PendingIntent deletePendingIntent = PendingIntent.getService(this, notificationId, cancelIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        notificationBuilder.setDeleteIntent(deletePendingIntent);

        Notification notification = notificationBuilder.build();
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Adds the default sound, vibration and lights after build, on top of the builder's
        // settings.
        notification.defaults |= Notification.DEFAULT_ALL;
        // Cancelling this notification later needs both the "clear" tag and this id.
        notificationManager.notify("clear", notificationId, notification);

        //report displayed
        reportDisplayed(message);
    }

    private PendingIntent createClickIntent(PushPayload message, int id) {
        String url = message.getExtra("url");
        Intent clickIntent = new Intent("com.telbenex.action.click.report");
        clickIntent.putExtra("pushid", message.getPushId());
        clickIntent.putExtra("extra_push_type", message.getAction());
        clickIntent.putExtra("extra_url", Uri.parse(url));
        // The request code is the notification id, so intents from separate notifications don't
        // overwrite each other. FLAG_UPDATE_CURRENT replaces the extras only when an id is reused.
        return PendingIntent.getBroadcast(this, id, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
