package com.evnonex.beautyselfiecamera.beautyeditor;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.evnonex.beautyselfiecamera.beautylib.CVHelper;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

import static com.evnonex.beautyselfiecamera.beautylib.BeautyHelper.*;

/**
 * The strength (0-100) smooths the skin: an edge-keeping OpenCV blur, stronger as the strength
 * grows, drawn over the face less the eyes and the mouth.
 */
public class BlurActivity extends FaceToolActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CVHelper.init(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    int resultCode() {
        return 400;
    }

    @Override
    void edit(int strength) {
        Mat mat = new Mat();
        Utils.bitmapToMat(bitmap, mat);
        // bilateralFilter takes three channels, not RGBA.
        Imgproc.cvtColor(mat, mat, Imgproc.COLOR_RGBA2RGB);
        Mat smooth = new Mat();
        Imgproc.bilateralFilter(mat, smooth, 15, strength * 2, strength / 2 + 1);
        Bitmap blurred = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(smooth, blurred);
        mat.release();
        smooth.release();
        newResult(region(points, FACE, LEFT_EYE, RIGHT_EYE, MOUTH)).drawBitmap(blurred, 0, 0, null);
    }
}
