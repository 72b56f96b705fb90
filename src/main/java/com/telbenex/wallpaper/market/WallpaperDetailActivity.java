/*
 * Shows a WallpaperDetail view over a list of wallpapers and handles the storage permission needed
 * to apply or set one. onCreate takes the WallPapersInfo from WallpaperInfoCache or from the
 * intent, filters it, positions the view at the chosen index and logs a detail-show event. The
 * view calls back through checkApplyAllowed. The pending item and a request code carry the work
 * across the system permission prompt to onRequestPermissionsResult, which resumes it or shows a
 * rationale Snackbar leading to the app's settings. Back presses first hide the view's toolbar,
 * and after a launch from GCM, back opens MainInterfaceActivity.
 */
package com.telbenex.wallpaper.market;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.telbenex.wallpaper.data.WallpaperInfoCache;
import com.telbenex.wallpaper.data.api.wallpaper.entity.WallPapersInfo;
import com.telbenex.wallpaper.data.api.wallpaper.entity.Wallpaper;
import com.telbenex.wallpaper.market.base.TitleActivity;
import com.telbenex.wallpaper.market.dialog.BaseDialog;
import com.telbenex.wallpaper.market.userbehavior.UserBehaviorLog;
import com.telbenex.wallpaper.market.view.PermissionDialog;
import com.telbenex.wallpaper.market.view.WallpaperDetail;

import java.util.ArrayList;
import java.util.List;

public class WallpaperDetailActivity extends TitleActivity
implements WallpaperDetail.PermissionsRequester {

    private WallpaperDetail detailView;

    private WallPapersInfo info;

    private PermissionDialog permissionDialog;

    /**
     * The item that asked to apply; it is read back in onRequestPermissionsResult and overwritten
     * by every checkApplyAllowed call.
     */
    private WallpaperDetail.PageItem pendingRequest;

    /**
     * The list type from the "type" extra, default 1. It is also passed to the view and picks the
     * class code in reportDetailShow.
     */
    private int type;

    /**
     * The start position from the "index" extra, default 0. filterWallpapers replaces it with the
     * requested wallpaper's position when that wallpaper survives filtering.
     */
    private int index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        detailView = (WallpaperDetail) LayoutInflater.from(this).inflate(R.layout.wallpaper_detail, null);
        detailView.setOnPermissionsRequester(this);
        setContentView(detailView);
        Intent intent = getIntent();
        String source = intent.getStringExtra("source");
        if (!TextUtils.isEmpty(source) && source.equals("gcm_wallpaper")) {
            detailView.setFromGCM(true);
        }
        String wallpaperId = intent.getStringExtra("wallpaper_id");
        // The cache entry is removed on read, so a second creation with the same id falls back to
        // the "wallpaper_info" extra.
        info = WallpaperInfoCache.getInstance().getAndRemove(wallpaperId);
        if (info == null) {
            info = intent.getParcelableExtra("wallpaper_info");
        }
        type = intent.getIntExtra("type", 1);
        detailView.setType(type);
        index = intent.getIntExtra("index", 0);
        // Without data the activity finishes at once, and nothing is shown or reported.
        if (info == null || !info.hasData()) {
            finish();
        } else {
            List<Wallpaper> list = filterWallpapers(info.wallpapers, wallpaperId);
            detailView.setWallpapers(list, index);
            reportDetailShow(list);
        }
    }

    /**
     * Keeps wallpapers whose mType is not 1 and whose previews list is null or empty, in their
     * original order. For example, with [A of mType 1, B, C] and an id matching C's aliasTitle,
     * the result is [B, C] and index becomes 1.
     */
    private List<Wallpaper> filterWallpapers(List<Wallpaper> dataList, String wallpaperId) {
        List<Wallpaper> list = new ArrayList<Wallpaper>();
        for (int i = 0; i < dataList.size(); i++) {
            Wallpaper w = dataList.get(i);
            if (w.mType != 1
                    && (w.previews == null || w.previews.size() <= 0)) {
                list.add(w);
                // A null wallpaperId never matches, which leaves the intent's index in place.
                if (w.aliasTitle.equals(wallpaperId)) {
                    index = list.size() - 1;
                }
            }
        }
        return list;
    }

    private void reportDetailShow(List<Wallpaper> list) {
        if (index != -1) {
            String wallpaperId = "0";
            if (info != null && info.hasData()) {
                Wallpaper item = list.get(index);
                if (item != null) {
                    wallpaperId = item.aliasTitle;
                }
            }
            // The class code is "4" for types 12 and 13, "3" for type 7 and "1" for all others.
            // The raw type is sent as "tab".
            String className = "1";
            if (type == 12
                    || type == 13) {
                className = "4";
            } else if (type == 7) {
                className = "3";
            }
            UserBehaviorLog.report(false,
                    "beautify_apkwp_wallpaper_detail",
                    "class", className,
                    "click", "0",
                    "wtype", "1",
                    "wid", wallpaperId,
                    "tab", "" + type);
        }
    }

    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        // Back hides a visible toolbar and is consumed here, before onKeyDown sees it.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && detailView.isToolbarVisible()) {
            detailView.toggleToolbar(false);
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (detailView.isToolbarVisible()) {
                detailView.toggleToolbar(false);
                return true;
            }
            // After a GCM launch, back opens MainInterfaceActivity with source "gcm_detail" and
            // finishes this screen. The event still goes on to the super call.
            if (detailView.getFromGCM()) {
                Intent intent = new Intent(this, MainInterfaceActivity.class);
                intent.putExtra("source", "gcm_detail");
                startActivity(intent);
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Items pause whenever the screen is hidden, and onStart reloads images each time it
        // becomes visible again, including the first start.
        detailView.pauseItems();
    }

    @Override
    protected void onStart() {
        super.onStart();
        detailView.reloadImages();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (detailView != null) {
            detailView.pauseItems();
        }
        // Drops the reference to the wallpaper data once the screen is destroyed.
        info = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (detailView != null) {
            // reportPageResume is called on every pause.
            detailView.reportPageResume();
        }
    }

    @Override
    public boolean checkApplyAllowed(final WallpaperDetail.PageItem item, final int mode) {
        // Stored before the check so that a later permission result can resume this item.
        pendingRequest = item;
        // Below Android 6.0 permissions are granted at install, so this is false and the method
        // returns false without prompting.
        boolean needsPermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
        if (needsPermission) {
            boolean shouldShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // 100 resumes through applyWallpaperItem and 200 through setWallpaperAsync(item, 1). Both
            // request codes must stay in step with onRequestPermissionsResult.
            final int code = mode == 0
                    ? 100 : 200;
            // When a rationale should be shown, a PermissionDialog comes first. Confirming it asks
            // the system for the permission, and cancelling it shows the rationale Snackbar.
            if (shouldShowRequestPermissionRationale) {
                // For mode 0, the item's download state is reset before any prompt, and again when
                // the dialog is confirmed or cancelled.
                if (mode == 0) {
                    detailView.resetDownloadState(item);
                }
                // Only one PermissionDialog is kept, so an earlier one is dismissed first.
                if (permissionDialog != null) {
                    permissionDialog.dismiss();
                    permissionDialog = null;
                }
                permissionDialog = new PermissionDialog(this, true);
                permissionDialog.setCancelable(false);
                permissionDialog.setListener(new BaseDialog.ActionListener() {
                    @Override
                    public void onConfirm(final String param) {
                        if (mode == 0) {
                            detailView.resetDownloadState(item);
                        }
                        ActivityCompat.requestPermissions(WallpaperDetailActivity.this,
                                new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                code);
                    }

                    @Override
                    public void onCancel() {
                        if (mode == 0) {
                            detailView.resetDownloadState(item);
                        }
                        showPermissionRationale(item);
                    }
                });
                permissionDialog.show();
            } else {
                if (mode == 0) {
                    detailView.resetDownloadState(item);
                }
                ActivityCompat.requestPermissions(this,
                        new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, code);
            }
        }
        // Returns true when the write permission is still missing and a dialog or system request
        // was started. Returns false when nothing had to be asked.
        return needsPermission;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, as when the request is interrupted, does nothing and leaves the
        // pending item as it is.
        if (grantResults.length > 0) {
            if (requestCode == 100) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    detailView.applyWallpaperItem(pendingRequest);
                } else {
                    detailView.resetDownloadState(pendingRequest);
                    showPermissionRationale(pendingRequest);
                }
            } else if (requestCode == 200) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    detailView.setWallpaperAsync(pendingRequest,
                            1);
                } else {
                    showPermissionRationale(pendingRequest);
                }
            }
        }
    }

    /**
     * Does nothing for a null item. The Snackbar's action opens a second, non-cancelable
     * PermissionDialog. Its confirm opens this app's details page in system settings, where the
     * permission can be granted by hand.
     */
    private void showPermissionRationale(final WallpaperDetail.PageItem pageItem) {
        if (pageItem != null) {
            Snackbar snackbar = Snackbar.make(detailView, R.string.permission_contacts_rationale,
                    Snackbar.LENGTH_SHORT).setAction(R.string.permission_contacts_more,
                    new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    if (permissionDialog != null) {
                        permissionDialog.dismiss();
                        permissionDialog = null;
                    }
                    permissionDialog = new PermissionDialog(WallpaperDetailActivity.this, false);
                    permissionDialog.setCancelable(false);
                    permissionDialog.setListener(new BaseDialog.ActionListener() {
                        @Override
                        public void onConfirm(final String param) {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.fromParts("package", getPackageName(), null));
                            startActivity(intent);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    permissionDialog.show();
                }
            });

            // Restyles the Snackbar with a white background and black text by finding the design
            // library's message TextView by id.
            snackbar.getView().setBackgroundColor(Color.WHITE);
            TextView tv = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
            tv.setTextColor(Color.BLACK);

            snackbar.show();
        }
    }
}
