package com.evnonex.beautyselfiecamera.beautylib;

import android.graphics.Path;
import android.graphics.PointF;

import java.util.List;

/**
 * The colour palettes of the editors, and the face regions they work on, built from the 68-point
 * landmarks: jaw 0-16 (left ear, chin 8, right ear), brows 17-26, eyes 36-41 and 42-47, outer
 * mouth 48-59, inner mouth 60-67.
 */
public class BeautyHelper {
    public static int[] colorPaletteHairColor = {0xFF1B1210, 0xFF3B2417, 0xFF6A4328, 0xFF9A6B3F,
            0xFFD8B46A, 0xFFB5462C, 0xFF7A1F2B, 0xFF8C8C8C, 0xFF3A4F8C, 0xFF6B3A8C};
    public static int[] colorPaletteLips = {0xFFC2185B, 0xFFD32F2F, 0xFF8E1B3A, 0xFFE57373,
            0xFFF06292, 0xFFAD1457, 0xFFFF7043, 0xFF6D2C3B, 0xFFB0506A, 0xFF880E4F};
    public static int[] colorPaletteBlush = {0xFFF48FB1, 0xFFF06292, 0xFFFF8A80, 0xFFFFAB91,
            0xFFE57373, 0xFFCE93D8, 0xFFFF7F7F, 0xFFD98880};
    public static int[] colorPaletteFoundation = {0xFFF6DCC6, 0xFFF1D0B0, 0xFFE8BE98, 0xFFDDAA84,
            0xFFC99470, 0xFFB07A56, 0xFF8D5A3C, 0xFF6A4028};
    public static int[] colorPaletteEyes = {0xFF1E88E5, 0xFF0D47A1, 0xFF43A047, 0xFF1B5E20,
            0xFF00897B, 0xFF8D6E63, 0xFF5D4037, 0xFF9E9E9E, 0xFF7E57C2, 0xFFFFB300};

    /**
     * Outlines as landmark numbers. FACE runs down the jaw and back along the brows, so it holds
     * the cheeks, eyes, nose and mouth but not the forehead.
     */
    public static final int[] FACE = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16,
            26, 25, 24, 23, 22, 21, 20, 19, 18, 17};
    public static final int[] LEFT_EYE = {36, 37, 38, 39, 40, 41};
    public static final int[] RIGHT_EYE = {42, 43, 44, 45, 46, 47};
    public static final int[] MOUTH = {48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 58, 59};
    public static final int[] INNER_MOUTH = {60, 61, 62, 63, 64, 65, 66, 67};

    /**
     * The positions of the first face's 68 landmarks, or null when there is no face (a null list
     * or fewer than 68 entries).
     */
    public static PointF[] facePoints(List<Landmark> landmarks) {
        if (landmarks == null || landmarks.size() < 68) {
            return null;
        }
        PointF[] points = new PointF[68];
        for (int i = 0; i < 68; i++) {
            points[i] = landmarks.get(i).getPosition();
        }
        return points;
    }

    /**
     * One closed polygon per outline, filled even-odd, so an outline lying inside another cuts a
     * hole in it: (MOUTH, INNER_MOUTH) is the lips ring.
     */
    public static Path region(PointF[] points, int[]... outlines) {
        Path path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);
        for (int[] outline : outlines) {
            path.moveTo(points[outline[0]].x, points[outline[0]].y);
            for (int i : outline) {
                path.lineTo(points[i].x, points[i].y);
            }
            path.close();
        }
        return path;
    }
}
