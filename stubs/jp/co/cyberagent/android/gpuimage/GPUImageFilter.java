// Plain stand-in for the GPUImage renderer (no GL rendering): its filter base class. A filter is a
// colour change on ARGB pixels, with an optional overlay bitmap blended on top, applied on the CPU.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class GPUImageFilter {

    private final Bitmap overlay;

    public GPUImageFilter() {
        this(null);
    }

    /** The overlay is stretched over the whole image at half opacity. */
    public GPUImageFilter(Bitmap overlay) {
        this.overlay = overlay;
    }

    /** The colour change of one ARGB pixel; none by default. */
    protected int filterPixel(int argb) {
        return argb;
    }

    /** Returns a new ARGB_8888 bitmap: src with the colour change and the overlay applied. */
    public Bitmap apply(Bitmap src) {
        int width = src.getWidth(), height = src.getHeight();
        int[] pixels = new int[width * height];
        src.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = filterPixel(pixels[i]);
        }
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, width, 0, 0, width, height);
        if (overlay != null) {
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            paint.setAlpha(128);
            new Canvas(out).drawBitmap(overlay, null, new Rect(0, 0, width, height), paint);
        }
        return out;
    }
}
