package com.telbenex.wallpaper.market.webview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telbenex.wallpaper.market.R;
import com.telbenex.wallpaper.market.base.TitleActivity;

/**
 * Shows the page of extra "url" under the title of extra "title".
 */
public class WebViewActivity extends TitleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(this).inflate(R.layout.activity_web_view, null);
        setContentView(view);
        setTitleText(getIntent().getStringExtra("title"));
        WebView webView = (WebView) findViewById(R.id.web_view);
        // Links open inside this screen rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
