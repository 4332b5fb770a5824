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
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.SystemClock;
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
    private IntentForResult request;
    private BlemishActivity blemish;

    private Bitmap open(File photo) {
        editor = FaceTuneEditorTest.open(photo);
        editor.findViewById(R.id.layoutBlemish).performClick();
        request = shadowOf(editor).peekNextStartedActivityForResult();
        blemish = Flow.next(editor, BlemishActivity.class);
        return shown();
    }

    private Bitmap manual() {
        Bitmap original = open(Flow.photo("face.jpg", 320, 240));
        blemish.findViewById(R.id.txtManual).performClick();
        return original;
    }

    private Bitmap shown() {
        return FaceTuneEditorTest.shown(blemish, R.id.faceDetection);
    }

    private void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** Taps the photo on screen where image pixel (x, y) is shown. */
    private void tap(float x, float y) {
        ImageView v = blemish.findViewById(R.id.faceDetection);
        float[] p = {x, y};
        v.getImageMatrix().mapPoints(p);
        touch(v, MotionEvent.ACTION_DOWN, p[0], p[1]);
        touch(v, MotionEvent.ACTION_UP, p[0], p[1]);
    }

    /** The box of pixels that differ between a and b, or an empty one. */
    private static Rect changed(Bitmap a, Bitmap b) {
        Rect r = new Rect();
        for (int y = 0; y < a.getHeight(); y++) {
            for (int x = 0; x < a.getWidth(); x++) {
                if (a.getPixel(x, y) != b.getPixel(x, y)) {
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
                sum += Math.abs((b.getPixel(x, y) >> 8 & 255) - (b.getPixel(x + 1, y) >> 8 & 255));
            }
        }
        return sum / 1500;
    }

    @Test
    public void autoDenoisesThePhoto() throws Exception {
        File photo = Flow.photo("noisy.png", 320, 240);
        Bitmap noisy = BitmapFactory.decodeFile(photo.getPath()).copy(Bitmap.Config.ARGB_8888, true);
        Random random = new Random(1);
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 320; x++) {
                noisy.setPixel(x, y, noisy.getPixel(x, y) + (random.nextInt(40) << 8));
            }
        }
        try (FileOutputStream out = new FileOutputStream(photo)) {
            noisy.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Bitmap before = open(photo);
        blemish.findViewById(R.id.txtAuto).performClick();
        Flow.idle();
        assertTrue(noise(before) > 8);
        assertTrue(noise(shown()) < 2);
    }

    @Test
    public void manualTapsBlurSpotsOfTheFourSizes() {
        Bitmap before = manual();
        int[] sizes = {R.id.sizeLayou1, R.id.sizeLayou2, R.id.sizeLayou3, R.id.sizeLayou4};
        int[][] at = {{64, 128}, {256, 128}, {69, 100}, {251, 100}};
        for (int i = 0; i < 4; i++) {
            blemish.findViewById(sizes[i]).performClick();
            tap(at[i][0], at[i][1]);
            Bitmap after = shown();
            Rect spot = changed(before, after);
            assertTrue(spot + " size " + i, Math.abs(spot.width() - (10 + 5 * i)) <= 2);
            assertTrue(spot.contains(at[i][0], at[i][1]));
            int green = after.getPixel(at[i][0], at[i][1]) >> 8 & 255;
            assertTrue("blue and skin blurred together", 110 < green && green < 160);
            before = after;
        }
    }

    @Test
    public void zoomModeMovesThePhotoAndTapsStillHitTheImagePoint() {
        Bitmap original = manual();
        View photo = blemish.findViewById(R.id.faceDetection);
        blemish.findViewById(R.id.zoomView).performClick();
        touch(photo, MotionEvent.ACTION_DOWN, 100, 100);
        touch(photo, MotionEvent.ACTION_MOVE, 130, 100);
        touch(photo, MotionEvent.ACTION_UP, 130, 100);
        assertTrue(changed(original, shown()).isEmpty());
        float[] p = {64, 128};
        ((ImageView) photo).getImageMatrix().mapPoints(p);
        assertEquals(94, p[0], 0.5);
        blemish.findViewById(R.id.zoomView).performClick();
        tap(64, 128);
        assertEquals(64, changed(original, shown()).centerX(), 1);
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
        touch(button, MotionEvent.ACTION_DOWN, 5, 5);
        assertTrue(changed(original, shown()).isEmpty());
        touch(button, MotionEvent.ACTION_UP, 5, 5);
        assertTrue(changed(edited, shown()).isEmpty());
        assertFalse(changed(original, shown()).isEmpty());
    }

    /** Done on a landscape and a portrait photo; the editor then hands the result to a face tool. */
    @Test
    public void doneReturnsTheWholeEditedCopyAtItsSize() {
        for (int[] size : new int[][] {{320, 240}, {480, 640}}) {
            Bitmap original = open(Flow.photo("face.jpg", size[0], size[1]));
            blemish.findViewById(R.id.txtManual).performClick();
            int x = 64, y = original.getHeight() - 30;
            tap(x, y);
            Bitmap edited = shown();
            blemish.findViewById(R.id.blemishDone).performClick();
            assertTrue(blemish.isFinishing());
            assertEquals(300, shadowOf(blemish).getResultCode());
            Intent data = shadowOf(blemish).getResultIntent();
            assertEquals("file", data.getData().getScheme());
            Bitmap saved = BitmapFactory.decodeFile(data.getData().getPath());
            assertEquals(original.getWidth(), saved.getWidth());
            assertEquals(original.getHeight(), saved.getHeight());
            assertTrue(changed(edited, saved).isEmpty());
            Rect spot = changed(original, saved);
            assertTrue(spot.contains(x, y) && spot.width() < 40 && spot.height() < 40);

            Bitmap before = FaceTuneEditorTest.shown(editor, R.id.editor_image_view);
            shadowOf(editor).receiveResult(request.intent, 300, data);
            assertNotSame(before, FaceTuneEditorTest.shown(editor, R.id.editor_image_view));
            editor.findViewById(R.id.layoutLips).performClick();
            Activity lips = Flow.next(editor, LipColorActivity.class);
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
