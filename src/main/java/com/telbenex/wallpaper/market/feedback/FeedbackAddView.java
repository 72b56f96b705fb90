/*
 * A feedback-form slot that shows either a clickable add image or a chosen picture with a delete
 * button, and reports each action with the slot's id to a FeedbackOperListener. setImage stores
 * the uri, shows the bitmap with rounded corners, turns off the add click and reveals the delete
 * button. The delete button reverses those steps. The delete button's visibility doubles as the
 * filled/empty flag that isEmpty reads.
 */
package com.telbenex.wallpaper.market.feedback;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telbenex.wallpaper.market.R;

public class FeedbackAddView extends RelativeLayout {
    public ImageView addImageView;
    public ImageView deleteImageView;

    /**
     * 图片uri
     */
    private String mImageUri;

    private FeedbackOperListener listener;
    private int viewId;

    /**
     * Stores the id in a local field without calling the superclass, and getId returns that field.
     * The listener callbacks receive this value.
     */
    @Override
    public void setId(int id) {
        this.viewId = id;
    }


    @Override
    public int getId() {
        return viewId;
    }

    public void setOnFeedbackOperListener(FeedbackOperListener listener) {
        this.listener = listener;
    }

    public FeedbackAddView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.feedback_add_view_layout, this);
        addImageView = (ImageView) findViewById(R.id.add_image);
        deleteImageView = (ImageView) findViewById(R.id.delete_img);
        addImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add click only forwards the slot id. What is picked and when setImage is
                // called is up to the listener.
                if (listener != null)
                    listener.onAddClicked(getId());
            }
        });
        deleteImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The slot is reset only when a listener is attached. With none, clicking delete
                // changes nothing.
                if (listener != null) {
                    listener.onImageDeleted(getId());
                    deleteImageView.setVisibility(GONE);
                    addImageView.setImageDrawable(null);
                    addImageView.setClickable(true);
                    mImageUri = null;
                }
                if (listener != null)
                    listener.onChangeFinished();
            }
        });
    }

    public String getImageUri() {
        return mImageUri;
    }

    public void setImage(Bitmap bitmap, String uri) {
        mImageUri = uri;
        addImageView.setImageBitmap(bitmap);
        // The rendered view is captured and rounded to a square whose side is the view's width. If
        // the view has no width yet (not laid out), the plain bitmap set just before stays shown.
        bitmap = FeedbackManager.captureView(addImageView);
        if (bitmap != null && addImageView.getWidth() > 0) {
            bitmap = roundBitmap(bitmap, addImageView.getWidth());
            addImageView.setImageBitmap(bitmap);
        }
        // Disabling the add click stops a filled slot from asking for a new image until delete
        // re-enables it.
        addImageView.setClickable(false);
        deleteImageView.setVisibility(VISIBLE);
        if (listener != null)
            listener.onImageSet();

    }

    /**
     * 将图片转化成圆角
     * 
     * @param bitmap 原图
     * @param size 输出图片的边长
     * @return 圆角图片
     */
    public Bitmap roundBitmap(Bitmap bitmap, int size) {
        // The mask is a rounded rectangle with 6dp corners. Drawing the source with SRC_IN then
        // keeps its pixels only inside that mask. The source and destination rectangles are the
        // same size×size, so the top-left size×size region of the input is copied without scaling.
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, size, size);
        final RectF rectF = new RectF(rect);
        final float roundPx = FeedbackManager.dipToPx(getContext(), 6f);

        paint.setAntiAlias(true);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    public boolean isEmpty() {
        // A slot counts as empty exactly while the delete button is GONE, which holds after
        // construction only if the layout starts it hidden.
        return deleteImageView.getVisibility() == GONE;
    }

    public boolean isHidden() {
        return getVisibility() == View.GONE;
    }

    public void show() {
        // Visibility is set only when it differs, so repeated calls do not trigger another layout
        // pass.
        if (getVisibility() != View.VISIBLE)
            setVisibility(View.VISIBLE);
    }

    public void hide() {
        if (getVisibility() != View.GONE)
            setVisibility(View.GONE);
    }

    public interface FeedbackOperListener {
        public void onImageSet();

        public void onAddClicked(int id);

        public void onImageDeleted(int id);

        public void onChangeFinished();
    }

}
