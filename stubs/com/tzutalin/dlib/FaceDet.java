/*
 * Stand-in for dlib's face detector (com.tzutalin.dlib): no model is run. It places one face box
 * in the image and lays out 68 landmarks in the usual 68-point order inside that box.
 */
package com.tzutalin.dlib;

import android.graphics.Bitmap;
import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

/**
 * A null bitmap, or one under 32 px on either side, gives an empty list. Otherwise one face:
 * box l = W/4, t = H/5, r = 3W/4, b = 17H/20 (integer division). Landmark n is
 * (l + round(u * (r - l)), t + round(v * (b - t))) with (u, v):
 * jaw n = i = 0..16, a = PI i/16: (0.5 - 0.48 cos a, 0.35 + 0.62 sin a), so 0 is at the left
 * ear, y grows to the chin 8 (0.5, 0.97) and 16 is the right ear;
 * brows k = 0..4: 17+k = (0.12 + 0.08k, s), 22+k = (0.56 + 0.08k, s), s = 0.26 - 0.06 sin(PI k/4);
 * nose 27+k, k = 0..3: (0.5, 0.33 + 0.09k); nostrils 31+k, k = 0..4: (0.4 + 0.05k, 0.67 - 0.01|k-2|);
 * ellipses, point j at a = PI - 2PI j/count: (cx + rx cos a, cy - ry sin a):
 * eyes 36..41 (cx 0.30) and 42..47 (cx 0.70), cy 0.36, rx 0.09, ry 0.035 (36 outer, 39 inner,
 * 42 inner, 45 outer corner; 37, 38, 43, 44 upper lids); outer mouth 48..59: (0.5, 0.80, 0.16,
 * 0.06), 48 left, 51 top, 54 right, 57 bottom; inner mouth 60..67: (0.5, 0.80, 0.11, 0.02).
 */
public class FaceDet {
    public FaceDet(String modelPath) {
        if (modelPath == null) {
            throw new IllegalArgumentException("no model path");
        }
    }

    public List<VisionDetRet> detect(Bitmap bitmap) {
        List<VisionDetRet> faces = new ArrayList<VisionDetRet>();
        if (bitmap == null || bitmap.getWidth() < 32 || bitmap.getHeight() < 32) {
            return faces;
        }
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int l = w / 4, t = h / 5, r = 3 * w / 4, b = 17 * h / 20;
        double[] u = new double[68], v = new double[68];
        for (int i = 0; i <= 16; i++) {
            double a = Math.PI * i / 16;
            u[i] = 0.5 - 0.48 * Math.cos(a);
            v[i] = 0.35 + 0.62 * Math.sin(a);
        }
        for (int k = 0; k < 5; k++) {
            u[17 + k] = 0.12 + 0.08 * k;
            u[22 + k] = 0.56 + 0.08 * k;
            v[17 + k] = v[22 + k] = 0.26 - 0.06 * Math.sin(Math.PI * k / 4);
            u[31 + k] = 0.4 + 0.05 * k;
            v[31 + k] = 0.67 - 0.01 * Math.abs(k - 2);
        }
        for (int k = 0; k < 4; k++) {
            u[27 + k] = 0.5;
            v[27 + k] = 0.33 + 0.09 * k;
        }
        ellipse(u, v, 36, 6, 0.30, 0.36, 0.09, 0.035);
        ellipse(u, v, 42, 6, 0.70, 0.36, 0.09, 0.035);
        ellipse(u, v, 48, 12, 0.5, 0.80, 0.16, 0.06);
        ellipse(u, v, 60, 8, 0.5, 0.80, 0.11, 0.02);
        ArrayList<Point> landmarks = new ArrayList<Point>();
        for (int n = 0; n < 68; n++) {
            landmarks.add(new Point(l + (int) Math.round(u[n] * (r - l)), t + (int) Math.round(v[n] * (b - t))));
        }
        faces.add(new VisionDetRet(l, t, r, b, landmarks));
        return faces;
    }

    private static void ellipse(double[] u, double[] v, int first, int count, double cx, double cy, double rx, double ry) {
        for (int j = 0; j < count; j++) {
            double a = Math.PI - 2 * Math.PI * j / count;
            u[first + j] = cx + rx * Math.cos(a);
            v[first + j] = cy - ry * Math.sin(a);
        }
    }
}
