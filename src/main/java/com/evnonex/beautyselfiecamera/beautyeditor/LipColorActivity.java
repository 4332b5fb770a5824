package com.evnonex.beautyselfiecamera.beautyeditor;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.os.Bundle;

import static com.evnonex.beautyselfiecamera.beautylib.BeautyHelper.*;

/**
 * Lips, blush or foundation, as the "isBlushChecked" extra says (lips when it is missing). A
 * palette colour is laid over the lips (the mouth less its inner part), two round cheek patches
 * fading out from their centres, or the face less the eyes and the mouth.
 */
public class LipColorActivity extends FaceToolActivity {
    private FaceTuneEditor.Options mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mode = (FaceTuneEditor.Options) getIntent().getSerializableExtra("isBlushChecked");
        super.onCreate(savedInstanceState);
    }

    @Override
    int resultCode() {
        return 200;
    }

    @Override
    int[] palette() {
        return mode == FaceTuneEditor.Options.BLUSH ? colorPaletteBlush
                : mode == FaceTuneEditor.Options.FOUNDATION ? colorPaletteFoundation : colorPaletteLips;
    }

    @Override
    void edit(int color) {
        if (mode == FaceTuneEditor.Options.FOUNDATION) {
            newResult(region(points, FACE, LEFT_EYE, RIGHT_EYE, MOUTH)).drawPaint(tint(color));
        } else if (mode == FaceTuneEditor.Options.BLUSH) {
            Canvas canvas = newResult(region(points, FACE));
            // A patch's radius is an eighth of the face width; it is centred halfway from the outer eye
            // corner to the mouth corner on its side.
            float radius = (points[16].x - points[0].x) / 8;
            cheek(canvas, points[36], points[48], radius, color);
            cheek(canvas, points[45], points[54], radius, color);
        } else {
            newResult(region(points, MOUTH, INNER_MOUTH)).drawPaint(tint(color));
        }
    }

    private static void cheek(Canvas canvas, PointF eye, PointF mouth, float radius, int color) {
        float x = (eye.x + mouth.x) / 2, y = (eye.y + mouth.y) / 2;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new RadialGradient(x, y, radius, color & 0xFFFFFF | TINT_ALPHA << 24,
                color & 0xFFFFFF, Shader.TileMode.CLAMP));
        canvas.drawCircle(x, y, radius, paint);
    }
}
