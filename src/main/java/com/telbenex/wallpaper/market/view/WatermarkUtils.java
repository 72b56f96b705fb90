/*
 * Copies a bitmap into a new ARGB_8888 bitmap and paints white caption text on it at -45 degrees.
 * The text position and size scale with the image. In DIY lock-screen mode, a second "Today" line
 * is drawn in an off-white bold style.
 */
package com.telbenex.wallpaper.market.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.telbenex.wallpaper.commonutils.DensityUtils;

public class WatermarkUtils {
    /**
     * 添加水印文字
     *
     * @param src     源图片
     * @param watermarkText 文字
     * @param isDiyLockScreen 是否额外绘制 Today 文字
     * @return 带水印的图片
     */
    public static Bitmap addWatermark(Bitmap src, String watermarkText, boolean isDiyLockScreen) {
        Bitmap ret = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(ret);
        Paint paint = new Paint();
        paint.setDither(true);
        paint.setFilterBitmap(true);
        // Identical source and destination rectangles make this a one-to-one pixel copy.
        Rect srcRect = new Rect(0, 0, src.getWidth(), src.getHeight());
        Rect dstRect = new Rect(0, 0, src.getWidth(), src.getHeight());
        canvas.drawBitmap(src, srcRect, dstRect, paint);

        paint.setColor(Color.WHITE);
        if (isDiyLockScreen) {
            paint.setTextSize(DensityUtils.dipToPx(16));
            // Anchor for a 1080 × 1920 source: x = 1080 / 5 + 10 = 226 and y = 0.65 × 1920 = 1248.
            drawRotatedText(canvas, watermarkText, src.getWidth() / 5 + 10, 0.65f * src.getHeight(), paint, -45);

            paint.setColor(Color.argb(255, 233, 227, 227)); // #e9e3e3
            paint.setTextSize(DensityUtils.dipToPx(18));
            paint.setFakeBoldText(true);
            // For the same 1080 × 1920 source this anchors at (162, 864), above and left of the
            // caption.
            drawRotatedText(canvas, "Today", 0.15f * src.getWidth(), 0.45f * src.getHeight(), paint, -45);
        } else {
            paint.setTextSize(DensityUtils.dipToPx(16));
            // Without the lock-screen text, the caption anchors at (162, 1152) on a 1080 × 1920
            // source.
            drawRotatedText(canvas, watermarkText, 0.15f * src.getWidth(), 0.6f * src.getHeight(), paint, -45);
        }

        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        return ret;
    }

    public static void drawRotatedText(Canvas canvas, String text, float x, float y,
                                       Paint paint, float angle) {
        // Rotates the canvas about the text anchor, so the text pivots around its own start point.
        // A negative angle tilts it counterclockwise.
        if (angle != 0) {
            canvas.rotate(angle, x, y);
        }
        canvas.drawText(text, x, y, paint);
        // Rotating back by the same angle restores the canvas, so later drawing on it is
        // unrotated.
        if (angle != 0) {
            canvas.rotate(-angle, x, y);
        }
    }
}
