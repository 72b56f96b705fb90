/*
 * One card of the daily wallpaper pager. After inflation it finds its child views and starts in
 * the loading state, with content and retry hidden. bindWallpaper switches to the content state,
 * shows the preview bitmap and description, and tags the image with the wallpaper so a click
 * handler can read it back. showProcessedBitmap draws a date watermark into the corner image.
 * setImageViewClick turns single taps on the image into clicks on a given listener.
 */
package com.telbenex.wallpaper.market;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telbenex.wallpaper.data.api.wallpaper.entity.Wallpaper;
import com.telbenex.wallpaper.market.util.MarketUtils;
import com.telbenex.wallpaper.market.view.IndeterminateProgressDrawable;
import com.telbenex.wallpaper.market.view.WatermarkUtils;
import com.makeramen.roundedimageview.RoundedImageView;

public class DailyWallpaperItemView extends FrameLayout implements View.OnClickListener {

    private Wallpaper wallpaper;
    private FrameLayout contentLayout;
    private RoundedImageView imageView;
    private TextView titleText;
    private ImageView cornerView;
    private FrameLayout loadingView;
    private ProgressBar progressBar;
    private FrameLayout retryView;

    public DailyWallpaperItemView(Context context) {
        super(context);
    }

    public DailyWallpaperItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Today's date string, captured once in onFinishInflate and compared with the date given to
     * showProcessedBitmap.
     */
    private String todayDate = "";

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        todayDate = MarketUtils.dateString(0);
        findChildViews();
    }

    private void findChildViews() {
        contentLayout = (FrameLayout) findViewById(R.id.content);
        imageView = (RoundedImageView) findViewById(R.id.daily_wallpaper_image);
        titleText = (TextView) findViewById(R.id.text);
        cornerView = (ImageView) findViewById(R.id.corner);
        loadingView = (FrameLayout) findViewById(R.id.loading);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        retryView = (FrameLayout) findViewById(R.id.retry);

        final IndeterminateProgressDrawable drawable = new IndeterminateProgressDrawable(getContext(), 3);
        progressBar.setIndeterminateDrawable(drawable);
        retryView.setOnClickListener(this);

        // Starting state: only the loading view is visible until bindWallpaper is called.
        retryView.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Requires a non-null wallpaper and must be called after onFinishInflate; the tag set on
     * imageView is what DailyWallpaperActivity.onClick reads.
     */
    public void bindWallpaper(final Wallpaper wallpaper){
        this.wallpaper = wallpaper;
        loadingView.setVisibility(View.INVISIBLE);
        retryView.setVisibility(View.INVISIBLE);
        contentLayout.setVisibility(View.VISIBLE);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageBitmap(wallpaper.getPreviewBitmap());
        imageView.setTag(wallpaper);
        titleText.setText(wallpaper.description);
    }

    public void showProcessedBitmap(Bitmap bitmap, String date) {
        // The today flag is true only when date equals todayDate exactly; a null date gives false.
        Bitmap bm = WatermarkUtils.addWatermark(bitmap, date, todayDate.equals(date));
        cornerView.setImageBitmap(bm);
    }

    public Wallpaper getWallpaper() {
        return wallpaper;
    }

    @Override
    public void onClick(View v) {
    }

    public void setImageViewClick(final OnClickListener listener){
        // Each call builds a new detector and touch listener, replacing any set by an earlier
        // call.
        final GestureDetector gestureDetector = new GestureDetector(getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        if(listener!=null){
                            // The listener receives the image view, not this card, so it can read
                            // the wallpaper from the view's tag.
                            listener.onClick(imageView);
                        }
                        return super.onSingleTapUp(e);
                    }
                });

        imageView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                // Consuming every event lets the detector see the whole gesture, so single taps
                // are recognised; the image then gets no ordinary click handling.
                return true;
            }
        });
    }
}
