package com.evnonex.beautyselfiecamera.beautylib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.util.ArrayList;

/**
 * The blemish screen's image. In DRAW mode a tap is reported in image pixels to the OnTapListener;
 * in IMAGE mode touches zoom and pan. removeBlemish shows the image with the spots drawn over it.
 */
public class ImageViewSpotSingleTap extends ImageViewTouchBase {
    public enum TouchMode {
        DRAW, IMAGE
    }

    public interface OnTapListener {
        void onTap(float[] data, float brushSize);
    }

    private TouchMode drawMode = TouchMode.DRAW;
    private OnTapListener onTapListener;
    private int brushSize;
    /** The image set by the caller, under the spots. */
    private Bitmap image;
    /** What the view shows outside before/after: the image, or the image with its spots. */
    private Bitmap result;
    private final GestureDetector tapDetector;

    public ImageViewSpotSingleTap(Context context, AttributeSet attrs) {
        super(context, attrs);
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // The inverse of the image matrix takes the view point back to image pixels.
                float[] point = {e.getX(), e.getY()};
                Matrix inverse = new Matrix();
                getImageMatrix().invert(inverse);
                inverse.mapPoints(point);
                onTapListener.onTap(point, brushSize);
                return true;
            }
        });
    }

    public void setOnTapListener(OnTapListener listener) {
        onTapListener = listener;
    }

    public void setBrushSize(int brushSize) {
        this.brushSize = brushSize;
    }

    public TouchMode getDrawMode() {
        return drawMode;
    }

    public void setDrawMode(TouchMode mode) {
        drawMode = mode;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        image = bm;
        result = bm;
        super.setImageBitmap(bm);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (drawMode == TouchMode.DRAW) {
            tapDetector.onTouchEvent(event);
            return true;
        }
        // Zoom and pan keep their drags and pinches from a scrolling parent.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.onTouchEvent(event);
    }

    /**
     * Draws spot i centred on point i, over a copy of the image, and shows it. The lists are the
     * whole history, so a shorter list (after undo) shows fewer spots. With isDone the spots become
     * part of the image.
     */
    public void removeBlemish(boolean isDone, ArrayList<Path> paths, ArrayList<Point> points,
            ArrayList<Bitmap> spots, ArrayList<Integer> sizes) {
        result = image.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        for (int i = 0; i < spots.size(); i++) {
            float half = sizes.get(i) / 2f;
            canvas.drawBitmap(spots.get(i), points.get(i).x - half, points.get(i).y - half, null);
        }
        if (isDone) {
            image = result;
        }
        super.setImageBitmap(result);
    }

    /**
     * Shows original while show is true, and the edited image again when it is false.
     */
    public void isBeforeAndAfter(boolean show, Bitmap original) {
        super.setImageBitmap(show ? original : result);
    }
}
