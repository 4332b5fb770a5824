package com.evnonex.beautyselfiecamera.beautyeditor;

import android.graphics.Canvas;
import android.graphics.Paint;

import static com.evnonex.beautyselfiecamera.beautylib.BeautyHelper.*;

/**
 * A palette colour tints the iris: a disc at each eye's centre, as wide as the eye is high,
 * inside the eye outline.
 */
public class EyeColorActivity extends FaceToolActivity {

    @Override
    int resultCode() {
        return 100;
    }

    @Override
    int[] palette() {
        return colorPaletteEyes;
    }

    @Override
    void edit(int color) {
        Canvas canvas = newResult(region(points, LEFT_EYE, RIGHT_EYE));
        Paint paint = tint(color);
        iris(canvas, 36, paint);
        iris(canvas, 42, paint);
    }

    /**
     * The eye's points are first..first+5: corners first and first+3, upper lid +1 and +2, lower
     * lid +4 and +5.
     */
    private void iris(Canvas canvas, int first, Paint paint) {
        float x = 0, y = 0;
        for (int i = first; i < first + 6; i++) {
            x += points[i].x / 6;
            y += points[i].y / 6;
        }
        float height = (points[first + 4].y + points[first + 5].y - points[first + 1].y - points[first + 2].y) / 2;
        canvas.drawCircle(x, y, height / 2, paint);
    }
}
