package com.evnonex.beautyselfiecamera.beautylib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws a bitmap, first fitted and centred in the view, that one finger moves and two fingers
 * scale and turn about their midpoint.
 */
public class SandboxView extends View {
    private final Bitmap bitmap;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Matrix matrix = new Matrix();
    /** The matrix when the current gesture (one or two fingers) began. */
    private final Matrix startMatrix = new Matrix();
    private float startX, startY, startDistance, startAngle;
    private boolean restart;

    public SandboxView(Context context, Bitmap bitmap) {
        super(context);
        this.bitmap = bitmap;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate((w - bitmap.getWidth() * scale) / 2, (h - bitmap.getHeight() * scale) / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, matrix, paint);
    }

    /**
     * Each move rebuilds the matrix from the one saved when the gesture began, so rounding does
     * not add up. A change in the number of fingers starts a new gesture: at once when a finger
     * goes down, and at the next move when one lifts, since the pointers are renumbered then.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_POINTER_DOWN:
            start(event);
            break;
        case MotionEvent.ACTION_POINTER_UP:
            restart = true;
            break;
        case MotionEvent.ACTION_MOVE:
            if (restart) {
                start(event);
                break;
            }
            matrix.set(startMatrix);
            if (event.getPointerCount() == 1) {
                matrix.postTranslate(event.getX() - startX, event.getY() - startY);
            } else {
                float midX = (event.getX(0) + event.getX(1)) / 2;
                float midY = (event.getY(0) + event.getY(1)) / 2;
                float scale = distance(event) / startDistance;
                matrix.postScale(scale, scale, midX, midY);
                matrix.postRotate(angle(event) - startAngle, midX, midY);
            }
            invalidate();
            break;
        default:
            break;
        }
        return true;
    }

    private void start(MotionEvent event) {
        restart = false;
        startMatrix.set(matrix);
        startX = event.getX();
        startY = event.getY();
        if (event.getPointerCount() > 1) {
            startDistance = distance(event);
            startAngle = angle(event);
        }
    }

    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
    }

    private static float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
