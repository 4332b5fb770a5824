package com.evnonex.beautyselfiecamera.beautylib;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups the landmarks of the first face in the 68-point layout: jaw 0 to 16 run from the left
 * ear down to the chin (8) and up to the right ear, the left eye is 36 to 41 and the right eye
 * 42 to 47. With no face the list is empty and the landmark getters throw.
 */
public class Face {
    private final List<Landmark> landmarks;
    private final int[] faceRects;

    public Face(List<Landmark> landmarks, int[] faceRects) {
        this.landmarks = landmarks;
        this.faceRects = faceRects;
    }

    public List<Landmark> getLeftEyeLandmarks() {
        return pick(36, 37, 38, 39, 40, 41);
    }

    public List<Landmark> getRightEyeLandmarks() {
        return pick(42, 43, 44, 45, 46, 47);
    }

    /**
     * Entry 1 is jaw 1, just below the left ear, and entry 0 is jaw 3, two points lower, so entry
     * 0 lies below entry 1.
     */
    public List<Landmark> getLeftSlimLandmarks() {
        return pick(3, 1);
    }

    /**
     * The mirror of the left pair: jaw 13, then jaw 15 below the right ear.
     */
    public List<Landmark> getRightSlimLandmarks() {
        return pick(13, 15);
    }

    /**
     * faceRects holds left, top, right and bottom.
     */
    public Rect getFaceRect() {
        return new Rect(faceRects[0], faceRects[1], faceRects[2], faceRects[3]);
    }

    private List<Landmark> pick(int... indices) {
        List<Landmark> list = new ArrayList<Landmark>();
        for (int i : indices) {
            list.add(landmarks.get(i));
        }
        return list;
    }
}
