package com.evnonex.beautyselfiecamera.beautyeditor;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.evnonex.beautyselfiecamera.beautylib.BeautyHelper;

/**
 * The strength (0-100) whitens the teeth inside the inner mouth: at full strength red and green
 * gain 40 and blue 80, so they get brighter and less yellow.
 */
public class WhittenTeethActivity extends FaceToolActivity {

    @Override
    int resultCode() {
        return 500;
    }

    @Override
    void edit(int strength) {
        float s = strength / 100f;
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(new float[]{
                1, 0, 0, 0, 40 * s,
                0, 1, 0, 0, 40 * s,
                0, 0, 1, 0, 80 * s,
                0, 0, 0, 1, 0})));
        newResult(BeautyHelper.region(points, BeautyHelper.INNER_MOUTH)).drawBitmap(bitmap, 0, 0, paint);
    }
}
