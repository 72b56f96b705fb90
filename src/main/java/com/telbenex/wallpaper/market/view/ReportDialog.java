/*
 * Presents a dimmed dialog that lets the user pick one of five report reasons for a wallpaper. The
 * dialog logs the choice or the cancellation through UserBehaviorLog. The content layout is
 * inflated and wired in setContentView(int). It is then wrapped in a full-screen FrameLayout whose
 * single child is 90% of the screen width. OK sends the checked index to an optional listener, and
 * Cancel logs a fixed class value.
 */
package com.telbenex.wallpaper.market.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telbenex.wallpaper.data.api.wallpaper.entity.Wallpaper;
import com.telbenex.wallpaper.market.R;
import com.telbenex.wallpaper.market.userbehavior.UserBehaviorLog;

public class ReportDialog extends Dialog implements View.OnClickListener {
    private ListView choiceList;
    private Wallpaper wallpaper;
    private OnReasonSelectedListener listener;
    private View contentView;
    private int contentWidth;
    private int contentHeight;

    /**
     * Static, so a change affects every instance created afterwards. On a 1080px-wide screen, 1080
     * × 0.9 truncates to 972px.
     */
    protected static float widthRatio = .9f;

    /**
     * The theme constructor runs first, then wallpaper is assigned, then the layout is built. The
     * order matters because setContentView(int) reads wallpaper.aliasTitle, so wallpaper must be
     * non-null here.
     */
    public ReportDialog(Context context, Wallpaper wallpaper) {
        this(context, R.style.Dialog);
        this.wallpaper = wallpaper;
        setContentView(R.layout.report_dialog);
    }

    public ReportDialog(Context context, int theme) {
        super(context, theme);
        final WindowManager.LayoutParams params = getWindow().getAttributes();
        // Sets the dim level to 0.6 on a copy of the window attributes, which only takes effect
        // once written back with setAttributes. FLAG_DIM_BEHIND turns the dimming on.
        applyDim(params);
        getWindow().setAttributes(params);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    public void applyDim(WindowManager.LayoutParams lp) {
        lp.dimAmount = 0.6f;
    }

    public FrameLayout wrapInFrame(View view) {
        final FrameLayout frameLayout = new FrameLayout(getContext());
        // The frame fills the window, and the content sits inside it at the reduced width from
        // createContentLayoutParams.
        frameLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        frameLayout.addView(view, createContentLayoutParams());
        return frameLayout;
    }

    public FrameLayout.LayoutParams createContentLayoutParams() {
        final int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        return new FrameLayout.LayoutParams((int) (screenWidth * widthRatio), ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void setContentView(int layoutResID) {
        View v = LayoutInflater.from(getContext()).inflate(layoutResID, null);

        choiceList = (ListView)v.findViewById(R.id.choice_list);

        // The array order defines the reason indices 0 to 4 passed to the listener. The logged
        // class is the index plus one, 1 to 5, while Cancel logs 6.
        String[] items = new String[] {
                getContext().getResources().getString(R.string.report_reason_sex),
                getContext().getResources().getString(R.string.report_reason_offensive),
                getContext().getResources().getString(R.string.report_reason_notpublic),
                getContext().getResources().getString(R.string.report_reason_bad_quality),
                getContext().getResources().getString(R.string.report_reason_copyright_protection)
        };
        ArrayAdapter adapter = new ArrayAdapter(getContext(), R.layout.select_dialog_singlechoice, items);
        choiceList.setAdapter(adapter);
        // Pre-checks the first reason, so OK reports index 0 unless the user picks another.
        choiceList.setItemChecked(0, true);

        TextView idText = (TextView)v.findViewById(R.id.report_id);
        idText.setText(String.format(getContext().getString(R.string.dialog_report_id), wallpaper.aliasTitle));

        v.findViewById(R.id.cancel).setOnClickListener(this);
        v.findViewById(R.id.ok).setOnClickListener(this);

        setContentView(v);
    }

    @Override
    public void setContentView(View view) {
        // Stores the unwrapped content and its measured size before the frame replaces it as the
        // window's content.
        contentView = view;
        final FrameLayout frame = wrapInFrame(view);
        view.measure(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        contentWidth = view.getMeasuredWidth();
        contentHeight = view.getMeasuredHeight();
        super.setContentView(frame);
    }

    @Override
    public void show() {
        // Any exception thrown while showing is dropped, so the dialog simply does not appear.
        try {
            super.show();
        } catch (Exception e) {}
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.cancel:
                dismiss();
                UserBehaviorLog.report(false, "beautify_apkwp_wallpaper_report",
                        "class", "6",
                        "wid", wallpaper == null ? "" : wallpaper.aliasTitle);
                break;
            case R.id.ok:
                // On OK the listener is notified and the event logged before dismissing. For
                // example, picking the third reason passes 2 to the listener and logs class "3".
                int selectedItem = choiceList.getCheckedItemPosition();
                if (listener != null) { listener.onReasonSelected(selectedItem); }
                UserBehaviorLog.report(false, "beautify_apkwp_wallpaper_report",
                        "class", "" + (selectedItem + 1),
                        "wid", wallpaper == null ? "" : wallpaper.aliasTitle);
                dismiss();
                break;
        }
    }

    public void setOnReasonSelectedListener(OnReasonSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnReasonSelectedListener {
        public void onReasonSelected(int index);
    }
}
