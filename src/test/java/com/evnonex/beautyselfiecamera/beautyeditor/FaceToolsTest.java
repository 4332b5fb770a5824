/*
 * Runs face tools (lips, blush, foundation, eyes, blur, teeth) from the home screen through the
 * editor and checks where and how much each saved result changes the photo. open stores the
 * editor, copies up to 68 landmark positions from FaceTuneEditor.faceLandmarks into p, and decodes
 * the tool's input into before. done decodes the tool's output into after and hands it back to the
 * editor, so most checks need open, then done. Regions are polygons over landmark indices, and
 * onlyIn asserts every changed pixel lies within 2 px of one.
 */
package com.evnonex.beautyselfiecamera.beautyeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.evnonex.beautyselfiecamera.Flow;
import com.evnonex.beautyselfiecamera.R;
import com.evnonex.beautyselfiecamera.beautylib.BeautyHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class FaceToolsTest {
    /**
     * A predicate over image coordinates; lambdas combine polygons with distance tests.
     */
    interface Area {
        boolean in(float x, float y);
    }

    /**
     * Jaw points 0 to 16, then the brows back from 26 to 17, so one ring closes the face outline
     * over the brows.
     */
    static final int[] JAW_BROWS = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 26, 25, 24, 23, 22, 21, 20, 19, 18, 17};
    static final int[] EYE_L = {36, 37, 38, 39, 40, 41}, EYE_R = {42, 43, 44, 45, 46, 47};
    /**
     * Outer and inner lip rings; used together they leave the lip band, used alone INNER covers
     * the mouth opening.
     */
    static final int[] MOUTH = {48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 58, 59}, INNER = {60, 61, 62, 63, 64, 65, 66, 67};

    FaceTuneEditor editor;
    Bitmap before, after;
    /**
     * Filled by open; poly needs every index it uses filled.
     */
    PointF[] p = new PointF[68];

    /** Home, editor tile, photo, option; the tool is open on the editor's scaled copy. */
    Activity open(int option, Class<? extends Activity> cls, File photo) {
        Flow.grantAll();
        Activity home = Flow.home();
        Flow.pick(home, R.id.editorImageView, photo);
        editor = Flow.next(home, FaceTuneEditor.class);
        // Stops at 68 or at the landmark count, whichever is smaller.
        for (int i = 0; i < FaceTuneEditor.faceLandmarks.size() && i < 68; i++) {
            p[i] = FaceTuneEditor.faceLandmarks.get(i).getPosition();
        }
        editor.findViewById(option).performClick();
        Activity tool = Flow.next(editor, cls);
        // The tool's imagePath extra names the editor's scaled copy, so before is exactly the
        // tool's input.
        before = BitmapFactory.decodeFile(tool.getIntent().getStringExtra("imagePath"));
        return tool;
    }

    /** Taps palette item {@code value}, or sets the strength bar to it. */
    static void choose(Activity tool, int value) {
        RecyclerView palette = tool.findViewById(R.id.toolPalette);
        // A hidden palette means the tool has a strength bar, and value becomes its progress.
        if (palette.getVisibility() != View.VISIBLE) {
            ((SeekBar) tool.findViewById(R.id.toolSeekBar)).setProgress(value);
            return;
        }
        // getChildAt counts only laid-out children, so value must be the index of a visible item.
        View item = palette.getChildAt(value);
        float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the item centre, in the palette's own coordinates, form
        // one tap.
        palette.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        palette.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Done: checks the result code, decodes the returned file, hands it back to the editor. */
    void done(Activity tool, int code) {
        tool.findViewById(R.id.toolDone).performClick();
        assertTrue(tool.isFinishing());
        assertEquals(code, shadowOf(tool).getResultCode());
        Intent data = shadowOf(tool).getResultIntent();
        after = BitmapFactory.decodeFile(data.getData().getPath());
        ImageView view = editor.findViewById(R.id.editor_image_view);
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // Returns under the tool's own intent; the editor must then show a new bitmap object.
        shadowOf(editor).receiveResult(tool.getIntent(), code, data);
        assertNotSame(shown, ((BitmapDrawable) view.getDrawable()).getBitmap());
    }

    /**
     * One full pass: open, choose value, then done with the expected result code.
     */
    void run(int option, Class<? extends Activity> cls, File photo, int value, int code) {
        Activity tool = open(option, cls, photo);
        choose(tool, value);
        done(tool, code);
    }

    boolean changed(float x, float y) {
        // Compares at truncated coordinates: (12.7, 40.2) reads pixel (12, 40).
        return before.getPixel((int) x, (int) y) != after.getPixel((int) x, (int) y);
    }

    /** Even-odd over all outlines, so an outline inside another is a hole. */
    Area poly(int[]... outlines) {
        return (x, y) -> {
            boolean in = false;
            for (int[] o : outlines) {
                for (int i = 0, j = o.length - 1; i < o.length; j = i++) {
                    PointF a = p[o[i]], b = p[o[j]];
                    // Ray casting: an edge flips the state when it straddles y and crosses the
                    // horizontal ray right of x; the straddle test keeps b.y - a.y from being
                    // zero. A point in the lip band crosses MOUTH once (in), a point in the mouth
                    // opening crosses MOUTH and INNER (out).
                    if ((a.y > y) != (b.y > y) && x < a.x + (y - a.y) * (b.x - a.x) / (b.y - a.y)) {
                        in = !in;
                    }
                }
            }
            return in;
        };
    }

    /** Every changed pixel lies within 2 px of the area; returns how many changed. */
    int onlyIn(Area area) {
        assertEquals(before.getWidth(), after.getWidth());
        int n = 0;
        for (int y = 0; y < before.getHeight(); y++) {
            for (int x = 0; x < before.getWidth(); x++) {
                if (before.getPixel(x, y) == after.getPixel(x, y)) {
                    continue;
                }
                n++;
                boolean near = false;
                // Probes a 3 by 3 grid 2 px apart around the pixel centre: d = 0 gives offset (-2,
                // -2), d = 4 the centre, d = 8 (+2, +2).
                for (int d = 0; d < 9 && !near; d++) {
                    near = area.in(x + .5f + 2 * (d % 3 - 1), y + .5f + 2 * (d / 3 - 1));
                }
                assertTrue("changed at " + x + "," + y, near);
            }
        }
        return n;
    }

    static PointF mid(PointF a, PointF b) {
        return new PointF((a.x + b.x) / 2, (a.y + b.y) / 2);
    }

    static File noisy() {
        // Every channel gets the same random offset of 0 to 59 over a skin tone, so only
        // brightness varies; seed 7 fixes the pattern.
        Bitmap bitmap = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
        Random random = new Random(7);
        for (int y = 0; y < 480; y++) {
            for (int x = 0; x < 320; x++) {
                int v = random.nextInt(60);
                bitmap.setPixel(x, y, Color.rgb(190 + v, 150 + v, 120 + v));
            }
        }
        File file = new File(Flow.app().getCacheDir(), "noisy.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            // Rethrows the I/O failure unchecked so callers need no throws clause.
            throw new AssertionError(e);
        }
        return file;
    }

    @Test
    public void lipsTintTheLipRingSoTheSkinShowsThrough() {
        run(R.id.layoutLips, LipColorActivity.class, Flow.photo("lips.jpg", 320, 480), 0, 200);
        // Changes stay in the band between the lip rings, and the lower-lip point moves 110/255 of
        // the way to the tint: red 100 toward 255 gives about 167.
        onlyIn(poly(MOUTH, INNER));
        PointF lip = mid(p[57], p[66]);
        int was = before.getPixel((int) lip.x, (int) lip.y), is = after.getPixel((int) lip.x, (int) lip.y);
        int tint = BeautyHelper.colorPaletteLips[0];
        assertEquals(Color.red(was) + (Color.red(tint) - Color.red(was)) * 110 / 255f, Color.red(is), 3);
        assertEquals(Color.blue(was) + (Color.blue(tint) - Color.blue(was)) * 110 / 255f, Color.blue(is), 3);
        assertTrue(changed(mid(p[51], p[62]).x, mid(p[51], p[62]).y));
    }

    @Test
    public void blushTintsBothCheeks() {
        run(R.id.layoutBlush, LipColorActivity.class, Flow.photo("blush.jpg", 320, 480), 0, 200);
        final PointF l = mid(p[36], p[48]), r = mid(p[45], p[54]);
        // Changes must lie in the face and within an eighth of the jaw width of a cheek centre,
        // the midpoint of an eye corner and a mouth corner; jaw ends 100 px apart give a 12.5 px
        // radius.
        final float radius = (p[16].x - p[0].x) / 8;
        final Area face = poly(JAW_BROWS);
        assertTrue(onlyIn((x, y) -> face.in(x, y)
                && Math.min(Math.hypot(x - l.x, y - l.y), Math.hypot(x - r.x, y - r.y)) <= radius) > 0);
        assertTrue(changed(l.x, l.y));
        assertTrue(changed(r.x, r.y));
    }

    @Test
    public void foundationTintsTheFaceLessEyesAndMouth() {
        run(R.id.layoutFoundation, LipColorActivity.class, Flow.photo("found.jpg", 320, 480), 0, 200);
        // By even-odd the eyes and mouth are holes in the face; the nose point 30 and a cheek
        // point must change.
        onlyIn(poly(JAW_BROWS, EYE_L, EYE_R, MOUTH));
        assertTrue(changed(p[30].x, p[30].y));
        assertTrue(changed(mid(p[2], p[31]).x, mid(p[2], p[31]).y));
    }

    @Test
    public void eyesTintBothIrises() {
        run(R.id.layoutEyes, EyeColorActivity.class, Flow.photo("eyes.jpg", 320, 480), 0, 100);
        // Changes stay within the two eye rings, and each eye's centre must change.
        onlyIn(poly(EYE_L, EYE_R));
        assertTrue(changed(mid(p[36], p[39]).x, mid(p[36], p[39]).y));
        assertTrue(changed(mid(p[42], p[45]).x, mid(p[42], p[45]).y));
    }

    @Test
    public void blurSmoothsTheFaceLessEyesAndMouth() {
        run(R.id.layoutBlur, BlurActivity.class, noisy(), 100, 400);
        // At strength 100 on the noisy photo, over 1000 pixels must change, none in the eyes or
        // mouth.
        int n = onlyIn(poly(JAW_BROWS, EYE_L, EYE_R, MOUTH));
        assertTrue(n > 1000);
    }

    @Test
    public void teethGetBrighterAndLessYellow() {
        run(R.id.layoutWhitten, WhittenTeethActivity.class, Flow.photo("teeth.jpg", 320, 480), 100, 500);
        assertTrue(onlyIn(poly(INNER)) > 0);
        PointF c = mid(p[60], p[64]);
        int was = before.getPixel((int) c.x, (int) c.y), is = after.getPixel((int) c.x, (int) c.y);
        // The mouth centre gains 40 red, 40 green and 80 blue, capped at 255, within 2: (220, 200,
        // 150) becomes (255, 240, 230).
        assertEquals(Math.min(255, Color.red(was) + 40), Color.red(is), 2);
        assertEquals(Math.min(255, Color.green(was) + 40), Color.green(is), 2);
        assertEquals(Math.min(255, Color.blue(was) + 80), Color.blue(is), 2);
    }

    @Test
    public void noFaceSaysSoAndReturnsThePhotoUnchanged() {
        // A 400 by 20 photo yields the no-face toast and a result identical to before.
        run(R.id.layoutLips, LipColorActivity.class, Flow.photo("flat.jpg", 400, 20), 0, 200);
        assertEquals("Could not find face...", ShadowToast.getTextOfLatestToast());
        assertTrue(before.sameAs(after));
    }

    @Test
    public void strengthAndChoiceRules() {
        Activity teeth = open(R.id.layoutWhitten, WhittenTeethActivity.class, Flow.photo("t0.jpg", 320, 480));
        // Bar at 50, then 0: the last value wins, and 0 must change nothing.
        choose(teeth, 50);
        choose(teeth, 0);
        done(teeth, 500);
        assertTrue("teeth at 0 change nothing", before.sameAs(after));

        Activity lips = open(R.id.layoutLips, LipColorActivity.class, Flow.photo("l2.jpg", 320, 480));
        // Palette 0 then 1: the tint must match item 1 alone, not a stack of both.
        choose(lips, 0);
        choose(lips, 1);
        done(lips, 200);
        PointF lip = mid(p[57], p[66]);
        int tint = BeautyHelper.colorPaletteLips[1], was = before.getPixel((int) lip.x, (int) lip.y);
        assertEquals("a new colour replaces the last", Color.red(was) + (Color.red(tint) - Color.red(was)) * 110 / 255f,
                Color.red(after.getPixel((int) lip.x, (int) lip.y)), 3);

        Activity blur = open(R.id.layoutBlur, BlurActivity.class, noisy());
        ImageView view = blur.findViewById(R.id.toolImage);
        // Reads the preview straight from toolImage after each choice, without done; the stronger
        // setting must differ more from before.
        choose(blur, 10);
        after = ((BitmapDrawable) view.getDrawable()).getBitmap();
        long weak = diff();
        choose(blur, 100);
        after = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertTrue("more blur at a higher strength", diff() > weak);
        // Back without done returns RESULT_CANCELED.
        blur.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(blur).getResultCode());
    }

    /**
     * Sum of absolute green differences over every pixel; before and after must be at least as
     * large as before's size.
     */
    long diff() {
        long sum = 0;
        for (int y = 0; y < before.getHeight(); y++) {
            for (int x = 0; x < before.getWidth(); x++) {
                sum += Math.abs(Color.green(before.getPixel(x, y)) - Color.green(after.getPixel(x, y)));
            }
        }
        return sum;
    }
}
