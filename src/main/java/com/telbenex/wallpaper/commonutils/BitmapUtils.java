/*
 * Draws a source bitmap into a new bitmap of a given size. The source is cropped to the target's
 * aspect ratio, and the gravity decides which part is kept. The result can also be turned by a
 * quarter-turn multiple and given rounded corners. The shorter overloads fill in the defaults: no
 * rotation, centered crop, ARGB_8888, recycle the source, and no corner radius. Any Throwable
 * along the way returns the source unchanged.
 */
package com.telbenex.wallpaper.commonutils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.Gravity;

public class BitmapUtils {

    private static final String TAG = BitmapUtils.class.getSimpleName();

    public static Bitmap resizeBitmap(Bitmap src, int width, int height) {
        return resizeBitmap(src, width, height, 0, Gravity.CENTER, Bitmap.Config.ARGB_8888, true);
    }

    public static Bitmap resizeBitmap(Bitmap src, int width, int height, int orientation,
                                      int gravity, Bitmap.Config config, boolean clean) {
        return resizeBitmap(src, width, height, orientation, gravity, config, clean, 0);
    }

    public static Bitmap resizeBitmap(Bitmap src, int width, int height, int orientation,
                                      int gravity, Bitmap.Config config, boolean clean, int radius) {
        if (src == null && height != 0) {
            return src;
        }
        try {
            boolean changeOrientation = false;
            if (orientation != 0) {
                // Odd multiples of 90 swap width and height: 90 gives 1, which is odd; 180 gives
                // 2, which is even; -90 gives -1, which is also nonzero.
                changeOrientation = ((orientation / 90) % 2 != 0);
            }

            Bitmap b = Bitmap.createBitmap(width, height, config);

            Canvas cv = new Canvas(b);
            final int canvasWidthT = cv.getWidth();
            final int canvasHeightT = cv.getHeight();
            // For a quarter turn, content is laid out in the rotated frame, so the ratio and the
            // destination use the swapped sizes.
            final int canvasWidth = changeOrientation ? canvasHeightT : canvasWidthT;
            final int canvasHeight = changeOrientation ? canvasWidthT : canvasHeightT;
            final float canvasRatio = (float) canvasWidth / (float) canvasHeight;

            int srcX = 0;
            int srcY = 0;
            int srcW = src.getWidth();
            int srcH = src.getHeight();
            int destW = canvasWidth;
            int destH = canvasHeight;
            int destX = 0;
            int destY = 0;
            float srcRatio = (float) srcW / (float) srcH;

            // Every case crops the source to canvasRatio while the destination always fills the
            // canvas. For example, CENTER with a 1000x500 source (ratio 2) on a 500x500 canvas
            // (ratio 1) gives srcW 500 and srcX 250, which keeps the middle square.
            switch (gravity) {
                case Gravity.CENTER:
                    if (srcRatio > canvasRatio) {
                        srcW = (int) (srcH * canvasRatio);
                        srcX = (src.getWidth() - srcW) / 2;
                    } else {
                        srcH = (int) (srcW / canvasRatio);
                        srcY = (src.getHeight() - srcH) / 2;
                    }
                    break;
                // START keeps the left edge of a wide source and centers a tall one vertically.
                // TOP keeps the top of a tall source, END the right of a wide one, and BOTTOM the
                // bottom of a tall one. Any other gravity crops nothing and stretches the whole
                // source.
                case Gravity.START:
                    if (srcRatio < canvasRatio) {
                        srcH = (int) (srcW / canvasRatio);
                        srcY = (src.getHeight() - srcH) / 2;
                    } else {
                        srcW = (int) (srcH * canvasRatio);
                    }
                    break;
                case Gravity.TOP:
                    if (srcRatio > canvasRatio) {
                        srcW = (int) (srcH * canvasRatio);
                        srcX = (src.getWidth() - srcW) / 2;
                    } else {
                        srcH = (int) (srcW / canvasRatio);
                    }
                    break;
                case Gravity.END:
                    if (srcRatio > canvasRatio) {
                        srcW = (int) (srcH * canvasRatio);
                        srcX = src.getWidth() - srcW;
                    } else {
                        srcH = (int) (srcW / canvasRatio);
                        srcY = (src.getHeight() - srcH) / 2;
                    }
                    break;
                case Gravity.BOTTOM:
                    if (srcRatio < canvasRatio) {
                        srcH = (int) (srcW / canvasRatio);
                        srcY = src.getHeight() - srcH;
                    } else {
                        srcW = (int) (srcH * canvasRatio);
                        srcX = (src.getWidth() - srcW) / 2;
                    }
                    break;
                default:
                    break;
            }

            Rect srcRect = new Rect(srcX, srcY, srcX + srcW, srcY + srcH);
            RectF destRect = new RectF(destX, destY, destX + destW, destY + destH);

            // The canvas is rotated about its origin and then shifted so the turned content lands
            // back inside the bitmap. For 90 on a 400x300 bitmap, the destination is 300x400.
            // After translate(0, -400), a point (x, y) maps to (400 - y, x), which falls in 0..400
            // by 0..300.
            switch (orientation) {
                case 0:
                    break;
                case 90:
                case -270:
                    cv.rotate(orientation);
                    cv.translate(0, -canvasWidthT);
                    break;
                case 180:
                case -180:
                    cv.rotate(orientation);
                    cv.translate(-canvasWidthT, -canvasHeightT);
                    break;
                case 270:
                case -90:
                    cv.rotate(orientation);
                    cv.translate(-canvasHeightT, 0);
                    break;
            }

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);

            if (radius > 0) {
                // The rounded rectangle acts as a mask. Under SRC_IN the bitmap is kept only where
                // the mask was drawn, so the corners outside it stay as they were, transparent on
                // a fresh ARGB bitmap.
                cv.drawRoundRect(destRect, radius, radius, paint);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                cv.drawBitmap(src, srcRect, destRect, paint);
            } else {
                cv.drawBitmap(src, srcRect, destRect, paint);
            }

            // When clean is set, the source is recycled here, so callers must stop using it after
            // this call.
            if (b != src && !src.isRecycled() && clean) {
                src.recycle();
            }
            return b;
        } catch (Throwable e) {
            // On any failure, including running out of memory, the caller gets the original source
            // back and the new bitmap is dropped.
            return src;
        }
    }
}
