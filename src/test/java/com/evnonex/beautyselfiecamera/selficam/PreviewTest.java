/*
 * Robolectric tests for Preview, which shows a captured or picked photo and saves a copy under
 * FOLDER_NAME named after its file field. It is opened two ways. From the camera's gallery button,
 * it starts a picker with request code 3111 that the test answers. Or straight from an Intent
 * carrying file_cap, rotation, cameraId and flag, as after a shot. The tests check scaling,
 * rotating, deleting, editing, the turn given to a capture for each rotation and camera, and how a
 * cancelled, too small or missing pick closes the screen.
 */
package com.evnonex.beautyselfiecamera.selficam;

import static com.evnonex.beautyselfiecamera.selficam.SelfiCameraTest.quarters;
import static com.evnonex.beautyselfiecamera.selficam.SelfiCameraTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;

import com.evnonex.beautyselfiecamera.Flow;
import com.evnonex.beautyselfiecamera.R;
import com.evnonex.beautyselfiecamera.beautyeditor.FaceTuneEditor;
import com.evnonex.beautyselfiecamera.beautylib.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PreviewTest {

    /**
     * Every test needs the two cameras SelfiCameraTest registers, and its reset of SelfiCamera's
     * static count.
     */
    @Before
    public void cameras() {
        new SelfiCameraTest().cameras();
    }

    /** Camera screen, gallery button, Preview, which opens the picker; the user picks {@code photo}. */
    static Preview pick(File photo) {
        SelfiCamera cam = SelfiCameraTest.open();
        cam.findViewById(R.id.gallery).performClick();
        Preview preview = Flow.next(cam, Preview.class);
        ShadowActivity.IntentForResult request = shadowOf(preview).getNextStartedActivityForResult();
        // The picker must be started with request code 3111.
        assertEquals(3111, request.requestCode);
        // A null photo means the user backed out: RESULT_CANCELED with no data; otherwise
        // RESULT_OK with the file's Uri as data.
        shadowOf(preview).receiveResult(request.intent, photo == null ? Activity.RESULT_CANCELED
                : Activity.RESULT_OK, photo == null ? null : new Intent().setData(Uri.fromFile(photo)));
        // Lets work posted in answer to the result run before the caller checks the screen.
        Flow.idle();
        return preview;
    }

    /**
     * The path is plain concatenation, so it lands inside the folder only while FOLDER_NAME ends
     * with a separator.
     */
    static File saved(Preview preview) {
        return new File(AppUtils.FOLDER_NAME + preview.file + ".jpg");
    }

    @Test
    public void galleryOpensPreviewWhichOpensThePicker() {
        // A 640x960 pick shows at 320x480, and the saved copy has the shown height, not the
        // original's.
        Preview preview = pick(Flow.photo("big.jpg", 640, 960));
        assertEquals(View.VISIBLE, preview.findViewById(R.id.share_layout).getVisibility());
        assertEquals(320, shown(preview, R.id.cap_image).getWidth());
        assertEquals(480, shown(preview, R.id.cap_image).getHeight());
        assertEquals(480, BitmapFactory.decodeFile(saved(preview).getPath()).getHeight());
    }

    @Test
    public void rotateTurnsAndSavesAgain() {
        Preview preview = pick(Flow.photo("p.jpg", 200, 300));
        // Rotate swaps the sides, 200x300 to 300x200, in the view and in the saved file, which is
        // written again.
        preview.findViewById(R.id.layoutRotate).performClick();
        assertEquals(300, shown(preview, R.id.cap_image).getWidth());
        Bitmap b = BitmapFactory.decodeFile(saved(preview).getPath());
        assertEquals(300, b.getWidth());
        assertEquals(200, b.getHeight());
    }

    @Test
    public void deleteRemovesFilesAndCloses() throws Exception {
        SelfiCamera cam = SelfiCameraTest.open();
        SelfiCameraTest.shoot(cam);
        // file_cap names the raw capture; it and Preview's own saved copy must both exist before
        // delete.
        File capture = new File(shadowOf(cam).peekNextStartedActivity().getStringExtra("file_cap"));
        Preview preview = Flow.next(cam, Preview.class);
        assertTrue(capture.isFile() && saved(preview).isFile());
        // Delete must remove both files and finish the screen.
        preview.findViewById(R.id.layoutDelete).performClick();
        assertFalse(capture.exists());
        assertFalse(saved(preview).exists());
        assertTrue(preview.isFinishing());
    }

    @Test
    public void editOpensFaceTuneEditorOnSavedCopy() {
        Preview preview = pick(Flow.photo("face.jpg", 320, 480));
        preview.findViewById(R.id.layoutEdit).performClick();
        Intent intent = shadowOf(preview).peekNextStartedActivity();
        // Edit passes the saved copy's path, not the picked file's, and FaceTuneEditor then shows
        // it 480 high.
        assertEquals(saved(preview).getPath(), intent.getStringExtra("imagePath"));
        FaceTuneEditor editor = Flow.next(preview, FaceTuneEditor.class);
        assertEquals(480, shown(editor, R.id.editor_image_view).getHeight());
    }

    @Test
    public void captureTurnsByOrientationAndCamera() throws Exception {
        // One 640x480 JPEG of red, green, blue and white quarters, written to the cache, is the
        // capture for every case.
        File file = new File(Flow.app().getCacheDir(), "cap.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(SelfiCameraTest.jpeg(640, 480));
        }
        // rotation, camera id, flag: quarters shown (jpeg() is RGBW), width x height
        String[] cases = {"0,0,0:BRWG 240x320", "45,0,0:BRWG 240x320", "-1,0,0:BRWG 240x320",
                "46,0,0:WBGR 320x240", "180,0,0:GWRB 240x320",
                "270,0,0:RGBW 320x240", "315,0,1:RGBW 240x240", "316,1,0:WGBR 240x320",
                "90,1,1:BWRG 240x240"};
        // Each case splits on comma, colon, space and x into rotation, camera id, flag, quarters,
        // width and height. Rotation 0 on camera 0 gives BRWG at 240x320: the image is halved and
        // turned a quarter clockwise, so bottom-left blue moves to top-left. 46 gives WBGR, a half
        // turn. Up to 45, and -1, act like 0. Camera 1 turns differently from camera 0 at a like
        // rotation, and flag 1 crops to 240x240.
        for (String c : cases) {
            String[] v = c.split("[,: x]");
            // Opens a fresh Preview straight from the extras a shot would send; its saved copy is
            // then decoded.
            Preview preview = (Preview) Flow.start(new Intent(Flow.app(), Preview.class)
                    .putExtra("file_cap", file.getPath()).putExtra("rotation", Integer.parseInt(v[0]))
                    .putExtra("cameraId", Integer.parseInt(v[1])).putExtra("flag", Integer.parseInt(v[2])));
            Bitmap b = BitmapFactory.decodeFile(saved(preview).getPath());
            // The case string is the failure message, and quarters and size are compared as one
            // string, so a failure names its case.
            assertEquals(c, v[3] + " " + v[4] + "x" + v[5], quarters(b) + " " + b.getWidth() + "x" + b.getHeight());
        }
    }

    @Test
    public void pickerCancelledTinyOrMissing() {
        // Cancelling the picker closes Preview at once.
        assertTrue(pick(null).isFinishing());
        // A 5x5 image is refused with a toast, and the screen closes.
        Preview preview = pick(Flow.photo("tiny.jpg", 5, 5));
        assertEquals("Unsupported image file..", ShadowToast.getTextOfLatestToast());
        assertTrue(preview.isFinishing());
        // A file that was never written gives the other message and also closes the screen.
        preview = pick(new File(Flow.app().getCacheDir(), "gone.jpg"));
        assertEquals("Image format not supported..", ShadowToast.getTextOfLatestToast());
        assertTrue(preview.isFinishing());
    }
}
