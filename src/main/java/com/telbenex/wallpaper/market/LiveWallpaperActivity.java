/*
 * Opened through createIntent, which puts the Wallpaper parcelable into the intent. onCreate reads
 * it back, titles the screen, and adds one full-width ImageView per preview URL, loaded through
 * the shared Volley ImageLoader. It also wires the button to the store page.
 */
package com.telbenex.wallpaper.market;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.toolbox.ImageLoader;
import com.telbenex.wallpaper.data.api.wallpaper.entity.Wallpaper;
import com.telbenex.wallpaper.market.base.TitleActivity;
import com.telbenex.wallpaper.market.imageloader.ImageLoaderManager;
import com.telbenex.wallpaper.market.util.IntentLauncher;

/**
 * A live wallpaper's title and preview images, with a button to its Play page.
 */
public class LiveWallpaperActivity extends TitleActivity {

    public static Intent createIntent(Context context, Wallpaper wallpaper, boolean fromPush) {
        Intent intent = new Intent(context, LiveWallpaperActivity.class);
        intent.putExtra("open_live_wallpaper_info", wallpaper);
        intent.putExtra("open_live_wallpaper_type", fromPush);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(this).inflate(R.layout.activity_live_wallpaper, null);
        setContentView(view);
        // The activity must be started with this extra; without it wallpaper is null and the next
        // line throws.
        final Wallpaper wallpaper = getIntent().getParcelableExtra("open_live_wallpaper_info");
        setTitleText(wallpaper.title);
        if (wallpaper.previews != null) {
            LinearLayout previews = (LinearLayout) findViewById(R.id.live_wallpaper_previews);
            ImageLoader imageLoader = ImageLoaderManager.getInstance().getImageLoader();
            // Used as the maximum decode width; the maxHeight of 0 leaves height unbounded, so
            // each preview is decoded no wider than the screen.
            int width = getResources().getDisplayMetrics().widthPixels;
            for (String url : wallpaper.previews) {
                ImageView image = new ImageView(this);
                image.setAdjustViewBounds(true);
                // Padding is in raw pixels, not dp.
                image.setPadding(0, 0, 0, 16);
                previews.addView(image, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                // Resource ids of 0 mean no placeholder and no error image: the view stays empty
                // until its bitmap arrives.
                imageLoader.get(url, ImageLoader.getImageListener(image, 0, 0), width, 0);
            }
        }
        findViewById(R.id.live_wallpaper_get).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The referrer is joined with &, so lwpApkUrl is expected to carry a query string
                // already.
                IntentLauncher.openMarket(LiveWallpaperActivity.this,
                        wallpaper.lwpApkUrl + "&referrer=utm_source%3Dcml_wallpaperapk_lwp");
            }
        });
    }
}
