/*
 * Small working replacement for OpenCV's Android Utils: copies pixels between an ARGB_8888
 * Bitmap and an 8-bit Mat (RGBA with 4 channels; RGB with 3; grey with 1).
 */
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class Utils {
    private Utils() {
    }

    /** Makes mat an 8UC4 RGBA copy of the bitmap. */
    public static void bitmapToMat(Bitmap bitmap, Mat mat) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        byte[] data = new byte[w * h * 4];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            data[4 * i] = (byte) (p >> 16);
            data[4 * i + 1] = (byte) (p >> 8);
            data[4 * i + 2] = (byte) p;
            data[4 * i + 3] = (byte) (p >>> 24);
        }
        mat.create(h, w, CvType.CV_8UC4);
        mat.put(0, 0, data);
    }

    /** Writes an 8-bit mat of the bitmap's size into the bitmap. */
    public static void matToBitmap(Mat mat, Bitmap bitmap) {
        int w = mat.cols(), h = mat.rows(), cn = mat.channels();
        byte[] data = new byte[w * h * cn];
        mat.get(0, 0, data);
        int[] pixels = new int[w * h];
        for (int i = 0; i < pixels.length; i++) {
            int r = data[cn * i] & 0xff;
            int g = cn < 3 ? r : data[cn * i + 1] & 0xff;
            int b = cn < 3 ? r : data[cn * i + 2] & 0xff;
            int a = cn == 4 ? data[cn * i + 3] & 0xff : 0xff;
            pixels[i] = a << 24 | r << 16 | g << 8 | b;
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }
}
