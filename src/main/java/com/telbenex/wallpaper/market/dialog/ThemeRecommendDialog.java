/*
 * Shows a recommended theme's cover with download and cancel controls, and logs display and click
 * events. The constructor sets the static active flag, lays out the views, then asks the shared
 * CoverImageLoader for the cover, whose callback fills the image when it arrives. Taps on the
 * cover or the download button open the store page for the theme's package and dismiss. Cancel and
 * back only log and dismiss, and every dismissal clears active.
 */
package com.telbenex.wallpaper.market.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbenex.wallpaper.data.api.theme.Theme;
import com.telbenex.wallpaper.market.R;
import com.telbenex.wallpaper.market.userbehavior.UserBehaviorLog;
import com.telbenex.wallpaper.market.util.IntentLauncher;

import org.json.JSONObject;

public class ThemeRecommendDialog extends SmartDialog implements View.OnClickListener {

    private ImageView coverView;
    private TextView downloadButton;
    private ImageView cancelButton;

    private Context context;
    private Theme theme;

    private CoverLoadCallback coverCallback;

    /**
     * True from construction until the dialog is dismissed. Because it is static, it reflects only
     * the most recent instance.
     */
    public static boolean active = false;

    public ThemeRecommendDialog(Context context, Theme theme) {
        super(context);

        active = true;
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                active = false;
            }
        });
        this.context = context;
        // Must be set before initViews, because setContentView there calls the overridden
        // createContentParams, which reads this value. It also replaces the tablet value set by
        // SmartDialog and stays at 0.8 for later SmartDialogs.
        widthRatio = 0.8f;
        initViews();

        // Kept in a field because CoverImageLoader holds callbacks only weakly; without this
        // reference the cover could never be applied. On a cache hit, onSuccess runs during this
        // constructor, which works because initViews has already created coverView.
        coverCallback = new CoverLoadCallback();
        this.theme = theme;
        try {
            CoverImageLoader.getInstance(context).requestCover(theme.getCoverUrl(), coverCallback);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure in starting the load, such as a null theme, dismisses the dialog at
            // once.
            this.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Cover, download and cancel are logged with labels 2, 1 and 3. Cover and download both
        // open the same store URL, built from the theme's package name.
        switch (v.getId()) {
            case R.id.cover:
                UserBehaviorLog.getInstance().report(
                        false, "beautify_push_click",
                        "click",
                        "2"
                );
                IntentLauncher.openMarket(
                        getContext(),
                        "https://play.google.com/store/apps/details?id="+theme.getPackageName()+"&referrer=utm_source%3Dhdw_theme_kp"
                );
                this.dismiss();
                break;
            case R.id.download:
                UserBehaviorLog.getInstance().report(
                        false, "beautify_push_click",
                        "click",
                        "1"
                );
                IntentLauncher.openMarket(
                        getContext(),
                        "https://play.google.com/store/apps/details?id="+theme.getPackageName()+"&referrer=utm_source%3Dhdw_theme_kp"
                );
                this.dismiss();
                break;
            case R.id.cancel:
                UserBehaviorLog.getInstance().report(
                        false, "beautify_push_click",
                        "click",
                        "3"
                );
                this.dismiss();
                break;
        }
    }

    private void initViews(){
        View content = LayoutInflater.from(getContext()).inflate(R.layout.theme_recommend_dialog, null);

        coverView = (ImageView) content.findViewById(R.id.cover);
        downloadButton = (TextView) content.findViewById(R.id.download);
        cancelButton = (ImageView) content.findViewById(R.id.cancel);

        // Cancel uses a plain click listener, while cover and download get tap detection through
        // setupTouchClick.
        cancelButton.setOnClickListener(this);
        setupTouchClick(downloadButton);
        setupTouchClick(coverView);

        setContentView(content);
    }

    @Override
    public FrameLayout.LayoutParams createContentParams(){
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        int w = (int)(dm.widthPixels * widthRatio);
        return new FrameLayout.LayoutParams(w, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
    }

    @Override
    public void show() {
        // SmartDialog.show swallows failures, so the display event is reported even if the dialog
        // did not appear.
        super.show();
        UserBehaviorLog.getInstance().report(
                false, "beautify_push_display",
                "display",
                "1"
        );
    }

    /**
     * The touch listener returns true for every event, consuming it so the view's own click
     * handling never runs. A single tap up forwards the target to onClick, which switches on its
     * id.
     */
    private void setupTouchClick(final View target){
        final GestureDetector detector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener(){
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                ThemeRecommendDialog.this.onClick(target);
                return super.onSingleTapUp(e);
            }
        });
        target.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                detector.onTouchEvent(event);
                return true;
            }
        });
    }

    private class CoverLoadCallback implements CoverImageLoader.LoadCallback<Pair<String, Bitmap>> {
        @Override
        public void onSuccess(JSONObject req, Pair<String, Bitmap> tag) {
            if (tag != null) {
                // Cache hits and successful loads both carry a non-null bitmap.
                coverView.setImageBitmap(tag.second);
            }
        }

        @Override
        public void onError(JSONObject req, int code, Pair<String, Bitmap> tag) {

        }
    }

    @Override
    public void onBackPressed() {
        // Back is logged with the same label 3 as the cancel button.
        UserBehaviorLog.getInstance().report(
                false, "beautify_push_click",
                "click",
                "3"
        );
        super.onBackPressed();
    }
}
