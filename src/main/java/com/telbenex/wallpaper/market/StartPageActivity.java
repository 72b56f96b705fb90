/*
 * Shows a first-run welcome and consent screen, or on later launches goes straight to
 * MainInterfaceActivity and closes. On first run, the welcome page calls onStartPageClosed when it
 * closes, which shows the continue button and the terms and privacy text. Tapping continue
 * initializes the application if needed, clears the first-run flag and opens the main screen with
 * a "start_page" source extra. The two link views each open a web page in WebViewActivity under a
 * localized title.
 */
package com.telbenex.wallpaper.market;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbenex.wallpaper.commonutils.prefs.LauncherSettings;
import com.telbenex.wallpaper.market.base.TitleActivity;
import com.telbenex.wallpaper.market.webview.WebViewActivity;

public class StartPageActivity extends TitleActivity implements View.OnClickListener,
        WallpaperStartWelcomePage.StartPageCloseListener {

    private WallpaperStartWelcomePage welcomePage;
    private TextView continueButton;
    private TextView privacyContent;
    private LinearLayout servicePrivacyLayout;
    private TextView termServiceView;
    private TextView privacyPolicyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first-run flag is the only gate. It is cleared only by the continue tap, so the
        // consent screen reappears on every launch until the user taps continue.
        if (LauncherSettings.getInstance().isFirstRunDailyWallpaper()) {
            setContentView(R.layout.activity_start_page);
            welcomePage = (WallpaperStartWelcomePage) findViewById(R.id.start_welcome_page);
            continueButton = (TextView) findViewById(R.id.tv_continue_botton);
            privacyContent = (TextView) findViewById(R.id.tv_privacy_content);
            servicePrivacyLayout = (LinearLayout) findViewById(R.id.ll_service_privacy);
            termServiceView = (TextView) findViewById(R.id.tv_term_service);
            privacyPolicyView = (TextView) findViewById(R.id.tv_privacy_policy);
            continueButton.setOnClickListener(this);
            welcomePage.setStartPageCloseListener(this);
            termServiceView.setOnClickListener(this);
            privacyPolicyView.setOnClickListener(this);
        } else {
            // This branch never inflates the layout, so every view field stays null. onClick and
            // onStartPageClosed are wired only in the first-run branch and rely on those fields
            // being set.
            startActivity(new Intent(this, MainInterfaceActivity.class));
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_continue_botton) {
            // Initialization runs here only when the application reports it has not run yet, so it
            // does not run twice.
            if (!MainApplication.isInitialized()) {
                ((MainApplication) getApplication()).initByProcess();
            }
            // The flag is cleared before the main screen starts, so every later launch takes the
            // else branch in onCreate.
            LauncherSettings.getInstance().setFirstRunDailyWallpaper(false);
            Intent intent = new Intent(StartPageActivity.this, MainInterfaceActivity.class);
            intent.putExtra("source", "start_page");
            startActivity(intent);
            // Finishing removes the start page, so Back from the main screen does not return here.
            finish();
        } else if (v.getId() == R.id.tv_term_service) {
            openWebPage("https://www.vendor.example/protocol/site/tos.html",
                    getString(R.string.terms_of_service));
        } else if (v.getId() == R.id.tv_privacy_policy) {
            openWebPage("https://www.vendor.example/protocol/site/privacy.html",
                    getString(R.string.privacy_policy));
        }
    }

    /**
     * The page address and title go into the extras "url" and "title".
     */
    private void openWebPage(String url, String title) {
        final Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    @Override
    public void onStartPageClosed() {
        // These views become visible only once the welcome page reports that it closed; the layout
        // sets their state before that.
        continueButton.setVisibility(View.VISIBLE);
        privacyContent.setVisibility(View.VISIBLE);
        servicePrivacyLayout.setVisibility(View.VISIBLE);
    }
}
