/*
 * Drives the blemish screen under Robolectric. Each test opens a generated photo in the face
 * editor, clicks the blemish tile to reach BlemishActivity, then taps, drags or clicks buttons. It
 * compares the bitmap shown in the photo view with earlier shots pixel by pixel. open fills the
 * editor, request and blemish fields that shown, tap, fingers and the done test read, so open (or
 * manual, which calls it) must run first in every test. Taps aim at image pixels by mapping them
 * through the view's image matrix, and changed reduces two bitmaps to the box of differing pixels,
 * whose emptiness, size, centre or contents the tests then check.
 */
package com.evnonex.beautyselfiecamera.beautyeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.evnonex.beautyselfiecamera.Flow;
import com.evnonex.beautyselfiecamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class BlemishActivityTest {
    private FaceTuneEditor editor;
    /**
     * The for-result request the editor made for the blemish screen; the done test replays the
     * result to the editor under its intent.
     */
    private IntentForResult request;
    private BlemishActivity blemish;

    /**
     * Returns the first shot of the blemish screen, taken before any edit, as the baseline later
     * shots are compared with.
     */
    private Bitmap open(File photo) {
        editor = FaceTuneEditorTest.open(photo);
        editor.findViewById(R.id.layoutBlemish).performClick();
        request = shadowOf(editor).peekNextStartedActivityForResult();
        blemish = Flow.next(editor, BlemishActivity.class);
        return shown();
    }

    /**
     * Opens a 320 by 240 photo and switches to manual mode, where taps add spots; returns the
     * untouched baseline.
     */
    private Bitmap manual() {
        Bitmap original = open(Flow.photo("face.jpg", 320, 240));
        blemish.findViewById(R.id.txtManual).performClick();
        return original;
    }

    private Bitmap shown() {
        return FaceTuneEditorTest.shown(blemish, R.id.faceDetection);
    }

    /** Taps the photo on screen where image pixel (x, y) is shown. */
    private void tap(float x, float y) {
        ImageView v = blemish.findViewById(R.id.faceDetection);
        float[] p = {x, y};
        // mapPoints turns image coordinates into view coordinates in place; under a matrix scaling
        // by 2 with no translation, image (64, 128) becomes view (128, 256).
        v.getImageMatrix().mapPoints(p);
        // A down and an up at the same point with no move between them make a single tap.
        Flow.touch(v, MotionEvent.ACTION_DOWN, p[0], p[1]);
        Flow.touch(v, MotionEvent.ACTION_UP, p[0], p[1]);
    }

    /** The box of pixels that differ between a and b, or an empty one. */
    private static Rect changed(Bitmap a, Bitmap b) {
        // Rect.union on an empty rect takes the given bounds, so the first differing pixel sets
        // the box and later ones only grow it; the loops run over a's size, so b must be at least
        // that large.
        Rect r = new Rect();
        for (int y = 0; y < a.getHeight(); y++) {
            for (int x = 0; x < a.getWidth(); x++) {
                if (a.getPixel(x, y) != b.getPixel(x, y)) {
                    // Each pixel counts as a 1 by 1 box: a lone changed pixel at (5, 7) gives the
                    // box (5, 7, 6, 8), width 1.
                    r.union(x, y, x + 1, y + 1);
                }
            }
        }
        return r;
    }

    /** Mean difference between neighbouring pixels' green in the blue corner: the noise. */
    private static int noise(Bitmap b) {
        int sum = 0;
        for (int y = 0; y < 30; y++) {
            for (int x = 0; x < 50; x++) {
                // Shifting an ARGB int right by 8 and masking with 255 extracts green; x + 1
                // reaches 50, so the bitmap needs at least 51 columns and 30 rows.
                sum += Math.abs((b.getPixel(x, y) >> 8 & 255) - (b.getPixel(x + 1, y) >> 8 & 255));
            }
        }
        // 50 columns by 30 rows give 1500 differences, so the integer division yields their mean
        // rounded down.
        return sum / 1500;
    }

    @Test
    public void autoDenoisesThePhoto() throws Exception {
        File photo = Flow.photo("noisy.png", 320, 240);
        Bitmap noisy = BitmapFactory.decodeFile(photo.getPath()).copy(Bitmap.Config.ARGB_8888, true);
        Random random = new Random(1);
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 320; x++) {
                // The shift by 8 adds 0 to 39 to the green byte; seed 1 keeps the noise identical
                // on every run.
                noisy.setPixel(x, y, noisy.getPixel(x, y) + (random.nextInt(40) << 8));
            }
        }
        // PNG is lossless whatever the quality value, so the added noise reaches the decoder
        // unchanged.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            noisy.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Bitmap before = open(photo);
        blemish.findViewById(R.id.txtAuto).performClick();
        Flow.idle();
        // The mean neighbour difference must fall from above 8 before auto to below 2 after it.
        assertTrue(noise(before) > 8);
        assertTrue(noise(shown()) < 2);
    }

    @Test
    public void manualTapsBlurSpotsOfTheFourSizes() {
        Bitmap before = manual();
        int[] sizes = {R.id.sizeLayou1, R.id.sizeLayou2, R.id.sizeLayou3, R.id.sizeLayou4};
        // One tap point per brush size; the four points are far enough apart that each spot's box
        // holds only its own spot.
        int[][] at = {{64, 128}, {256, 128}, {69, 100}, {251, 100}};
        for (int i = 0; i < 4; i++) {
            blemish.findViewById(sizes[i]).performClick();
            tap(at[i][0], at[i][1]);
            Bitmap after = shown();
            Rect spot = changed(before, after);
            // Expected width grows 5 px per size, 10, 15, 20 and 25, with 2 px of leeway either
            // way.
            assertTrue(spot + " size " + i, Math.abs(spot.width() - (10 + 5 * i)) <= 2);
            assertTrue(spot.contains(at[i][0], at[i][1]));
            int green = after.getPixel(at[i][0], at[i][1]) >> 8 & 255;
            // As the message states, the tapped point mixes blue and skin, so its blurred green
            // must lie strictly between 110 and 160.
            assertTrue("blue and skin blurred together", 110 < green && green < 160);
            // Rebasing on the latest shot makes the next box cover only the next spot.
            before = after;
        }
    }

    /** Fingers on the window, as a user's are; finger i at window point (at[2i], at[2i + 1]). */
    private void fingers(int action, float... at) {
        Flow.touch(blemish.getWindow().getDecorView(), action, at);
    }

    /** One finger up 60 px through the window, from (x, y). */
    private void drag(float x, float y) {
        fingers(MotionEvent.ACTION_DOWN, x, y);
        // Moves at 20, 40 and 60 px up, then the up at the final point.
        for (int d = 20; d <= 60; d += 20) {
            fingers(MotionEvent.ACTION_MOVE, x, y - d);
        }
        fingers(MotionEvent.ACTION_UP, x, y - 60);
    }

    /**
     * Only the x scale of the image matrix is read; zoom checks compare this one value.
     */
    private static float scale(ImageView photo) {
        float[] values = new float[9];
        photo.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** On a landscape and on a portrait photo, which scrolls: drag, pinch, then a tap in draw mode. */
    @Test
    public void zoomModeMovesAndZoomsThePhotoAndTapsStillHitTheImagePoint() {
        // A landscape 320 by 240 and a portrait 480 by 640 photo; only the portrait one should
        // scroll in draw mode.
        for (int[] size : new int[][] {{320, 240}, {480, 640}}) {
            Bitmap original = open(Flow.photo("face.jpg", size[0], size[1]));
            blemish.findViewById(R.id.txtManual).performClick();
            ImageView photo = blemish.findViewById(R.id.faceDetection);
            // The first click on zoomView enters zoom mode; a second click below returns to draw
            // mode.
            blemish.findViewById(R.id.zoomView).performClick();
            Rect seen = new Rect();
            photo.getGlobalVisibleRect(seen);
            // Every gesture starts at the centre of the photo's visible part in global
            // coordinates, as the window-level fingers helper expects.
            float x = seen.centerX(), y = seen.centerY();
            float[] p = {64, 128};
            // Records where image point (64, 128) sits in the view before the drag.
            photo.getImageMatrix().mapPoints(p);
            drag(x, y);
            assertTrue(changed(original, shown()).isEmpty());
            float[] q = {64, 128};
            photo.getImageMatrix().mapPoints(q);
            // The mapped point must move 0 px sideways and 60 px up within half a pixel, so zoom
            // mode pans the image matrix instead of editing pixels.
            assertEquals(p[0], q[0], 0.5);
            assertEquals(p[1] - 60, q[1], 0.5);

            float before = scale(photo);
            fingers(MotionEvent.ACTION_DOWN, x - 20, y - 100);
            // The second finger goes down as pointer index 1, packed into the action by the index
            // shift.
            fingers(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
                    x - 20, y - 100, x + 20, y + 100);
            // Fingers start about 204 px apart (40 across, 200 down) and end about 322 apart (40
            // across, 320 down), a spread near 1.58; the scale must grow by more than 1.2 times.
            for (int d = 10; d <= 60; d += 10) {
                fingers(MotionEvent.ACTION_MOVE, x - 20, y - 100 - d, x + 20, y + 100 + d);
            }
            fingers(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
                    x - 20, y - 160, x + 20, y + 160);
            fingers(MotionEvent.ACTION_UP, x - 20, y - 160);
            assertTrue(size[1] + ": " + before + " -> " + scale(photo), scale(photo) > before * 1.2f);

            // Draw mode: the drag scrolls a tall photo and adds no spot; a tap lands on its image point.
            blemish.findViewById(R.id.zoomView).performClick();
            drag(x, y);
            assertTrue(changed(original, shown()).isEmpty());
            // The photo's third ancestor is the scrolling container; its scrollY is positive
            // exactly when the photo is taller than wide.
            assertEquals(size[1] > size[0], ((View) photo.getParent().getParent().getParent()).getScrollY() > 0);
            // Converts the touch point from window to view coordinates, then through the inverted
            // image matrix to the image pixel the tap should hit.
            int[] origin = new int[2];
            photo.getLocationInWindow(origin);
            float[] point = {x - origin[0], y - origin[1]};
            Matrix inverse = new Matrix();
            photo.getImageMatrix().invert(inverse);
            inverse.mapPoints(point);
            fingers(MotionEvent.ACTION_DOWN, x, y);
            fingers(MotionEvent.ACTION_UP, x, y);
            // The draw-mode drag added nothing, so the box holds only this tap's spot, and its
            // centre must be within 1 px of that image pixel.
            assertEquals(point[0], changed(original, shown()).exactCenterX(), 1);
            assertEquals(point[1], changed(original, shown()).exactCenterY(), 1);
        }
    }

    @Test
    public void undoRemovesTheLastSpot() {
        Bitmap original = manual();
        blemish.findViewById(R.id.undoLayout).performClick();
        assertTrue(changed(original, shown()).isEmpty());
        tap(64, 128);
        Bitmap one = shown();
        tap(256, 128);
        blemish.findViewById(R.id.undoLayout).performClick();
        assertTrue(changed(one, shown()).isEmpty());
        blemish.findViewById(R.id.undoLayout).performClick();
        assertTrue(changed(original, shown()).isEmpty());
    }

    @Test
    public void beforeAndAfterWhileHeld() {
        Bitmap original = manual();
        tap(64, 128);
        Bitmap edited = shown();
        View button = blemish.findViewById(R.id.beforeAfterLayout);
        Flow.touch(button, MotionEvent.ACTION_DOWN, 5, 5);
        assertTrue(changed(original, shown()).isEmpty());
        Flow.touch(button, MotionEvent.ACTION_UP, 5, 5);
        assertTrue(changed(edited, shown()).isEmpty());
        assertFalse(changed(original, shown()).isEmpty());
    }

    /** Done on a landscape and a portrait photo; the editor then hands the result to a face tool. */
    @Test
    public void doneReturnsTheWholeEditedCopyAtItsSize() {
        for (int[] size : new int[][] {{320, 240}, {480, 640}}) {
            Bitmap original = open(Flow.photo("face.jpg", size[0], size[1]));
            blemish.findViewById(R.id.txtManual).performClick();
            // The spot sits 30 px above the bottom edge, inside both photo sizes.
            int x = 64, y = original.getHeight() - 30;
            tap(x, y);
            Bitmap edited = shown();
            blemish.findViewById(R.id.blemishDone).performClick();
            assertTrue(blemish.isFinishing());
            // 300 is the result code the editor is handed back below.
            assertEquals(300, shadowOf(blemish).getResultCode());
            Intent data = shadowOf(blemish).getResultIntent();
            assertEquals("file", data.getData().getScheme());
            Bitmap saved = BitmapFactory.decodeFile(data.getData().getPath());
            assertEquals(original.getWidth(), saved.getWidth());
            assertEquals(original.getHeight(), saved.getHeight());
            // The saved file must match the shown edit exactly, keep the original size, and differ
            // only in one spot under 40 px that covers the tap.
            assertTrue(changed(edited, saved).isEmpty());
            Rect spot = changed(original, saved);
            assertTrue(spot.contains(x, y) && spot.width() < 40 && spot.height() < 40);

            Bitmap before = FaceTuneEditorTest.shown(editor, R.id.editor_image_view);
            // Feeds the result to the editor under the original request intent; the editor must
            // then show a different bitmap object.
            shadowOf(editor).receiveResult(request.intent, 300, data);
            assertNotSame(before, FaceTuneEditorTest.shown(editor, R.id.editor_image_view));
            editor.findViewById(R.id.layoutLips).performClick();
            Activity lips = Flow.next(editor, LipColorActivity.class);
            // The lips tool must open on the saved path and change the pixel midway between
            // landmarks 57 and 66, the lip point FaceToolsTest also uses.
            assertEquals(data.getData().getPath(), lips.getIntent().getStringExtra("imagePath"));
            FaceToolsTest.choose(lips, 0);
            lips.findViewById(R.id.toolDone).performClick();
            Bitmap tinted = BitmapFactory.decodeFile(shadowOf(lips).getResultIntent().getData().getPath());
            PointF lip = FaceToolsTest.mid(FaceTuneEditor.faceLandmarks.get(57).getPosition(),
                    FaceTuneEditor.faceLandmarks.get(66).getPosition());
            assertNotEquals(saved.getPixel((int) lip.x, (int) lip.y), tinted.getPixel((int) lip.x, (int) lip.y));
        }
    }

    @Test
    public void tapsAtTheEdgesClipTheWindowAndTapsOutsideAddNoSpot() {
        // (0, 0), (319, 239) and even (320, 240) add spots clipped to the image; (-5, 128) and
        // (160, 245) add none. So after the spot at (256, 128), four undos leave only the first
        // spot and a fifth clears it.
        Bitmap original = manual();
        tap(64, 128);
        tap(0, 0);
        tap(319, 239);
        tap(320, 240);
        Bitmap edges = shown();
        tap(-5, 128);
        tap(160, 245);
        tap(256, 128);
        assertTrue(changed(edges, shown()).contains(256, 128));
        for (int i = 0; i < 4; i++) {
            blemish.findViewById(R.id.undoLayout).performClick();
        }
        assertTrue(changed(original, shown()).contains(64, 128));
        blemish.findViewById(R.id.undoLayout).performClick();
        assertTrue(changed(original, shown()).isEmpty());
    }
}
