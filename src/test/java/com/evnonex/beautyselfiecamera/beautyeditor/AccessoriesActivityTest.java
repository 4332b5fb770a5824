/*
 * Tests of the accessories editor, driven from the home screen as a user would drive it. open()
 * serves a synthetic photo through a content URI, taps the free tile, answers the picker and
 * starts AccessoriesActivity. The tests then tap categories and gallery items and check sticker
 * boxes against the activity's static faceLandmarks and rect. Other checks cover dragging, saving,
 * sharing and the no-face case. One test reaches BlemishActivity through FaceTuneEditor to check
 * pinch zoom. Every tap is followed by frame(), which advances the main looper by 100 ms so that
 * delayed work runs before the assertions.
 */
package com.evnonex.beautyselfiecamera.beautyeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evnonex.beautyselfiecamera.Flow;
import com.evnonex.beautyselfiecamera.R;
import com.evnonex.beautyselfiecamera.beautylib.AppUtils;
import com.evnonex.beautyselfiecamera.beautylib.ColorAdapter;
import com.evnonex.beautyselfiecamera.beautylib.ImageViewSpotSingleTap;
import com.evnonex.beautyselfiecamera.beautylib.StickerImageView;
import com.photo.sharekit.Photoshare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccessoriesActivityTest {

    @Test
    public void eachCategoryPlacesItsStickerWhereTheLandmarksSay() throws Exception {
        AccessoriesActivity a = open(320, 480);
        // Detection has run by now, because Flow.start makes AsyncTasks execute at once and
        // frame() has drained the looper.
        assertEquals(68, AccessoriesActivity.faceLandmarks.size());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Bitmap shown = shownBitmap(a);
        assertEquals(320, shown.getWidth());
        // Confirms that the decoded photo is the synthetic one. For 320x480 the oval spans x
        // 64-256 and y 80-432, so (160, 250) lies on the skin colour with red 225. The corner (3,
        // 3) is background with blue 160.
        assertTrue(Color.red(shown.getPixel(160, 250)) > 180 && Color.blue(shown.getPixel(3, 3)) > 120);
        android.graphics.Rect face = AccessoriesActivity.rect;
        PointF ear1 = p(1), ear15 = p(15);
        int[] categories = {R.id.gogglesLayout, R.id.hairLayout, R.id.hairbandLayout, R.id.crownLayout,
                R.id.necklaceLayout, R.id.earLayout};
        for (int category : categories) {
            tap(a, category);
            tapItem(a, 0);
            List<StickerImageView> s = stickers(a);
            // The ear category places one sticker at each side of the face, and every other
            // category places one sticker.
            assertEquals(category == R.id.earLayout ? 2 : 1, s.size());
            RectF b = box(s.get(0));
            assertTrue(b.width() > 0 && b.height() > 0);
            if (category == R.id.gogglesLayout) {
                // Goggles are centred between points 39 and 42 to within 1 px, cover points 36 to
                // 45 horizontally and straddle point 36 vertically.
                assertEquals((p(39).x + p(42).x) / 2, b.centerX(), 1);
                assertTrue(b.left <= p(36).x && b.right >= p(45).x && b.top < p(36).y && b.bottom > p(36).y);
            } else if (category == R.id.hairLayout) {
                // The hair sticker is square, covers the full width of the face rect and overlaps
                // its top edge.
                assertEquals(b.width(), b.height(), 0);
                assertTrue(b.left <= face.left && b.right >= face.right && b.top < face.top && b.bottom > face.top);
            } else if (category == R.id.necklaceLayout) {
                // The necklace runs exactly from point 1 to point 15, starts below point 1 and
                // reaches below point 8.
                assertEquals(ear1.x, b.left, 1);
                assertEquals(ear15.x, b.right, 1);
                assertTrue(b.top > ear1.y && b.bottom > p(8).y);
            } else if (category == R.id.earLayout) {
                RectF r = box(s.get(1));
                assertEquals(ear1.x, b.centerX(), 1);
                assertEquals(ear15.x, r.centerX(), 1);
                // Both ear stickers hang at the same height relative to their own landmark.
                assertEquals(ear1.y - b.top, ear15.y - r.top, 1);
                assertTrue(b.top < ear1.y && b.bottom > ear1.y && r.top < ear15.y && r.bottom > ear15.y);
            } else {
                // This branch covers hairband and crown, whose bottom edge rests on the top of the
                // face rect across its centre.
                assertEquals(face.top, b.bottom, 1);
                assertTrue(b.left < face.centerX() && b.right > face.centerX());
            }
            // Closing removes every sticker and shows the category strip again, so the next loop
            // pass starts with none.
            tap(a, R.id.closeSticker);
            assertEquals(0, stickers(a).size());
            assertEquals(View.VISIBLE, a.findViewById(R.id.horizontalStickerScrollView).getVisibility());
        }
    }

    @Test
    public void hairPatternThenHairColourRecoloursTheHairSticker() throws Exception {
        AccessoriesActivity a = open(320, 480);
        tap(a, R.id.hairLayout);
        tap(a, R.id.HairColorLayout);
        assertEquals("select hair pattern first", ShadowToast.getTextOfLatestToast());
        tapItem(a, 0);
        // A snapshot copy, so the comparison below holds whether the activity recolours this
        // bitmap in place or replaces it.
        Bitmap before = stickers(a).get(0).getImageBitmap().copy(Bitmap.Config.ARGB_8888, false);
        tap(a, R.id.HairColorLayout);
        RecyclerView gallery = a.findViewById(R.id.stickersRecyclerView);
        // After a pattern is chosen, the same gallery switches from stickers to colour swatches.
        assertTrue(gallery.getAdapter() instanceof ColorAdapter);
        tapItem(a, 0);
        List<StickerImageView> s = stickers(a);
        assertEquals(1, s.size());
        assertEquals(before.getWidth(), s.get(0).getImageBitmap().getWidth());
        // The rectangle covers nearly the whole sticker, and changed() treats its right and bottom
        // edges as exclusive.
        assertTrue(changed(before, s.get(0).getImageBitmap(), new RectF(0, 0, before.getWidth() - 1, before.getHeight() - 1)) > 100);
    }

    @Test
    public void expandDragAndSaveFlattenTheStickerIntoThePhoto() throws Exception {
        AccessoriesActivity a = open(320, 480);
        View bottom = a.findViewById(R.id.bottomLayout), categories = a.findViewById(R.id.horizontalStickerScrollView);
        tap(a, R.id.earLayout);
        tapItem(a, 0);
        assertEquals(2, stickers(a).size());
        assertEquals(View.VISIBLE, bottom.getVisibility());
        // With stickers on screen, the bottom bar shows and the category strip is hidden. Expand
        // reverses both.
        assertEquals(View.INVISIBLE, categories.getVisibility());
        tap(a, R.id.expandLayout);
        assertEquals(View.GONE, bottom.getVisibility());
        assertEquals(View.VISIBLE, categories.getVisibility());
        tap(a, R.id.gogglesLayout);
        tapItem(a, 0);
        // Choosing goggles replaces the two ear stickers rather than adding to them.
        assertEquals(1, stickers(a).size());
        StickerImageView sticker = stickers(a).get(0);
        RectF b = box(sticker);
        ViewGroup frame = a.findViewById(R.id.stickersView);
        // The touches go to the sticker frame, not to the sticker, in the frame's coordinates,
        // which match the photo's pixels.
        Flow.touch(frame, MotionEvent.ACTION_DOWN, b.centerX(), b.centerY());
        Flow.touch(frame, MotionEvent.ACTION_MOVE, b.centerX() + 20, b.centerY() + 30);
        Flow.touch(frame, MotionEvent.ACTION_UP, b.centerX() + 20, b.centerY() + 30);
        b.offset(20, 30);
        // The drag must move the bitmap by exactly the finger's offset of 20 by 30.
        assertEquals(b, box(sticker));
        Bitmap photo = shownBitmap(a);
        tap(a, R.id.saveSticker);
        assertEquals(0, stickers(a).size());
        assertEquals(View.GONE, bottom.getVisibility());
        Bitmap saved = shownBitmap(a);
        // Saving draws the sticker into the shown photo at its dragged place and leaves the band
        // at y 400-470, away from the goggles, untouched.
        assertTrue(changed(photo, saved, b) > 100);
        assertEquals(0, changed(photo, saved, new RectF(0, 400, 319, 470)));
    }

    @Test
    public void doneSavesThePhotoAndPhotoshareSendsIt() throws Exception {
        AccessoriesActivity a = open(320, 480);
        Bitmap photo = shownBitmap(a);
        tap(a, R.id.necklaceLayout);
        tapItem(a, 0);
        RectF b = box(stickers(a).get(0));
        tap(a, R.id.accessoriesDone);
        // peek leaves the intent queued, so Flow.next can still take it and start Photoshare.
        Intent share = shadowOf(a).peekNextStartedActivity();
        Photoshare photoshare = Flow.next(a, Photoshare.class);
        File file = new File(share.getData().getPath());
        // The shared file is written under AppUtils.FOLDER_NAME at the photo's width, with the
        // necklace baked in.
        assertTrue(file.getPath().startsWith(AppUtils.FOLDER_NAME));
        Bitmap saved = BitmapFactory.decodeFile(file.getPath());
        assertEquals(photo.getWidth(), saved.getWidth());
        assertTrue(changed(photo, saved, b) > 100);
        Intent chooser = shadowOf(photoshare).getNextStartedActivity();
        // Photoshare wraps an ACTION_SEND for the same URI in a chooser and then finishes itself.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(share.getData(), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(photoshare.isFinishing());
    }

    @Test
    public void noFaceShowsCouldNotFindFaceAndPlacesNothing() throws Exception {
        // At 640x40 the oval is only about 30 px tall, and detection is expected to find no face
        // there.
        AccessoriesActivity a = open(640, 40);
        assertEquals("Could not find face...", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        for (int category : new int[] {R.id.gogglesLayout, R.id.hairLayout, R.id.earLayout}) {
            // Clears earlier toasts, so the assertion below sees only the toast from this tap.
            ShadowToast.reset();
            tap(a, category);
            assertEquals("Could not find face...", ShadowToast.getTextOfLatestToast());
            // Without a face, tapping a category opens no sticker gallery.
            assertEquals(View.GONE, a.findViewById(R.id.bottomLayout).getVisibility());
        }
        assertEquals(0, stickers(a).size());
    }

    @Test
    public void pinchZoomsTheBlemishViewOnlyInZoomMode() {
        Flow.grantAll();
        Activity home = Flow.home();
        // Unlike open(), this goes through the editor tile and a file URI to reach FaceTuneEditor
        // and then BlemishActivity.
        Flow.pick(home, R.id.editorImageView, Flow.photo("blemish.jpg", 320, 480));
        FaceTuneEditor editor = Flow.next(home, FaceTuneEditor.class);
        editor.findViewById(R.id.layoutBlemish).performClick();
        BlemishActivity blemish = Flow.next(editor, BlemishActivity.class);
        ImageViewSpotSingleTap view = blemish.findViewById(R.id.faceDetection);
        frame();
        float scale = scale(view);
        pinch(view);
        // Outside zoom mode, a pinch must leave the image scale unchanged.
        assertEquals(scale, scale(view), 0.001f);
        blemish.findViewById(R.id.zoomView).performClick();
        assertEquals(ImageViewSpotSingleTap.TouchMode.IMAGE, view.getDrawMode());
        pinch(view);
        // The fingers end twice as far apart as they started, and in IMAGE mode the scale must
        // grow by more than 1.3 times.
        assertTrue(scale(view) > scale * 1.3f);
    }

    private static AccessoriesActivity open(int w, int h) throws Exception {
        Flow.grantAll();
        Activity home = Flow.home();
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // The resolver serves the synthetic JPEG for this content URI, so the activity reads it as
        // if it came from the media store.
        shadowOf(home.getContentResolver()).registerInputStream(uri, new FileInputStream(Flow.photo("acc.jpg", w, h)));
        home.findViewById(R.id.freeImageView).performClick();
        Flow.idle();
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        // Checks that the picker was opened with request code 3111.
        assertEquals(3111, request.requestCode);
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(uri));
        Flow.idle();
        AccessoriesActivity a = Flow.next(home, AccessoriesActivity.class);
        frame();
        return a;
    }

    private static void frame() {
        // Advances the looper clock by 100 ms, which runs work posted with delays up to that long
        // as well as immediate work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        frame();
    }

    /** Taps the gallery's item as a finger does, so the list's item click listener sees it. */
    private static void tapItem(Activity a, int position) {
        RecyclerView gallery = a.findViewById(R.id.stickersRecyclerView);
        View child = gallery.getLayoutManager().findViewByPosition(position);
        // The child's left and top are relative to the RecyclerView, so this is its centre in the
        // coordinates that the list's touch handling expects.
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        Flow.touch(gallery, MotionEvent.ACTION_DOWN, x, y);
        Flow.touch(gallery, MotionEvent.ACTION_UP, x, y);
        frame();
    }

    /** Two fingers spread from 200 px to 400 px apart around the view's centre. */
    private static void pinch(View v) {
        float cx = v.getWidth() / 2f, cy = v.getHeight() / 2f;
        Flow.touch(v, MotionEvent.ACTION_DOWN, cx - 100, cy);
        // The second finger goes down as pointer index 1, encoded in the action's index bits.
        Flow.touch(v, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 100, cy, cx + 100, cy);
        // Ten moves spread the fingers from 220 px to 400 px apart.
        for (int d = 110; d <= 200; d += 10) {
            Flow.touch(v, MotionEvent.ACTION_MOVE, cx - d, cy, cx + d, cy);
        }
        // The second finger lifts first, then the first finger, as on a real screen.
        Flow.touch(v, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 200, cy, cx + 200, cy);
        Flow.touch(v, MotionEvent.ACTION_UP, cx - 200, cy);
    }

    private static float scale(ImageView v) {
        float[] m = new float[9];
        v.getImageMatrix().getValues(m);
        // m[0] is the horizontal scale of the image matrix, which is enough for the uniform pinch
        // used here.
        return m[0];
    }

    private static PointF p(int i) {
        return AccessoriesActivity.faceLandmarks.get(i).getPosition();
    }

    private static Bitmap shownBitmap(Activity a) {
        return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.sourceImageView)).getDrawable()).getBitmap();
    }

    private static List<StickerImageView> stickers(Activity a) {
        ViewGroup frame = a.findViewById(R.id.stickersView);
        List<StickerImageView> list = new ArrayList<>();
        for (int i = 0; i < frame.getChildCount(); i++) {
            if (frame.getChildAt(i) instanceof StickerImageView) {
                list.add((StickerImageView) frame.getChildAt(i));
            }
        }
        return list;
    }

    /** Where the sticker's bitmap lies in the sticker frame, which has the photo's pixel size. */
    private static RectF box(StickerImageView s) {
        // Layout position plus the drag's translation, plus the padding before the content. The
        // bitmap is taken to be drawn at its own pixel size from that point.
        float l = s.getLeft() + s.getTranslationX() + s.getPaddingLeft();
        float t = s.getTop() + s.getTranslationY() + s.getPaddingTop();
        Bitmap b = s.getImageBitmap();
        return new RectF(l, t, l + b.getWidth(), t + b.getHeight());
    }

    /** How many pixels inside r differ clearly between the two bitmaps. */
    private static int changed(Bitmap x, Bitmap y, RectF r) {
        int n = 0;
        // The loops are bounded by x's size, so y must be at least as large. Right and bottom are
        // exclusive.
        for (int i = (int) Math.max(0, r.left); i < Math.min(r.right, x.getWidth()); i++) {
            for (int j = (int) Math.max(0, r.top); j < Math.min(r.bottom, x.getHeight()); j++) {
                int p = x.getPixel(i, j), q = y.getPixel(i, j);
                // The threshold of 30 counts the summed difference over all four channels, so
                // small JPEG noise is not counted as a change.
                if (Math.abs(Color.red(p) - Color.red(q)) + Math.abs(Color.green(p) - Color.green(q))
                        + Math.abs(Color.blue(p) - Color.blue(q)) + Math.abs(Color.alpha(p) - Color.alpha(q)) > 30) {
                    n++;
                }
            }
        }
        return n;
    }
}
