/*
 * State overlay for the daily wallpaper pager, holding a loading indicator and a tappable refresh
 * prompt. The show and hide methods switch those two views between VISIBLE and INVISIBLE, and
 * showRefresh also sets the prompt text to a network-error or load-failure message. Tapping the
 * prompt without a network only updates the text and shows a toast. With a network it shows
 * loading and calls the RetryListener two seconds later.
 */
package com.telbenex.wallpaper.market;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telbenex.wallpaper.commonutils.NetworkUtils;
import com.telbenex.wallpaper.commonutils.ThreadUtils;

public class DailyWallpaperNetWorkStateView extends FrameLayout implements View.OnClickListener {
    private LoadingView loadingView;
    private TextView retryText;
    private LinearLayout refreshLayout;
    private RetryListener retryListener;

    public DailyWallpaperNetWorkStateView(Context context) {
        super(context);
    }

    public DailyWallpaperNetWorkStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        refreshLayout = (LinearLayout) findViewById(R.id.refresh_layout);
        loadingView = (LoadingView) findViewById(R.id.loadView);
        retryText = (TextView) findViewById(R.id.retry_text);
        // Only the refresh layout gets a click listener, and onClick checks for that view.
        refreshLayout.setOnClickListener(this);
    }

    public void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(VISIBLE);
        }
        if (refreshLayout != null) {
            // Only a VISIBLE prompt is hidden, so a GONE prompt stays GONE.
            if (refreshLayout.getVisibility() == VISIBLE) {
                refreshLayout.setVisibility(INVISIBLE);
            }
        }
    }

    public void hideLoadingViews() {
        if (loadingView != null) {
            if (loadingView.getVisibility() == VISIBLE) {
                loadingView.setVisibility(INVISIBLE);
            }
        }
        if (refreshLayout != null) {
            if (refreshLayout.getVisibility() == VISIBLE) {
                refreshLayout.setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * The text is set only when the prompt goes from INVISIBLE to VISIBLE; if the prompt is
     * already shown, or GONE, a new isNetWorkError value leaves the text unchanged.
     */
    public void showRefresh(boolean isNetWorkError) {
        if (loadingView != null) {
            loadingView.setVisibility(View.INVISIBLE);
        }
        if (refreshLayout != null) {
            if (refreshLayout.getVisibility() == View.INVISIBLE) {
                refreshLayout.setVisibility(View.VISIBLE);
                setRetryText(isNetWorkError);
            }
        }
    }

    private void setRetryText(boolean isNetWorkError) {
        if (retryText != null) {
            if (isNetWorkError) {
                retryText.setText(getContext().getResources().getString(R.string.network_error_wait_retry));
            } else {
                retryText.setText(getContext().getResources().getString(R.string.load_fail_retry));
            }
        }
    }

    public void hideViews() {
        if (loadingView != null) {
            if (loadingView.getVisibility() == VISIBLE) {
                loadingView.setVisibility(INVISIBLE);
            }
        }
        if (refreshLayout != null) {
            if (refreshLayout.getVisibility() == VISIBLE) {
                refreshLayout.setVisibility(INVISIBLE);
            }
        }
    }

    public void setRetryListener(final RetryListener listener){
        this.retryListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v == refreshLayout) {
            if(!NetworkUtils.isNetworkAvailable()){
                setRetryText(true);
                Toast.makeText(getContext(), getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            } else {
                showLoading();
                // The listener is called after 2000 ms; nothing here hides the loading view, so it
                // stays visible until other code changes the state.
                ThreadUtils.postDelayed(0, new Runnable() {
                    @Override
                    public void run() {
                        if(retryListener != null){
                            retryListener.onRetry();
                        }
                    }
                }, 2000);

            }
        }
    }

    /**
     * Implemented by DailyWallpaperActivity, where onRetry reloads the intent wallpaper or loads
     * the next page.
     */
    public interface RetryListener{
        void onRetry();
    }
}
