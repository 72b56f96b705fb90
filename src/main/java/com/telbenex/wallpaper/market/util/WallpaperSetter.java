package com.telbenex.wallpaper.market.util;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;

import com.telbenex.wallpaper.commonutils.ScreenUtils;

import java.io.InputStream;

/**
 * Sets the home screen wallpaper. With fitScreen the wallpaper is one screen in size; otherwise it
 * spans several screens: the image keeps its aspect at screen height, between one and two screens
 * wide. Both methods return whether the wallpaper was set. The two trailing flags are passed as
 * (true, false) by every caller and change nothing here.
 */
public class WallpaperSetter {

    public static boolean setBitmapWallpaper(Context context, Bitmap bitmap, boolean fitScreen,
                                             boolean flag1, boolean flag2) {
        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return false;
        }
        try {
            int screenHeight = ScreenUtils.getRealHeight(context);
            int width = desiredWidth(context, fitScreen, bitmap.getWidth(), bitmap.getHeight());
            Bitmap sized = cropToSize(bitmap, width, screenHeight);
            WallpaperManager manager = WallpaperManager.getInstance(context);
            suggestDimensions(manager, width, screenHeight);
            manager.setBitmap(sized);
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean setStreamWallpaper(Context context, boolean fitScreen, InputStream stream,
                                             int width, int height, boolean flag1, boolean flag2) {
        if (stream == null) {
            return false;
        }
        try {
            WallpaperManager manager = WallpaperManager.getInstance(context);
            suggestDimensions(manager, desiredWidth(context, fitScreen, width, height),
                    ScreenUtils.getRealHeight(context));
            manager.setStream(stream);
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    private static int desiredWidth(Context context, boolean fitScreen, int imageWidth, int imageHeight) {
        int screenWidth = ScreenUtils.getRealWidth(context);
        if (fitScreen || imageWidth <= 0 || imageHeight <= 0) {
            return screenWidth;
        }
        int width = (int) ((long) imageWidth * ScreenUtils.getRealHeight(context) / imageHeight);
        return Math.max(screenWidth, Math.min(2 * screenWidth, width));
    }

    /**
     * Scales the bitmap to cover width by height and crops the centre. The given bitmap is left as
     * it is.
     */
    private static Bitmap cropToSize(Bitmap bitmap, int width, int height) {
        if (bitmap.getWidth() == width && bitmap.getHeight() == height) {
            return bitmap;
        }
        float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        int scaledWidth = Math.max(width, Math.round(bitmap.getWidth() * scale));
        int scaledHeight = Math.max(height, Math.round(bitmap.getHeight() * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
        return Bitmap.createBitmap(scaled, (scaledWidth - width) / 2, (scaledHeight - height) / 2,
                width, height);
    }

    /**
     * Only a hint to the launcher; the wallpaper is still set when the hint cannot be given.
     */
    private static void suggestDimensions(WallpaperManager manager, int width, int height) {
        try {
            manager.suggestDesiredDimensions(width, height);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
}
