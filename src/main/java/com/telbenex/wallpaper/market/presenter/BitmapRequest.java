package com.telbenex.wallpaper.market.presenter;

import android.graphics.Bitmap;

import com.a.a.j;
import com.a.a.n;
import com.a.a.p;

/**
 * Request with a fixed a(...) setting and an adjustable n.a_2 value.
 */
public class BitmapRequest extends com.a.a.a.i {
    /**
     * forceCache has no setter, so it is always true.
     */
    private boolean forceCache = true;
    private n.a_2 priority = n.a_2.LOW;

    public BitmapRequest(String url, p.b_2<Bitmap> listener, int maxWidth, int maxHeight, Bitmap.Config decodeConfig, p.a_2 errorListener) {
        super(url, listener, maxWidth, maxHeight, decodeConfig, errorListener);

        a(new com.a.a.d(30000, 2,
                (float) (2.0f)));
    }

    public void setPriority(n.a_2 priority) {
        this.priority = priority;
    }

    @Override
    public n.a_2 t() {
        return priority;
    }

    @Override
    protected p<Bitmap> a(j response) {
        p<Bitmap> result = super.a(response);
        // Only when the parsed result carries a non-null b are its e and f raised to
        // Long.MAX_VALUE. Any other result passes through unchanged.
        if (forceCache && result != null && result.b != null) {
            result.b.e = Long.MAX_VALUE;
            result.b.f = Long.MAX_VALUE;
        }
        return result;
    }
}
