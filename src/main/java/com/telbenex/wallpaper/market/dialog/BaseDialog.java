/*
 * Base dialog that dims the window behind it and wraps any content view in a full-size
 * FrameLayout, sizing the content from the screen width. The constructor passes the window
 * attributes through configureWindow, and setContentView sends the view through wrapContent and
 * createContentParams before handing the wrapper to Dialog. Subclasses supply layouts, override
 * onClick for their buttons, and report results through the ActionListener given to setListener.
 */
package com.telbenex.wallpaper.market.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class BaseDialog extends Dialog implements android.view.View.OnClickListener {

    /**
     * Static, so a value set by any subclass applies to every BaseDialog created afterwards. With
     * 0.90 and a 1080-pixel-wide screen the content is 972 pixels wide.
     */
    protected static float widthRatio = 0.90f;
    protected int contentWidth;
    protected int contentHeight;
    protected View contentView;
    protected ActionListener listener;

    public BaseDialog(Context context, int theme) {
        super(context, theme);

        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        // configureWindow runs inside the constructor, so an override runs before the subclass's
        // own fields are initialized.
        configureWindow(lp);
        this.getWindow().setAttributes(lp);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     *
     * @param lp the window layout params
     */
    public void configureWindow(WindowManager.LayoutParams lp) {
        lp.dimAmount = 0.6f;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void setContentView(View view) {
        // Keeps the unwrapped view, and the measured size below is stored in contentWidth and
        // contentHeight.
        contentView = view;
        FrameLayout wrapper = wrapContent(view);
        view.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentWidth = view.getMeasuredWidth();
        contentHeight = view.getMeasuredHeight();
        super.setContentView(wrapper);
    }

    //Wrap a content view which has the same size of the dialog window.
    //If you need to adjust the size or position of your view, override createContentParams() only.
    public FrameLayout wrapContent(View view){
        FrameLayout wrapLayout = new FrameLayout(getContext());
        wrapLayout.setLayoutParams(
                new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                )
        );
        // The content takes its size and position from createContentParams, while the wrapper
        // itself fills the dialog window.
        wrapLayout.addView(view, createContentParams());
        return wrapLayout;
    }

    public FrameLayout.LayoutParams createContentParams(){
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        int w = (int)(dm.widthPixels * widthRatio);

        return new FrameLayout.LayoutParams(w, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Subclasses call this without a null check, so setListener must be called before any of their
     * buttons is tapped.
     */
    public interface ActionListener{
        void onCancel();
        void onConfirm(String data);
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        // Any exception from showing is caught and dropped, so the caller gets no error and the
        // dialog simply does not appear.
        try {
            super.show();
        } catch (Exception e) {
        }
    }
}
