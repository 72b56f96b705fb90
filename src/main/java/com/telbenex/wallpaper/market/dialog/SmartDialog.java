/*
 * Dialog base that dims the window and centers a content view inside a full-size FrameLayout
 * wrapper. The constructor configures the window and then, on tablets, rewrites the shared static
 * size ratios. setContentView, by resource or by view, always goes through wrapContent and
 * createContentParams before reaching Dialog.
 */
package com.telbenex.wallpaper.market.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.telbenex.wallpaper.commonutils.AppEnvUtils;
import com.telbenex.wallpaper.market.R;

public class SmartDialog extends Dialog {
    /**
     * Both ratios are static and shared with subclasses. The tablet branch in the constructor
     * changes them for every later SmartDialog, and a subclass may overwrite them again.
     */
    protected static float widthRatio = 0.90f;
    protected static float heightRatio = 1.0f;

    private View contentView;
    private int contentWidth;
    private int contentHeight;

    public SmartDialog(Context context) {
        this(context, R.style.SmartDialogStyle);
    }

    public SmartDialog(Context context, int theme) {
        super(context, theme);

        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        configureWindow(lp);
        this.getWindow().setAttributes(lp);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // Runs after configureWindow and before any content is set, so wrapping done later sees
        // the tablet values 0.6 and 0.7.
        if (AppEnvUtils.isTablet(context)) {
            widthRatio = 0.6f;
            heightRatio = 0.7f;
        }
    }

    public void configureWindow(WindowManager.LayoutParams lp) {
        lp.dimAmount = 0.6f;
    }


    public FrameLayout wrapContent(View view){
        FrameLayout wrapLayout = new FrameLayout(getContext());
        wrapLayout.setLayoutParams(
                new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                )
        );
        wrapLayout.addView(view, createContentParams());
        return wrapLayout;
    }

    /**
     * Width fills the wrapper and height wraps the content. The ratios are not read here, so a
     * subclass overrides this method to apply them.
     */
    public FrameLayout.LayoutParams createContentParams(){
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params.gravity = Gravity.CENTER;// center dialog ui in screen
        return params;
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflated with no parent, so the root's own width and height attributes are not applied.
        // The params from createContentParams set its size instead.
        View view = LayoutInflater.from(getContext()).inflate(layoutResID, null);
        SmartDialog.this.setContentView(view);
    }

    @Override
    public void setContentView(View view) {
        contentView = view;
        FrameLayout wrapper = wrapContent(view);
        view.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentWidth = view.getMeasuredWidth();
        contentHeight = view.getMeasuredHeight();
        // Only the wrapper is handed to Dialog, while contentView keeps the inner view.
        super.setContentView(wrapper);
    }

    @Override
    public void show() {
        // Exceptions from showing are swallowed, so work a subclass does after super.show() still
        // runs when the dialog did not appear.
        try {
            super.show();
        } catch (Exception e) {
        }
    }

}
