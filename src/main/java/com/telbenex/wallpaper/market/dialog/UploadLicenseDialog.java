/*
 * License confirmation dialog for uploads: cancel and OK dismiss it and notify the ActionListener,
 * with OK sending an empty string. The terms link opens WebViewActivity with a localized title and
 * a terms URL that carries the device locale's country and language, then logs the click.
 */
package com.telbenex.wallpaper.market.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.telbenex.wallpaper.market.R;
import com.telbenex.wallpaper.market.util.MarketUtils;
import com.telbenex.wallpaper.market.webview.WebViewActivity;

public class UploadLicenseDialog extends BaseDialog{
    private TextView serviceLink;
    public UploadLicenseDialog(Context context) {
        super(context, R.style.Dialog);
        setContentView(R.layout.upload_license_layout);
    }
    @Override
    public void setContentView(int layoutResID) {
        View view = LayoutInflater.from(getContext()).inflate(layoutResID, null);
        serviceLink = (TextView) view.findViewById(R.id.upload_license_service);
        serviceLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("title", getContext().getResources().getString(R.string.terms_service_title));
                // Country and language come from the current configuration locale, so for en_US
                // the query becomes country=US and lang=en. Either part can be empty for a locale
                // that lacks it.
                intent.putExtra("url", String.format("http://terms.example/terms.html?country=%s&lang=%s",
                        getContext().getResources().getConfiguration().locale.getCountry(),
                        getContext().getResources().getConfiguration().locale.getLanguage()));
                // Started from the dialog's context, and the dialog stays open behind the new
                // activity.
                getContext().startActivity(intent);
                // Logged after the activity starts, under click code 4.
                MarketUtils.logClick("beautify_apkwp_wallpaper_upload", 4);
            }
        });

        view.findViewById(R.id.upload_license_cancel).setOnClickListener(this);
        view.findViewById(R.id.upload_license_ok).setOnClickListener(this);
        UploadLicenseDialog.this.setContentView(view);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.upload_license_cancel:
                this.dismiss();
                // listener must have been set through setListener, or this throws.
                listener.onCancel();
                break;
            case R.id.upload_license_ok:
                this.dismiss();
                // OK carries no data, so an empty string is passed.
                listener.onConfirm("");
                break;
        }
    }
}
