/*
 * Maps an effect index to a GPUImageFilter and passes it synchronously to the caller's listener.
 * All sixteen camera effects are Tint subclasses that differ only in five constants. Tint's
 * filterPixel applies saturation, contrast and a per-channel gain to each pixel and clamps the
 * result. Index 24 instead decodes the bitmap resource named by the calling ShapesActivity and
 * keeps it in the static overlayBmp. Any other index throws before the listener runs.
 */
package com.evnonex.beautyselfiecamera.selficam;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evnonex.beautyselfiecamera.beautyeditor.ShapesActivity;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Builds the filter for an effect index and hands it to the listener at once. Indices 0-15 are the
 * camera filters in SelfiCamera.filter_names order, each of its own class; 24 is the vintage
 * overlay of the calling ShapesActivity's overlayid.
 */
public class GPUImageFilterTools {

    /**
     * The overlay decoded for index 24. ShapesActivity recycles it before choosing another one.
     */
    public static Bitmap overlayBmp;

    /**
     * The listener is called once, on the calling thread, after the switch has built the filter.
     * For index 24 the context must be a ShapesActivity, because it is cast to read overlayid.
     */
    public static void Applyeffects(int index, Context context,
                                    OnGpuImageFilterChosenListener listener) {
        GPUImageFilter filter;
        switch (index) {
            case 0: filter = new F1977(); break;
            case 1: filter = new Amaro(); break;
            case 2: filter = new Brannan(); break;
            case 3: filter = new Earlybird(); break;
            case 4: filter = new Hefe(); break;
            case 5: filter = new Hudson(); break;
            case 6: filter = new Inkwell(); break;
            case 7: filter = new Lomo(); break;
            case 8: filter = new LordKelvin(); break;
            case 9: filter = new Nashville(); break;
            case 10: filter = new Rise(); break;
            case 11: filter = new Sierra(); break;
            case 12: filter = new Sutro(); break;
            case 13: filter = new Toaster(); break;
            case 14: filter = new Valencia(); break;
            case 15: filter = new Xproll(); break;
            case 24:
                // The filter receives the same Bitmap object that the static field now holds,
                // replacing any earlier reference.
                overlayBmp = BitmapFactory.decodeResource(context.getResources(),
                        ((ShapesActivity) context).overlayid);
                filter = new GPUImageFilter(overlayBmp);
                break;
            default:
                // Indices 16 to 23 and every other unlisted value end here, so the listener is not
                // called for them.
                throw new IllegalArgumentException("No filter " + index);
        }
        listener.onGpuImageFilterChosenListener(filter);
    }

    public interface OnGpuImageFilterChosenListener {
        void onGpuImageFilterChosenListener(GPUImageFilter filter);
    }

    /**
     * Filters have no adjustable strength here, so this only takes the filter.
     */
    public static class FilterAdjuster {
        /**
         * The filter argument is ignored and the object keeps no state.
         */
        public FilterAdjuster(GPUImageFilter filter) {
        }
    }

    /**
     * Per pixel: saturation around the grey value, contrast around 128, then a gain per channel.
     */
    private static class Tint extends GPUImageFilter {
        /**
         * A saturation or contrast of 1 leaves that step unchanged. A saturation of 0 collapses
         * the pixel to its grey value, and each gain scales one output channel.
         */
        private final float saturation, contrast, red, green, blue;

        Tint(float saturation, float contrast, float red, float green, float blue) {
            this.saturation = saturation;
            this.contrast = contrast;
            this.red = red;
            this.green = green;
            this.blue = blue;
        }

        @Override
        protected int filterPixel(int argb) {
            int r = (argb >> 16) & 0xff, g = (argb >> 8) & 0xff, b = argb & 0xff;
            // Rec. 601 luma weights, so grey is a float from 0 to 255.
            float grey = 0.299f * r + 0.587f * g + 0.114f * b;
            return (argb & 0xff000000) | channel(r, grey, red) << 16
                    | channel(g, grey, green) << 8 | channel(b, grey, blue);
        }

        private int channel(int value, float grey, float gain) {
            // Example with Inkwell (saturation 0, contrast 1.2, all gains 1.1) on r=200, g=100,
            // b=50: grey is 124.2, and saturation 0 keeps 124.2. Minus 128 gives -3.8, times 1.2
            // gives -4.56, plus 128 gives 123.44, and times 1.1 gives 135.78. That rounds to 136
            // for all three channels.
            float v = ((grey + (value - grey) * saturation - 128) * contrast + 128) * gain;
            // Clamping keeps each channel within one byte, so the shifts in filterPixel cannot
            // spill into the neighbouring channel or into alpha. With Lomo, pure red gives about
            // 409 for red, clamped to 255, and about -92 for green, clamped to 0.
            return Math.max(0, Math.min(255, Math.round(v)));
        }
    }

    static class F1977 extends Tint { F1977() { super(1.1f, 1.0f, 1.15f, 0.95f, 1.05f); } }
    static class Amaro extends Tint { Amaro() { super(1.2f, 1.1f, 1.0f, 1.05f, 1.15f); } }
    static class Brannan extends Tint { Brannan() { super(0.8f, 1.2f, 1.1f, 1.05f, 0.85f); } }
    static class Earlybird extends Tint { Earlybird() { super(0.7f, 0.9f, 1.15f, 1.0f, 0.8f); } }
    static class Hefe extends Tint { Hefe() { super(1.3f, 1.2f, 1.1f, 1.0f, 0.9f); } }
    static class Hudson extends Tint { Hudson() { super(1.0f, 1.1f, 0.9f, 1.0f, 1.2f); } }
    static class Inkwell extends Tint { Inkwell() { super(0f, 1.2f, 1.1f, 1.1f, 1.1f); } }
    static class Lomo extends Tint { Lomo() { super(1.5f, 1.3f, 1.0f, 1.05f, 0.95f); } }
    static class LordKelvin extends Tint { LordKelvin() { super(1.1f, 1.0f, 1.25f, 1.0f, 0.75f); } }
    static class Nashville extends Tint { Nashville() { super(0.9f, 0.9f, 1.2f, 1.05f, 1.1f); } }
    static class Rise extends Tint { Rise() { super(0.9f, 0.8f, 1.15f, 1.1f, 1.0f); } }
    static class Sierra extends Tint { Sierra() { super(0.6f, 0.7f, 1.05f, 1.0f, 0.95f); } }
    static class Sutro extends Tint { Sutro() { super(0.5f, 1.2f, 0.95f, 0.85f, 1.0f); } }
    static class Toaster extends Tint { Toaster() { super(1.1f, 1.1f, 1.3f, 0.95f, 0.8f); } }
    static class Valencia extends Tint { Valencia() { super(0.9f, 0.95f, 1.1f, 1.0f, 0.9f); } }
    static class Xproll extends Tint { Xproll() { super(1.3f, 1.5f, 1.0f, 1.1f, 0.8f); } }
}
