/*
 * Robolectric tests for FaceTuneEditor that reach it the way a user does: grant permissions, start
 * the home screen, pick a photo through its editor tile, then take the FaceTuneEditor that
 * Flow.next returns. The tests check several things in turn: the size of the shown image and the
 * face data FaceTuneEditor keeps in static fields, which activity and request code each tool
 * option starts, and how returned results replace the shown image or leave it alone. They also
 * check what Done passes to ShapesActivity and that back empties the temp folder.
 */
package com.evnonex.beautyselfiecamera.beautyeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.evnonex.beautyselfiecamera.Flow;
import com.evnonex.beautyselfiecamera.R;
import com.evnonex.beautyselfiecamera.beautylib.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FaceTuneEditorTest {
    /**
     * Opens the editor on the photo Flow.photo makes with 640 and 480; the first test expects it
     * shown at half that, 320 by 240.
     */
    static FaceTuneEditor open() {
        return open(Flow.photo("face.jpg", 640, 480));
    }

    /**
     * Permissions are granted before the home screen starts, the pick is made on that home
     * activity, and the editor returned is the one Flow.next finds started from it.
     */
    static FaceTuneEditor open(File photo) {
        Flow.grantAll();
        Activity home = Flow.home();
        Flow.pick(home, R.id.editorImageView, photo);
        return Flow.next(home, FaceTuneEditor.class);
    }

    /**
     * A view holding any drawable other than a BitmapDrawable makes the cast throw
     * ClassCastException, so such a case fails the test rather than returning a wrong bitmap.
     */
    static Bitmap shown(Activity a, int id) {
        return ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap();
    }

    /**
     * Taps one option and takes the activity it started for a result off the shadow's queue, so
     * the next call sees only later starts; with nothing started the result is null and the
     * caller's field reads fail.
     */
    private static IntentForResult option(Activity editor, int id) {
        editor.findViewById(id).performClick();
        return shadowOf(editor).getNextStartedActivityForResult();
    }

    @Test
    public void opensPhotoFindsFaceAndRoutesEachOptionWithItsCode() {
        FaceTuneEditor editor = open();
        Bitmap shown = shown(editor, R.id.editor_image_view);
        assertEquals(320, shown.getWidth());
        assertEquals(240, shown.getHeight());
        // The static landmark list must hold exactly 68 points once the picked photo has been
        // opened.
        assertEquals(68, FaceTuneEditor.faceLandmarks.size());
        int[] r = FaceTuneEditor.faceRects;
        // faceRects holds left, top, right, bottom; the box must be non-empty and lie inside the
        // 320x240 shown bitmap, so it is in display coordinates, not those of the 640-wide file.
        assertTrue(0 <= r[0] && r[0] < r[2] && r[2] <= 320 && 0 <= r[1] && r[1] < r[3] && r[3] <= 240);
        assertEquals(new Rect(r[0], r[1], r[2], r[3]), FaceTuneEditor.rect);

        // The four arrays run in parallel: option view, expected activity, request code and the
        // Options value sent as isBlushChecked. Lips, blush and foundation share LipColorActivity
        // and code 200 and differ only in that extra; the other options send none, so the read
        // gives null.
        int[] ids = {R.id.layoutBlemish, R.id.layoutLips, R.id.layoutBlush, R.id.layoutFoundation,
                R.id.layoutBlur, R.id.layoutEyes, R.id.layoutWhitten};
        Class<?>[] editors = {BlemishActivity.class, LipColorActivity.class, LipColorActivity.class,
                LipColorActivity.class, BlurActivity.class, EyeColorActivity.class, WhittenTeethActivity.class};
        int[] codes = {300, 200, 200, 200, 400, 100, 500};
        FaceTuneEditor.Options[] modes = {null, FaceTuneEditor.Options.LIPCOLOR,
                FaceTuneEditor.Options.BLUSH, FaceTuneEditor.Options.FOUNDATION, null, null, null};
        for (int i = 0; i < ids.length; i++) {
            IntentForResult request = option(editor, ids[i]);
            assertEquals(editors[i].getName(), request.intent.getComponent().getClassName());
            assertEquals(codes[i], request.requestCode);
            assertEquals(modes[i], request.intent.getSerializableExtra("isBlushChecked"));
            String path = request.intent.getStringExtra("imagePath");
            // Each option is handed a file under the temp folder, not the picked photo's own path.
            assertTrue(path.startsWith(AppUtils.TEMP_FOLDER_NAME));
            Bitmap copy = BitmapFactory.decodeFile(path);
            // The centre pixel (160, 120) and the width of 320 show the file holds the displayed
            // bitmap at display size.
            assertEquals(shown.getPixel(160, 120), copy.getPixel(160, 120));
            assertEquals(320, copy.getWidth());
        }
    }

    @Test
    public void resultCodesDecideWhetherTheEditedImageIsShown() {
        FaceTuneEditor editor = open();
        // Option taps paired with the result codes they get back: the five tool codes replace the
        // shown image, while RESULT_CANCELED and RESULT_OK, both returned to a blemish request,
        // must leave it as it was.
        int[] ids = {R.id.layoutBlemish, R.id.layoutLips, R.id.layoutEyes, R.id.layoutBlur,
                R.id.layoutWhitten, R.id.layoutBlemish, R.id.layoutBlemish};
        int[] codes = {300, 200, 100, 400, 500, Activity.RESULT_CANCELED, Activity.RESULT_OK};
        // path tracks the file the next option should receive; it starts as the temp copy of the
        // opened photo.
        String path = option(editor, R.id.layoutBlemish).intent.getStringExtra("imagePath");
        for (int i = 0; i < ids.length; i++) {
            Bitmap before = shown(editor, R.id.editor_image_view);
            IntentForResult request = option(editor, ids[i]);
            File edited = Flow.photo("edited" + i + ".jpg", 200, 100);
            // The result is matched to the option's own request intent, but its resultCode carries
            // the tool code, so the editor tells tools apart by that code.
            shadowOf(editor).receiveResult(request.intent, codes[i], new Intent().setData(Uri.fromFile(edited)));
            Bitmap after = shown(editor, R.id.editor_image_view);
            // For the five tool codes the shown bitmap must be a new, unrecycled object, and later
            // options must be handed the edited file's path.
            if (i < 5) {
                assertNotSame(before, after);
                assertFalse(after.isRecycled());
                path = edited.getPath();
            } else {
                // Cancelled or plain OK keeps the very same bitmap object.
                assertSame(before, after);
            }
            // A fresh blemish tap after each result shows which path the editor now hands out: the
            // last accepted edit, unchanged by rejected results.
            assertEquals(path, option(editor, R.id.layoutBlemish).intent.getStringExtra("imagePath"));
        }
    }

    @Test
    public void doneOpensShapesWithTheImage() {
        FaceTuneEditor editor = open();
        Bitmap shown = shown(editor, R.id.editor_image_view);
        editor.findViewById(R.id.facetuneditor_done_btn).performClick();
        // peekNextStartedActivity reads Done's intent without removing it, leaving it for
        // Flow.next below.
        String path = shadowOf(editor).peekNextStartedActivity().getStringExtra("imagePath");
        assertTrue(path.startsWith(AppUtils.TEMP_FOLDER_NAME));
        ShapesActivity shapes = Flow.next(editor, ShapesActivity.class);
        Bitmap preview = shown(shapes, R.id.previewImage);
        // ShapesActivity's preview keeps the editor's 320-wide display size and the same centre
        // pixel.
        assertEquals(320, preview.getWidth());
        assertEquals(shown.getPixel(160, 120), preview.getPixel(160, 120));
    }

    @Test
    public void backCleansUpTheTempFolder() {
        FaceTuneEditor editor = open();
        // Opening an option first makes sure the temp folder holds a file before back is pressed.
        String path = option(editor, R.id.layoutBlemish).intent.getStringExtra("imagePath");
        assertTrue(new File(path).exists());
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
        // Back must remove the whole temp folder, not just that file, and clear the static
        // landmark list.
        assertFalse(new File(AppUtils.TEMP_FOLDER_NAME).exists());
        assertTrue(FaceTuneEditor.faceLandmarks.isEmpty());
    }
}
