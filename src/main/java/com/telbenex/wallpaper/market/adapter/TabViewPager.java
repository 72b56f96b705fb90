/*
 * Feeds every touch event to a GestureDetector before normal dispatch, so a tap is reported
 * whether the pager or a child page handles it. onSingleTapUp passes the pager itself to the
 * listener.
 */
package com.telbenex.wallpaper.market.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * ViewPager that reports a tap (a touch released without a drag) to its OnTabListener.
 */
public class TabViewPager extends ViewPager {

    public interface OnTabListener {
        void onTabClick(View v);
    }

    private OnTabListener onTabListener;
    private final GestureDetector tapDetector;

    public TabViewPager(Context context) {
        this(context, null);
    }

    public TabViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (onTabListener != null) {
                    onTabListener.onTabClick(TabViewPager.this);
                }
                // The return value has no effect, since dispatchTouchEvent ignores the detector's
                // result.
                return false;
            }
        });
    }

    public void setOnTabListener(OnTabListener listener) {
        onTabListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Called before super so the detector sees the events even when a child consumes them or
        // the pager starts a drag.
        tapDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
