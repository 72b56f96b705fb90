/*
 * Static screen measurements. Display metrics come from AppContextHolder's context and are cached
 * after the first successful read; with no context, density falls back to 1.5 and sizes to 0. The
 * width and height scales compare the screen's size in dp to a 360x640 dp reference, and
 * applyDimension uses them for its app-specific units. The panel's real size is measured once per
 * process: first through Display methods called by reflection, then through getRealSize, and last
 * from the metrics. It is stored in portrait terms and is never smaller than the metrics size.
 */
package com.telbenex.wallpaper.commonutils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;

public class ScreenUtils {
    /**
     * Null until the first getWidthScale or getHeightScale call computes it, then kept.
     */
    public static Float widthScale;
    public static Float heightScale;

    // cache the DisplayMetrics
    private static DisplayMetrics cachedMetrics = null;
    /**
     * Metrics size in portrait terms; 480x800 until updateScreenSize runs.
     */
    private static int defaultWidth = 480;
    private static int defaultHeight = 800;
    /**
     * Real panel size in portrait terms, filled by updateRealSize.
     */
    private static int realWidth = 480;
    private static int realHeight = 800;
    private static boolean realSizeLoaded = false;

    public static DisplayMetrics getDisplayMetrics() {
        if (cachedMetrics != null) {
            return cachedMetrics;
        }
        Context mContext = AppContextHolder.getInstance().getContext();
        if (mContext != null) {
            Resources res = mContext.getResources();
            if (res != null) {
                cachedMetrics = res.getDisplayMetrics();

                if (cachedMetrics != null) {
                    return cachedMetrics;
                }
            }
        }

        return null;
    }

    public static float getDensity() {
        return getDisplayMetrics() != null ? getDisplayMetrics().density : 1.5f;
    }

    public static float getWidthScale() {
        if (widthScale == null) {
            // Gives the width in dp divided by 360; e.g. 1080 px at density 3 is (1080·2)/(3·720)
            // = 1.0.
            widthScale = ((float) getDisplayWidth() * 2) / (getDensity() * 720);
        }
        return widthScale;
    }

    public static int getScreenWidth() {
        DisplayMetrics mDisplayMetrics = getDisplayMetrics();
        return (mDisplayMetrics == null ? 0 : mDisplayMetrics.widthPixels);
    }

    public static int getScreenHeight() {
        DisplayMetrics mDisplayMetrics = getDisplayMetrics();
        return (mDisplayMetrics == null ? 0 : mDisplayMetrics.heightPixels);
    }

    public static float getHeightScale() {
        if (heightScale == null) {
            // Gives the height in dp divided by 640; e.g. 1920 px at density 3 is
            // (1920·2)/(3·1280) = 1.0.
            heightScale = ((float) getDisplayHeight() * 2) / (getDensity() * 1280);
        }
        return heightScale;
    }

    public static int getDisplayWidth() {
        DisplayMetrics mDisplayMetrics = getDisplayMetrics();
        return (mDisplayMetrics == null ? 0 : mDisplayMetrics.widthPixels);
    }

    public static int getDisplayHeight() {
        DisplayMetrics mDisplayMetrics = getDisplayMetrics();
        return (mDisplayMetrics == null ? 0 : mDisplayMetrics.heightPixels);
    }

    private static float applyDimension(int unit, float value,
                                        DisplayMetrics metrics) {
        // Stays 0 when metrics are missing or the unit is not handled, including plain px.
        float result = 0;
        if (metrics == null) {
            return result;
        }
        switch (unit) {
            case TypedValue.COMPLEX_UNIT_DIP:
            case TypedValue.COMPLEX_UNIT_SP:
                result = TypedValue.applyDimension(unit, value, metrics);
                break;
            // Units 6..10 are app-specific: px to dp, px to sp, and values scaled by screen size
            case 6:
                result = value / metrics.density;
                break;
            case 7:
                result = value / metrics.scaledDensity;
                break;
            case 8:
                // Example: a value of 100 on a 1920 px, density 3 screen gives a height scale of
                // 1.0, so 100 dp, which is 300 px.
                result = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        getHeightScale() * value, metrics);
                break;
            case 9:
                // Unlike unit 8, the scaled value is returned as is, with no dp conversion.
                result = getHeightScale() * value;
                break;
            case 10:
                result = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        getWidthScale() * value, metrics);
                break;
        }
        return result;
    }

    public static int dpToPx(float dpValue) {
        return (int) applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue,
                getDisplayMetrics());
    }

    private static void updateScreenSize(Context context) {
        Resources res = context.getResources();
        DisplayMetrics metrics = getDisplayMetrics();
        if (res != null && metrics != null) {
            // Width and height are swapped in landscape so the stored size always reads as
            // portrait.
            if (res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                defaultWidth = metrics.heightPixels;
                defaultHeight = metrics.widthPixels;
            } else {
                defaultWidth = metrics.widthPixels;
                defaultHeight = metrics.heightPixels;
            }
        }
        updateRealSize(context, res);
    }

    private static void updateRealSize(Context context, Resources res) {
        try {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            // Above API 16 this reads getRealMetrics; older versions use getRawWidth and
            // getRawHeight. If a raw getter yields null, the Integer unboxing throws, and the
            // catch tries getRealSize instead.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                DisplayMetrics tmpMetrics = new DisplayMetrics();
                invokeDisplayMethod(display, "getRealMetrics", DisplayMetrics.class, new Object[]{tmpMetrics});
                if (res != null && res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    realWidth = tmpMetrics.heightPixels;
                    realHeight = tmpMetrics.widthPixels;
                } else {
                    realWidth = tmpMetrics.widthPixels;
                    realHeight = tmpMetrics.heightPixels;
                }
            } else {
                int rawHeight = (Integer) invokeDisplayMethod(display, "getRawHeight", null, null);
                int rawWidth = (Integer) invokeDisplayMethod(display, "getRawWidth", null, null);
                if (res != null && res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    realWidth = rawHeight;
                    realHeight = rawWidth;
                } else {
                    realWidth = rawWidth;
                    realHeight = rawHeight;
                }
            }
        } catch (Exception e1) {
            try {
                WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                Display display = windowManager.getDefaultDisplay();
                Point point = new Point();
                display.getRealSize(point);
                if (res != null && res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    realWidth = point.y;
                    realHeight = point.x;
                } else {
                    realWidth = point.x;
                    realHeight = point.y;
                }
            } catch (Exception e2) {
                // Both attempts failed, so the metrics size is used.
                realWidth = defaultWidth;
                realHeight = defaultHeight;
            }
        }
        // The result is clamped to at least the metrics size. If getRealMetrics left tmpMetrics at
        // zero, this gives the default sizes.
        realWidth = Math.max(realWidth, defaultWidth);
        realHeight = Math.max(realHeight, defaultHeight);
    }

    private static Object invokeDisplayMethod(Object target, String methodName,
                                              Class<?> cls, Object[] params) {
        Object result = null;
        try {
            // The method is looked up on Display by name, with one parameter of type cls when cls
            // is given and none otherwise. setAccessible allows calling non-public methods. Any
            // failure gives null.
            Class<?> clazz = Class.forName("android.view.Display");
            Method method = null;
            if (cls != null) {
                method = clazz.getDeclaredMethod(methodName, cls);
            } else {
                method = clazz.getDeclaredMethod(methodName);
            }
            method.setAccessible(true);
            result = method.invoke(target, params);
        } catch (Exception e) {
            result = null;
        }
        return result;
    }

    public static int getRealWidth(Context context) {
        // The first call measures the screen through the application context; later calls return
        // the stored value.
        if (!realSizeLoaded) {
            updateScreenSize(context.getApplicationContext());
            realSizeLoaded = true;
        }
        return realWidth;
    }

    public static int getRealHeight(Context context) {
        if (!realSizeLoaded) {
            updateScreenSize(context.getApplicationContext());
            realSizeLoaded = true;
        }
        return realHeight;
    }
}
