/*
 * Screen for uploading a wallpaper. It switches between an upload form and a success panel that
 * share one inflated layout. The commit button hides the keyboard, logs the tap, and submits only
 * when a network is available. A true result from the form swaps in the success panel and resets
 * the form. From the success panel, "more" swaps back for another upload and "done" opens the main
 * screen. Activity results go to the form, which also supplies the back-key handler for the
 * license dialog.
 */
package com.telbenex.wallpaper.market;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.telbenex.wallpaper.commonutils.NetworkUtils;
import com.telbenex.wallpaper.market.base.TitleActivity;
import com.telbenex.wallpaper.market.dialog.BaseDialog;
import com.telbenex.wallpaper.market.dialog.UploadLicenseDialog;
import com.telbenex.wallpaper.market.util.MarketUtils;
import com.telbenex.wallpaper.market.upload.UploadWallpaperLayout;

public class UploadWallpaperActivity extends TitleActivity {
    private UploadWallpaperLayout uploadLayout;
    /**
     * Holds at most one license dialog. It is replaced on each tap of the license view and
     * dismissed in onDestroy.
     */
    private UploadLicenseDialog licenseDialog;
    private LinearLayout successLayout;
    private ImageButton commitButton;
    private ImageView licenseView;
    private FrameLayout moreButton;
    private FrameLayout doneButton;
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(this);
        // The views are looked up on the inflated tree itself, so this works before setContentView
        // attaches it.
        FrameLayout rootView = (FrameLayout) inflater.inflate(R.layout.activity_upload_wallpaper, null);
        successLayout = (LinearLayout) rootView.findViewById(R.id.upload_success_layout);
        uploadLayout = (UploadWallpaperLayout) rootView.findViewById(R.id.upload_linear_layout);
        uploadLayout.setActivity(this);
        moreButton = (FrameLayout) rootView.findViewById(R.id.upload_success_more);
        doneButton = (FrameLayout) rootView.findViewById(R.id.upload_success_done);
        commitButton = (ImageButton) rootView.findViewById(R.id.commit);
        licenseView = (ImageView) rootView.findViewById(R.id.upload_license_view);
        // The commit and license controls start visible. showUploadSuccess hides them and the
        // "more" button shows them again.
        commitButton.setVisibility(View.VISIBLE);
        licenseView.setVisibility(View.VISIBLE);
        
        setContentView(rootView);
        setTitleRes(R.string.upload_wallpaper);
        setupListeners();
	}
	
	private void setupListeners() {
	    commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                MarketUtils.logClick("beautify_apkwp_wallpaper_upload", 2);
                submitWallpaper();
            }
        });
        
	    licenseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any earlier dialog is dismissed before a new one is built, so repeated taps
                // never stack dialogs.
                if (licenseDialog != null) {
                    licenseDialog.dismiss();
                    licenseDialog = null;
                }
                licenseDialog = new UploadLicenseDialog(UploadWallpaperActivity.this);
                // Back and outside touches do not close the dialog. Key events go to the form's
                // backKeyListener, set below.
                licenseDialog.setCancelable(false);
                licenseDialog.setListener(new BaseDialog.ActionListener() {
                    @Override
                    public void onConfirm(String source) {
                        MarketUtils.logClick("beautify_apkwp_wallpaper_upload", 3);
                    }

                    @Override
                    public void onCancel() {}
                });
                licenseDialog.setOnKeyListener(uploadLayout.backKeyListener);
                licenseDialog.show();
            }
        });
        
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Brings back the form for another upload; it was already reset in
                // showUploadSuccess.
                uploadLayout.setVisibility(View.VISIBLE);
                successLayout.setVisibility(View.GONE);
                commitButton.setVisibility(View.VISIBLE);
                licenseView.setVisibility(View.VISIBLE);
                MarketUtils.logClick("beautify_apkwp_wallpaper_upload", 6);
            }
        });
        
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This activity is not finished here, so it stays in the back stack behind the
                // main screen.
                Intent postIntent = new Intent(UploadWallpaperActivity.this, MainInterfaceActivity.class);
                UploadWallpaperActivity.this.startActivity(postIntent);
                MarketUtils.logClick("beautify_apkwp_wallpaper_upload", 5);
            }
        });
	}
	
    private void submitWallpaper() {
        // When offline, only a toast is shown and the form stays as it is.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        } else {
            // The success panel appears only when submit returns true. A false result leaves the
            // form visible and unchanged.
            if (uploadLayout.submit()) {
                showUploadSuccess();
            }
        }
    }

    private void showUploadSuccess() {
        uploadLayout.setVisibility(View.GONE);
        successLayout.setVisibility(View.VISIBLE);
        commitButton.setVisibility(View.GONE);
        licenseView.setVisibility(View.GONE);
        // The form is reset after it is hidden, so "more" shows an empty form.
        uploadLayout.reset();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded without filtering, and the form decides by request code.
        uploadLayout.handleActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy so its window does not outlive the
        // activity.
        if (licenseDialog != null) {
            licenseDialog.dismiss();
        }
        super.onDestroy();
        // Runs on every destroy, including recreation after a configuration change.
        MarketUtils.logClick("beautify_apkwp_wallpaper_upload", 1);
    }
    
    public void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Each guard must pass: the input method must be active, a view must hold focus, and that
        // view must have a window token. Otherwise nothing is hidden. HIDE_NOT_ALWAYS leaves a
        // keyboard open if the user forced it open.
        if (inputMethodManager.isActive()) {
            View currentFocus = getCurrentFocus();
            if (currentFocus != null) {
                IBinder windowToken = currentFocus.getWindowToken();
                if (windowToken != null) {
                    inputMethodManager.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
    }
}
