package com.telbenex.wallpaper.commonutils;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapUtilsTest {

    /** A source of three red, green and blue bands, stacked (tall) or side by side (wide). */
    private static Bitmap bands(boolean tall) {
        Bitmap src = Bitmap.createBitmap(tall ? 100 : 300, tall ? 300 : 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(src);
        Paint paint = new Paint();
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < 3; i++) {
            paint.setColor(colors[i]);
            if (tall) canvas.drawRect(0, i * 100, 100, i * 100 + 100, paint);
            else canvas.drawRect(i * 100, 0, i * 100 + 100, 100, paint);
        }
        return src;
    }

    @Test
    public void edgeGravityCentresTheOtherAxis() {
        // END on a tall source and BOTTOM on a wide one crop the middle band of the axis they do not anchor
        Bitmap end = BitmapUtils.resizeBitmap(bands(true), 100, 100, 0, Gravity.END, Bitmap.Config.ARGB_8888, true);
        assertEquals(Color.GREEN, end.getPixel(50, 50));
        Bitmap bottom = BitmapUtils.resizeBitmap(bands(false), 100, 100, 0, Gravity.BOTTOM, Bitmap.Config.ARGB_8888, true);
        assertEquals(Color.GREEN, bottom.getPixel(50, 50));
    }
}
