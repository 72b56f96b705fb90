/*
 * Builds a full-size centered welcome text in code and runs a 2000 ms timer through the view's own
 * message queue. Attaching, or a change in the view's own visibility, reschedules the timer, and
 * detaching cancels it. When the timer fires while the page is still visible and has a listener,
 * closed is set, so the listener is told at most once per instance.
 */
package com.telbenex.wallpaper.market;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Welcome panel shown on the first run and while today's daily wallpaper is missing. When its
 * short intro is over it tells the listener once, and only while it is shown.
 */
public class WallpaperStartWelcomePage extends FrameLayout {

    public interface StartPageCloseListener {
        void onStartPageClosed();
    }

    private static final long INTRO_MILLIS = 2000;

    private StartPageCloseListener closeListener;
    private boolean closed;

    private final Runnable introEnd = new Runnable() {
        @Override
        public void run() {
            // Checked again at run time: if the listener is null by then, closed stays false and
            // the next reschedule can fire.
            if (!closed && getVisibility() == VISIBLE && closeListener != null) {
                closed = true;
                closeListener.onStartPageClosed();
            }
        }
    };

    public WallpaperStartWelcomePage(Context context) {
        this(context, null);
    }

    public WallpaperStartWelcomePage(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.color.bg_color);
        TextView welcome = new TextView(context);
        welcome.setText(R.string.start_welcome);
        welcome.setTextColor(0xffffffff);
        welcome.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        welcome.setGravity(Gravity.CENTER);
        addView(welcome, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** A null listener clears it. */
    public void setStartPageCloseListener(StartPageCloseListener listener) {
        closeListener = listener;
    }

    private void scheduleIntroEnd() {
        // Removing first makes a hide-then-show restart the full 2000 ms instead of leaving two
        // pending runs.
        removeCallbacks(introEnd);
        if (!closed && getVisibility() == VISIBLE && getWindowToken() != null) {
            postDelayed(introEnd, INTRO_MILLIS);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        scheduleIntroEnd();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Ancestor visibility changes also arrive here and are ignored; getVisibility reads only
        // this view's own flag.
        if (changedView == this) {
            scheduleIntroEnd();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(introEnd);
        super.onDetachedFromWindow();
    }
}
