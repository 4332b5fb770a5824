package com.evnonex.beautyselfiecamera.beautylib;

import android.graphics.PointF;

/**
 * One face landmark: its position in bitmap pixels and its number in the 68-point layout.
 */
public class Landmark {
    private final PointF position;
    private final int index;

    public Landmark(PointF position, int index) {
        this.position = position;
        this.index = index;
    }

    public PointF getPosition() {
        return position;
    }
}
