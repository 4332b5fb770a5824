/*
 * Robolectric tests for ShapesActivity, reached as a user reaches it: FaceTuneEditor opens on a
 * 320x240 photo and Done is tapped. Helpers switch a tab and tap one gallery item, render the
 * shape screen into a bitmap, and compare colours within a tolerance per channel. The tests cover
 * vintage overlays on the preview, a shape frame around a photo that can be dragged, recolouring
 * through the colour dialog, and saving a PNG before Photoshare starts. The shapes field holds the
 * screen from the latest open(), and every helper acts on it.
 */
package com.evnonex.beautyselfiecamera.beautyeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.evnonex.beautyselfiecamera.Flow;
import com.evnonex.beautyselfiecamera.R;
import com.evnonex.beautyselfiecamera.beautylib.AppUtils;
import com.photo.sharekit.Photoshare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ShapesActivityTest {
    /**
     * Replaced by each open(), so after a second open every tap goes to the newest screen.
     */
    private ShapesActivity shapes;

    /**
     * Returns the preview bitmap as first shown, before any edit, so a test can compare later
     * output with it.
     */
    private Bitmap open() {
        FaceTuneEditor editor = FaceTuneEditorTest.open(Flow.photo("face.jpg", 320, 240));
        editor.findViewById(R.id.facetuneditor_done_btn).performClick();
        shapes = Flow.next(editor, ShapesActivity.class);
        return FaceTuneEditorTest.shown(shapes, R.id.previewImage);
    }

    /**
     * Checks that the tab made its gallery visible, then taps the first child of the item-th
     * entry; Flow.idle lets posted work run before the caller reads pixels.
     */
    private void tab(int id, int galleryId, int item) {
        shapes.findViewById(id).performClick();
        ViewGroup gallery = shapes.findViewById(galleryId);
        assertEquals(View.VISIBLE, gallery.getVisibility());
        ((ViewGroup) gallery.getChildAt(item)).getChildAt(0).performClick();
        Flow.idle();
    }

    /** The shape screen as drawn. */
    private Bitmap screen() {
        View v = shapes.findViewById(R.id.facetune_shape_screen);
        assertEquals(View.VISIBLE, v.getVisibility());
        // The view's laid-out size sets the bitmap size; a width or height of 0 would make
        // createBitmap throw.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    /**
     * Compares blue, green and red, the bytes at shifts 0, 8 and 16, and ignores alpha at 24.
     * Expected rgb(120, 125, 130) against rgb(124, 122, 128) differs by 2, 3 and 4, so it passes;
     * a failure reports the actual colour in hex.
     */
    private static void near(int expected, int actual) {
        for (int shift = 0; shift < 24; shift += 8) {
            assertTrue(Integer.toHexString(actual), Math.abs((expected >> shift & 255) - (actual >> shift & 255)) <= 6);
        }
    }

    /** On a second photo's visit, the overlay last used on the first one applies again. */
    @Test
    public void vintageOverlayChangesThePhotoOnEachVisit() {
        open();
        tab(R.id.facetune_edit, R.id.vintage_gallery, 0);
        near(Color.rgb(120, 125, 130), FaceTuneEditorTest.shown(shapes, R.id.previewImage).getPixel(1, 1));
        tab(R.id.facetune_edit, R.id.vintage_gallery, 1);
        near(Color.rgb(110, 95, 94), FaceTuneEditorTest.shown(shapes, R.id.previewImage).getPixel(1, 1));
        // A fresh open builds a new editor and ShapesActivity on the same photo; item 1 must give
        // the same colour as it did on the first visit.
        open();
        tab(R.id.facetune_edit, R.id.vintage_gallery, 1);
        near(Color.rgb(110, 95, 94), FaceTuneEditorTest.shown(shapes, R.id.previewImage).getPixel(1, 1));
    }

    @Test
    public void shapeFrameAppearsAroundTheMovablePhoto() {
        open();
        // Item 1 of the shape gallery frames the photo: corner (2, 2) shows the frame colour and
        // the centre shows the photo.
        tab(R.id.shapesEdit, R.id.factuneshapeslayout, 1);
        Bitmap framed = screen();
        near(Color.rgb(180, 119, 216), framed.getPixel(2, 2));
        near(Color.rgb(225, 180, 150), framed.getPixel(framed.getWidth() / 2, framed.getHeight() / 2));
        View photo = ((ViewGroup) shapes.findViewById(R.id.facetuneimg_frame)).getChildAt(0);
        // Down and then a move 100 pixels right, sent straight to the photo inside
        // facetuneimg_frame; the corner keeps the frame colour while the centre now shows another
        // part of the photo.
        long t = SystemClock.uptimeMillis();
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 160, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 260, 160, 0));
        framed = screen();
        near(Color.rgb(180, 119, 216), framed.getPixel(2, 2));
        near(Color.rgb(40, 90, 160), framed.getPixel(framed.getWidth() / 2, framed.getHeight() / 2));
    }

    @Test
    public void colourPickerRecoloursTheShape() {
        open();
        tab(R.id.shapesEdit, R.id.factuneshapeslayout, 1);
        // The colour button opens an AlertDialog; pressing its positive button with the picker
        // untouched must turn the frame corner green.
        shapes.findViewById(R.id.factune_shapes_color).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets posted redraws happen before screen() renders.
        Flow.idle();
        near(Color.GREEN, screen().getPixel(2, 2));
    }

    @Test
    public void shareSavesAPngAndOpensPhotoshare() {
        Bitmap photo = open();
        shapes.findViewById(R.id.facetune_share).performClick();
        // Share starts Photoshare for a result, with the saved file as the intent's data Uri.
        IntentForResult request = shadowOf(shapes).getNextStartedActivityForResult();
        assertEquals(Photoshare.class.getName(), request.intent.getComponent().getClassName());
        File saved = new File(request.intent.getData().getPath());
        // The file goes to FOLDER_NAME, not the temp folder.
        assertEquals(new File(AppUtils.FOLDER_NAME), saved.getParentFile());
        // outMimeType gives the format actually stored whatever the file name ends in; the centre
        // pixel must then match the preview exactly.
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap png = BitmapFactory.decodeFile(saved.getPath(), options);
        assertEquals("image/png", options.outMimeType);
        assertEquals(photo.getPixel(160, 120), png.getPixel(160, 120));
    }
}
