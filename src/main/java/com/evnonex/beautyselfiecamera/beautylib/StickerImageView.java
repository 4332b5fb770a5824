package com.evnonex.beautyselfiecamera.beautylib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * A sticker for a FrameLayout. The view is the bitmap plus extraPadding (half on each side) and
 * is translated so that the bitmap's top left lands on x, y of the parent. It starts selected,
 * showing a frame around the bitmap, and follows the finger when dragged.
 */
public class StickerImageView extends ImageView {
    private final Paint framePaint = new Paint();
    private boolean showFrame = true;
    private float downX, downY;

    public StickerImageView(Context context, int x, int y, Bitmap bitmap, int extraPadding) {
        super(context);
        int pad = extraPadding / 2;
        setPadding(pad, pad, pad, pad);
        setLayoutParams(new FrameLayout.LayoutParams(bitmap.getWidth() + 2 * pad, bitmap.getHeight() + 2 * pad));
        setTranslationX(x - pad);
        setTranslationY(y - pad);
        setScaleType(ScaleType.FIT_XY);
        setImageBitmap(bitmap);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showFrame) {
            canvas.drawRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                    getHeight() - getPaddingBottom(), framePaint);
        }
    }

    /**
     * Events stay relative to the view, which moves with the finger, so each move shifts the
     * view by the distance from where the finger went down.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downX = event.getX();
            downY = event.getY();
            showFrame = true;
            invalidate();
            break;
        case MotionEvent.ACTION_MOVE:
            setTranslationX(getTranslationX() + event.getX() - downX);
            setTranslationY(getTranslationY() + event.getY() - downY);
            break;
        default:
            break;
        }
        return true;
    }

    public void disableAll() {
        showFrame = false;
        invalidate();
    }

    public void removeSticker() {
        ((ViewGroup) getParent()).removeView(this);
    }

    public Bitmap getImageBitmap() {
        return ((BitmapDrawable) getDrawable()).getBitmap();
    }
}
