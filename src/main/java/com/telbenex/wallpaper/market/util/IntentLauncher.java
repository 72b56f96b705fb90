package com.telbenex.wallpaper.market.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Set;

public class IntentLauncher {

    /**
     * Passed as the localReferrer argument by openMarketWithReferrer.
     */
    private static String referrer = "";

    private static String appendReferrer(String url, String localReferrer, String referrer) {
        // The check looks at the whole string, so a url holding "referrer" anywhere, even outside
        // the query, still has its query rebuilt.
        if (url == null || !url.contains("referrer")) return url;

        if ((!TextUtils.isEmpty(localReferrer) || !TextUtils.isEmpty(referrer))) {
            Uri uri = Uri.parse(url);
            Set<String> params = uri.getQueryParameterNames();
            // The query is cleared and each parameter name is re-added once, in order, with its
            // first value. Only "referrer" gets the caller's referrer and then localReferrer
            // appended, so referrer=a with "b" and "" becomes referrer=ab.
            Uri.Builder builder = uri.buildUpon().clearQuery();
            for (String p : params) {
                String oldV = uri.getQueryParameter(p);
                String newV = oldV;
                if (p.equals("referrer")) {
                    if (referrer != null) {
                        newV += referrer;
                    }
                    if (localReferrer != null) {
                        newV += localReferrer;
                    }
                }
                builder.appendQueryParameter(p, newV);
            }
            return builder.toString();
        }

        return url;
    }

    /**
     * Opens a market link in Google Play.
     *
     * @param url market url
     */
    public static void openMarket(Context c, String url) {
        openMarketWithReferrer(c, url, null);
    }

    public static void openMarketWithReferrer(Context c, String url, String referrer) {
        openMarketUrl(c, appendReferrer(url, IntentLauncher.referrer, referrer));
    }

    public static boolean openMarketUrl(Context context, String url) {
        if (context == null || url == null)
            return false;

        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // The intent is aimed at the Play Store package and checked with resolveActivity first. If
        // that package is absent or the start throws, control falls through to the generic
        // attempt.
        intent.setPackage("com.android.vending");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        ResolveInfo resolveInfo
                = context.getPackageManager().resolveActivity(intent, 0);
        if (null != resolveInfo) {
            try {
                context.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException e) {
            }
        }

        // The Play Store isn't installed or can't handle the intent, so try
        // any app that can handle the market or original url.

        String marketUrl;
        if (url.startsWith("market://")) {
            marketUrl = url;
        } else {
            int index = url.indexOf("?");
            if (index >= 0) {
                marketUrl = "market://details" + url.substring(index);
            } else {
                marketUrl = url;
            }
        }
        return openUri(context, marketUrl, url);
    }

    /**
     * Opens a Uri on the local device.
     *
     * @param c   context
     * @param uri uri
     * @return true if successful
     */
    public static boolean openUri(Context c, String uri, String fallbackUri) {
        if ((c != null) && (uri != null)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(uri));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Each attempt runs only if some activity resolves. ActivityNotFoundException is
            // swallowed so that the fallback can still run.
            if (c.getPackageManager().resolveActivity(intent, 0) != null) {
                try {
                    c.startActivity(intent);
                    return true;
                } catch (ActivityNotFoundException e) {
                }
            }
            if ((fallbackUri == null) || uri.equals(fallbackUri)) {
                return false;
            }

            // Fall back and try again.
            intent.setData(Uri.parse(fallbackUri));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            if (c.getPackageManager().resolveActivity(intent, 0) != null) {
                try {
                    c.startActivity(intent);
                    return true;
                } catch (ActivityNotFoundException e) {
                }
            }
        }

        return false;
    }
}
