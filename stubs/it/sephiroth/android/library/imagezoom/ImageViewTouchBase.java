/*
 * Small working replacement for the ImageViewTouch library's base view: shows its image fitted
 * to the view through an image matrix, with pinch zoom and one-finger pan on top of the fit.
 * Written from this project's callers; only the members they use.
 */
package it.sephiroth.android.library.imagezoom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class ImageViewTouchBase extends ImageView {
    /**
     * Display types. FIT_TO_SCREEN, the only one used, scales the image up or down to fit the
     * view and centres it.
     */
    public enum DisplayType {
        FIT_TO_SCREEN
    }

    /** The user's zoom and pan, applied after the fit. */
    private final Matrix suppMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private float lastX, lastY;

    public ImageViewTouchBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                updateMatrix();
                return true;
            }
        });
    }

    public void setDisplayType(DisplayType type) {
        updateMatrix();
    }

    /**
     * Drops the zoom and pan, back to the plain fit.
     */
    public void resetMatrix() {
        suppMatrix.reset();
        updateMatrix();
    }

    /**
     * A new image keeps the current zoom and pan.
     */
    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1) {
            suppMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
            updateMatrix();
        }
        // When the first of two fingers lifts, the other one becomes pointer 0 of the next move.
        int pointer = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
        lastX = event.getX(pointer);
        lastY = event.getY(pointer);
        return true;
    }

    /**
     * Sets the image matrix to the fit followed by the zoom and pan. Before the first layout (this
     * includes ImageView's own constructor) there is nothing to fit to yet.
     */
    private void updateMatrix() {
        Drawable drawable = getDrawable();
        if (drawable == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        int dw = drawable.getIntrinsicWidth();
        int dh = drawable.getIntrinsicHeight();
        float scale = Math.min((float) getWidth() / dw, (float) getHeight() / dh);
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - dw * scale) / 2, (getHeight() - dh * scale) / 2);
        matrix.postConcat(suppMatrix);
        setImageMatrix(matrix);
    }
}
