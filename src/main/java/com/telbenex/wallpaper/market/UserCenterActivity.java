package com.telbenex.wallpaper.market;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.telbenex.wallpaper.market.util.LauncherClient;
import com.telbenex.wallpaper.data.api.wallpaper.entity.Wallpaper;
import com.telbenex.wallpaper.data.model.DailyWallpaperModel;
import com.telbenex.wallpaper.market.adapter.MenuAdapter;
import com.telbenex.wallpaper.market.base.TitleActivity;
import com.telbenex.wallpaper.market.util.IntentLauncher;
import com.telbenex.wallpaper.market.util.MarketUtils;
import com.telbenex.wallpaper.market.view.ListDividerDecoration;
import com.telbenex.wallpaper.market.webview.WebViewActivity;

public class UserCenterActivity extends TitleActivity{


    /**
     * Menu rows in display order. The click listener indexes values() by adapter position, so the
     * constant order has to match the order of rows MenuAdapter shows. A position past the last of
     * the eleven constants would throw ArrayIndexOutOfBoundsException.
     */
    private enum MenuItem {
        dailyWallpaper,
        favorite,
        uploadWallpaper,
        cmlauncher,
        pandakeyboard,
        photogrid,
        service,
        adChoice,
        policy,
        contact,
        feedback,
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        FrameLayout view = (FrameLayout)LayoutInflater.from(this).inflate(R.layout.usercenter_list, null);
        setContentView(view);

        setTitleRes(R.string.personal_center);

        // Logs that the personal center was opened with code 1; each row below logs its own code
        // when tapped.
        MarketUtils.logClick("beautify_apkwp_personal_center", 1);

        final MenuAdapter adapter = new MenuAdapter(this);

        RecyclerView recycleView = (RecyclerView) findViewById(R.id.usercenter_recycleview);
        // This manager only supplies the orientation for the divider decoration; the RecyclerView
        // gets its own separate LinearLayoutManager on the next lines.
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recycleView.setLayoutManager(new LinearLayoutManager(this));
        recycleView.addItemDecoration(new ListDividerDecoration(this, mLinearLayoutManager.getOrientation()));
        recycleView.setAdapter(adapter);

        adapter.setOnItemClickListener(new MenuAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position maps straight to an enum ordinal, e.g. position 1 is favorite and
                // position 3 is cmlauncher.
                MenuItem item = MenuItem.values()[position];
                switch (item) {
                    case dailyWallpaper: {
                        Intent intent = new Intent(UserCenterActivity.this,
                                DailyWallpaperActivity.class);
                        // Queries the locally stored daily wallpaper keyed by
                        // MarketUtils.dateString(0) and passes whatever it returns as the
                        // wallpaper extra, along with the default open-from value.
                        Wallpaper wallpaper = DailyWallpaperModel
                                .getInstance().queryLocalDailyWallpaper(
                                MarketUtils.dateString(0));
                        intent.putExtra(DailyWallpaperActivity.EXTRA_WALLPAPER_KEY,
                                wallpaper);
                        intent.putExtra(DailyWallpaperActivity.EXTRA_OPEN_FROM,
                                DailyWallpaperActivity.OPEN_FROM_DEFAULT);
                        UserCenterActivity.this.startActivity(intent);

                        MarketUtils.logClick("beautify_apkwp_personal_center", 8);

                        // The entry log value is "1" when a day's wallpaper is cached and "2" when
                        // that cache is empty, and it is sent with entry code 3.
                        String hasImageValue = DailyWallpaperModel.getInstance()
                                .getTheDayWallpaperCache() == null ? "2" : "1";
                        MarketUtils.logInlet(3,
                                hasImageValue);
                        break;
                    }
                    case favorite: {
                        Intent intent = new Intent(UserCenterActivity.this, FavoriteActivity.class);
                        UserCenterActivity.this.startActivity(intent);

                        MarketUtils.logClick("beautify_apkwp_personal_center", 2);
                        break;
                    }
                    case uploadWallpaper: {
                        Intent intent = new Intent(UserCenterActivity.this,UploadWallpaperActivity.class);
                        UserCenterActivity.this.startActivity(intent);

                        MarketUtils.logClick("beautify_apkwp_personal_center", 7);
                        break;
                    }
                    case service: {
                        Intent intent = new Intent(UserCenterActivity.this, WebViewActivity.class);
                        // The page title and address go to WebViewActivity as the "title" and
                        // "url" extras. The same pattern serves the terms, ad choice and privacy
                        // rows.
                        intent.putExtra("title", getString(R.string.terms_service_title));
                        intent.putExtra("url", "http://www.vendor.example/protocol/site/tos.html");
                        UserCenterActivity.this.startActivity(intent);

                        MarketUtils.logClick("beautify_apkwp_personal_center", 3);
                        break;
                    }
                    case adChoice: {
                        Intent intent = new Intent(UserCenterActivity.this, WebViewActivity.class);
                        intent.putExtra("title", getString(R.string.ad_choice));
                        intent.putExtra("url", "http://www.vendor.example/protocol/site/ad-choice.html");
                        UserCenterActivity.this.startActivity(intent);

                        MarketUtils.logClick("beautify_apkwp_personal_center", 7);
                        break;
                    }
                    case policy: {
                        Intent intent = new Intent(UserCenterActivity.this, WebViewActivity.class);
                        intent.putExtra("title", getString(R.string.privacy_policy_title));
                        intent.putExtra("url", "http://www.vendor.example/protocol/site/privacy.html");
                        UserCenterActivity.this.startActivity(intent);

                        MarketUtils.logClick("beautify_apkwp_personal_center", 4);
                        break;
                    }
                    case contact: {
                        Intent intent = new Intent(UserCenterActivity.this, ContactUsActivity.class);
                        UserCenterActivity.this.startActivity(intent);

                        MarketUtils.logClick("beautify_apkwp_personal_center", 5);
                        break;
                    }
                    case feedback: {
                        Intent intent = new Intent(UserCenterActivity.this, FeedBackActivity.class);
                        UserCenterActivity.this.startActivity(intent);

                        MarketUtils.logClick("beautify_apkwp_personal_center", 6);
                        break;
                    }
                    case cmlauncher: {
                        // Starting an activity from the application context needs
                        // FLAG_ACTIVITY_NEW_TASK, which both helpers set on the intents they
                        // build.
                        launchAppOrStore(getApplicationContext(), "com.telbenex.launcher");
                        break;
                    }
                    case pandakeyboard: {
                        launchAppOrStore(getApplicationContext(), "panda.keyboard.emoji.theme");
                        break;
                    }
                    case photogrid: {
                        launchAppOrStore(getApplicationContext(), "com.roidapp.photogrid");

                        break;
                    }
                }
            }
        });
    }


    /**
     * Starts the package's launch entry when LauncherClient reports it installed. Otherwise it
     * builds a Play Store details link with the package as id and a fixed referrer parameter
     * appended, and hands that link to openStoreLink. The boolean from openStoreLink is not passed
     * on.
     */
    public static void launchAppOrStore(Context context, String packageName) {
        if (new LauncherClient().isPackageInstalled(context, packageName)) {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            String url = "https://play.google.com/store/apps/details?id="
                    + packageName + "&referrer=utm_source%3Dcmlan_hdw";
            openStoreLink(context, url);
        }
    }

    /**
     * Opens the given Google Play link, falling back to a market:// URI.
     */
    public static boolean openStoreLink(Context context, String linkURL) {
        // Stays false for a null context or link, so the method then returns false without
        // starting anything.
        boolean launched = false;
        if (context != null && linkURL != null) {
            Uri uri = Uri.parse(linkURL);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Pinning the intent to the Play Store package keeps the link in the store app.
            // resolveActivity below returns null when that package is absent or cannot handle the
            // URI, and the fallback then runs.
            intent.setPackage("com.android.vending");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // check if play store exists
            PackageManager pm = context.getPackageManager();
            if (pm.resolveActivity(intent, 0) != null) {
                try {
                    context.startActivity(intent);
                    launched = true;
                } catch (ActivityNotFoundException e) {
                }
            }

            if (!launched) {
                String marketURL = linkURL;
                if (!marketURL.startsWith("market://")) {
                    int pos = marketURL.indexOf("?");
                    if (pos >= 0) {
                        marketURL = "market://details" + marketURL.substring(pos);
                    }
                }
                // IntentLauncher.openUri receives both the market URI and the original link, and
                // its result becomes the return value.
                launched = IntentLauncher.openUri(context, marketURL, linkURL);
            }
        }

        return launched;
    }
}
