/*
 * Robolectric tests for SelfiCamera, the live filtered camera screen opened from the home screen's
 * selfie tile. Before each test two cameras are registered with the shadow and SelfiCamera's
 * static count is set to 0. Helpers read the open Camera and the GPUImage filter from private
 * fields by reflection, advance the main looper, and build and read a four-colour JPEG. shoot()
 * plays the camera's part by finding SelfiCamera's picture callback class and calling it with that
 * JPEG. The tests cover the start-up filter and its label, the filter panel, the timer,
 * orientation sensing, framing, switching cameras, size choice, the saved capture, and permission
 * and failure paths.
 */
package com.evnonex.beautyselfiecamera.selficam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evnonex.beautyselfiecamera.Flow;
import com.evnonex.beautyselfiecamera.R;
import com.evnonex.beautyselfiecamera.beautylib.AppUtils;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Constructor;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

@RunWith(RobolectricTestRunner.class)
public class SelfiCameraTest {

    /** A phone's two cameras: 0 at the back (90 degrees), 1 at the front (270 degrees). */
    @Before
    public void cameras() {
        // Clears cameras left by earlier tests, so only ids 0 and 1 exist.
        ShadowCamera.clearCameraInfo();
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            // facing equals id because CAMERA_FACING_BACK is 0 and CAMERA_FACING_FRONT is 1.
            info.facing = id;
            info.orientation = 90 + 180 * id;
            ShadowCamera.addCameraInfo(id, info);
        }
        // Sets the static count back to 0, so no test depends on what an earlier one left;
        // PreviewTest runs this method as well.
        ReflectionHelpers.setStaticField(SelfiCamera.class, "count", 0);
    }

    /**
     * Grants permissions, starts home, taps the selfie tile and returns the SelfiCamera launched
     * from it.
     */
    static SelfiCamera open() {
        Flow.grantAll();
        Activity home = Flow.home();
        home.findViewById(R.id.selfieImageView).performClick();
        return Flow.next(home, SelfiCamera.class);
    }

    /**
     * mCamera holds the android.hardware.Camera in its mCameraInstance field; both names are read
     * by reflection, so renaming either breaks these tests.
     */
    static Camera camera(SelfiCamera cam) {
        return ReflectionHelpers.getField(ReflectionHelpers.getField(cam, "mCamera"), "mCameraInstance");
    }

    /**
     * The filter currently set on the GPUImage, read from its private filter field.
     */
    static GPUImageFilter filter(SelfiCamera cam) {
        return ReflectionHelpers.getField(ReflectionHelpers.getField(cam, "mGPUImage"), "filter");
    }

    /**
     * Moves the main looper's clock on by ms and runs anything due in that time; used for the
     * label timeout, the timer and the switch cooldown.
     */
    static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** A camera JPEG in quarters: red, green over blue, white. */
    static byte[] jpeg(int w, int h) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.WHITE);
        Paint p = new Paint();
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        // i picks the column i % 2 and row i / 2 of each quarter; at 640x480, i = 1 paints green
        // over x 320 to 640, y 0 to 240, and the unpainted bottom-right stays white.
        for (int i = 0; i < 3; i++) {
            p.setColor(colors[i]);
            c.drawRect(i % 2 * w / 2, i / 2 * h / 2, (i % 2 + 1) * w / 2, (i / 2 + 1) * h / 2, p);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    /** Which colour of jpeg() each quarter (TL, TR, BL, BR) shows, told by brightness. */
    static String quarters(Bitmap b) {
        String s = "";
        for (int i = 0; i < 4; i++) {
            // Samples each quarter's centre, at 1/4 or 3/4 of each side; at 240x320, i = 3 reads
            // (180, 240).
            int p = b.getPixel((i % 2 * 2 + 1) * b.getWidth() / 4, (i / 2 * 2 + 1) * b.getHeight() / 4);
            // Luma with weights 0.299, 0.587 and 0.114: white gives 255, green about 150, red
            // about 76 and blue about 29, so they fall into W (over 210), G (over 110), R (over
            // 45) and B.
            double l = 0.299 * Color.red(p) + 0.587 * Color.green(p) + 0.114 * Color.blue(p);
            s += l > 210 ? "W" : l > 110 ? "G" : l > 45 ? "R" : "B";
        }
        return s;
    }

    /**
     * A non-bitmap drawable fails the cast and so fails the test.
     */
    static Bitmap shown(Activity a, int id) {
        return ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap();
    }

    /**
     * Taps capture. When the shot fires (focus asked for), the test, as the camera, hands its JPEG
     * to SelfiCamera's picture callback (Robolectric's takePicture hands over no bytes).
     */
    static void shoot(SelfiCamera cam) throws Exception {
        // The shot is expected to start with an autofocus request, checked after idling.
        cam.capture.performClick();
        Flow.idle();
        assertTrue(shadowOf(camera(cam)).hasRequestedAutoFocus());
        // SelfiCamera's anonymous classes are named $1, $2 and on; the loop takes the first that
        // implements PictureCallback. It has no bound: if none does, Class.forName throws
        // ClassNotFoundException and the test fails.
        for (int i = 1; ; i++) {
            Class<?> c = Class.forName(SelfiCamera.class.getName() + "$" + i);
            if (Camera.PictureCallback.class.isAssignableFrom(c)) {
                // An anonymous class in an instance method takes the enclosing SelfiCamera as its
                // first constructor argument, so newInstance(cam) works only while the callback
                // captures no local variables.
                Constructor<?> k = c.getDeclaredConstructors()[0];
                k.setAccessible(true);
                ((Camera.PictureCallback) k.newInstance(cam)).onPictureTaken(jpeg(640, 480), camera(cam));
                // Lets work posted by the callback run before the caller reads the started intent.
                Flow.idle();
                return;
            }
        }
    }

    @Test
    public void opensFrontCameraWithFilterAndName() {
        SelfiCamera cam = open();
        // The front camera, id 1, is the one opened first, and its preview runs.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(camera(cam)).isPreviewing());
        // A subclass, not the pass-through GPUImageFilter itself, is active from the start,
        // labelled 1977.
        assertNotEquals(GPUImageFilter.class, filter(cam).getClass());
        TextView name = cam.findViewById(R.id.filter_name);
        assertEquals("1977", name.getText().toString());
        assertEquals(View.VISIBLE, name.getVisibility());
        // The label is hidden again within 5 seconds.
        idle(5000);
        assertEquals(View.INVISIBLE, name.getVisibility());
    }

    @Test
    public void filterPanelThumbnailAndRandomChangeFilter() {
        SelfiCamera cam = open();
        TextView name = cam.findViewById(R.id.filter_name);
        // Opening the panel hides bar2 and disables capture. Thumbnail views use their index as
        // view id, so id 6 is the seventh filter, INKWELL.
        cam.findViewById(R.id.filter).performClick();
        assertEquals(View.VISIBLE, cam.findViewById(R.id.fil_layout).getVisibility());
        assertEquals(View.GONE, cam.findViewById(R.id.bar2).getVisibility());
        assertFalse(cam.capture.isEnabled());
        Class<?> first = filter(cam).getClass();
        cam.findViewById(6).performClick();
        assertEquals("INKWELL", name.getText().toString());
        Class<?> inkwell = filter(cam).getClass();
        assertNotEquals(first, inkwell);
        // Random may land on the same filter, so it is tapped up to 100 times until the name
        // changes; then both name and filter class must differ.
        for (int i = 0; i < 100 && name.getText().toString().equals("INKWELL"); i++) {
            cam.findViewById(R.id.random).performClick();
        }
        assertNotEquals("INKWELL", name.getText().toString());
        assertNotEquals(inkwell, filter(cam).getClass());
    }

    @Test
    public void hideClosesFilterPanel() {
        SelfiCamera cam = open();
        cam.findViewById(R.id.filter).performClick();
        // Hide undoes the panel: panel invisible, both bars shown, capture enabled again.
        cam.findViewById(R.id.hide).performClick();
        assertEquals(View.INVISIBLE, cam.findViewById(R.id.fil_layout).getVisibility());
        assertEquals(View.VISIBLE, cam.findViewById(R.id.bar2).getVisibility());
        assertEquals(View.VISIBLE, cam.findViewById(R.id.bar3).getVisibility());
        assertTrue(cam.capture.isEnabled());
    }

    /** The user leaves the screen while "3" shows and comes back: the countdown restarts at 3. */
    @Test
    public void timerCountsDownThenShoots() {
        SelfiCamera cam = open();
        // Pauses Robolectric's Choreographer so frames do not advance on their own during the
        // countdown.
        ShadowChoreographer.setPaused(true);
        cam.findViewById(R.id.timer).performClick();
        assertEquals(View.VISIBLE, cam.findViewById(R.id.bar1).getVisibility());
        ((SeekBar) cam.findViewById(R.id.seekBar)).setProgress(3);
        TextView count = cam.findViewById(R.id.time_set);
        cam.capture.performClick();
        idle(500);
        assertEquals("3", count.getText().toString());
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Pause, stop, restart, start and resume, in the order Android uses for leaving and coming
        // back, called straight through Instrumentation.
        instrumentation.callActivityOnPause(cam);
        instrumentation.callActivityOnStop(cam);
        instrumentation.callActivityOnRestart(cam);
        instrumentation.callActivityOnStart(cam);
        instrumentation.callActivityOnResume(cam);
        String seen = "";
        // Steps 16 ms at a time for 2.9 s, adding a label only when it differs from the last one
        // recorded, so a clean run gives "321".
        for (int t = 0; t < 2900; t += 16) {
            if (!seen.endsWith(count.getText().toString())) {
                seen += count.getText();
            }
            idle(16);
        }
        assertEquals("321", seen);
        // Had the countdown kept its first start, the shot would have come 2.5 s after the return,
        // inside the loop; no focus by 2.9 s and focus 200 ms later show it restarted at the
        // return.
        assertFalse(shadowOf(camera(cam)).hasRequestedAutoFocus());
        idle(200);
        assertTrue(shadowOf(camera(cam)).hasRequestedAutoFocus());
    }

    /** On a phone with an accelerometer, the screen's orientation listener ends with the screen. */
    @Test
    public void orientationListenerStopsWhenTheScreenIsDestroyed() {
        SensorManager sensors = (SensorManager) Flow.app().getSystemService(Context.SENSOR_SERVICE);
        // With an accelerometer added to the shadow SensorManager, opening the screen must
        // register exactly one listener.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        SelfiCamera cam = open();
        assertEquals(1, shadowOf(sensors).getListeners().size());
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(cam);
        instrumentation.callActivityOnStop(cam);
        // After destroy the listener list must be empty.
        instrumentation.callActivityOnDestroy(cam);
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void squareAndFullFraming() {
        SelfiCamera cam = open();
        View frame = cam.findViewById(R.id.rl);
        View strip1 = cam.findViewById(R.id.strip1), strip2 = cam.findViewById(R.id.strip2);
        // Square framing shows two strips, each half the height left over after a square as wide
        // as the frame; a 480x800 frame would give strips 160 high.
        cam.findViewById(R.id.rectangle).performClick();
        Flow.idle();
        assertEquals(View.VISIBLE, strip1.getVisibility());
        assertEquals(View.VISIBLE, strip2.getVisibility());
        assertEquals((frame.getHeight() - frame.getWidth()) / 2, strip1.getHeight());
        assertEquals(strip1.getHeight(), strip2.getHeight());
        assertEquals(View.VISIBLE, cam.findViewById(R.id.square).getVisibility());
        // Square returns to full framing, hides the strips and brings rectangle back.
        cam.findViewById(R.id.square).performClick();
        assertEquals(View.INVISIBLE, strip1.getVisibility());
        assertEquals(View.INVISIBLE, strip2.getVisibility());
        assertEquals(View.VISIBLE, cam.findViewById(R.id.rectangle).getVisibility());
    }

    @Test
    public void switchCamera() {
        SelfiCamera cam = open();
        Camera front = camera(cam);
        idle(3000); // taps within 2.5 s of the last one (or of boot) are ignored
        cam.findViewById(R.id.img_switch_camera).performClick();
        // Switching releases the front camera, opens the back one, id 0, and starts its preview.
        assertTrue(shadowOf(front).isReleased());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(camera(cam)).isPreviewing());
        // A second tap right away falls inside the 2.5 s window and changes nothing.
        cam.findViewById(R.id.img_switch_camera).performClick();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        idle(3000);
        // Past the window, a tap goes back to the front camera.
        cam.findViewById(R.id.img_switch_camera).performClick();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void captureIsSavedAndPreviewShowsItTurnedCroppedMirroredFiltered() throws Exception {
        SelfiCamera cam = open();
        // Filter 6, panel hidden and square framing are set before the shot, so the capture path
        // gets filter, crop and camera together.
        cam.findViewById(R.id.filter).performClick();
        cam.findViewById(6).performClick();
        cam.findViewById(R.id.hide).performClick();
        cam.findViewById(R.id.rectangle).performClick();
        shoot(cam);
        Intent intent = shadowOf(cam).peekNextStartedActivity();
        File capture = new File(intent.getStringExtra("file_cap"));
        // The raw capture goes to PICTURES_FOLDER unturned: its quarters still read RGBW.
        assertEquals(new File(AppUtils.PICTURES_FOLDER), capture.getParentFile());
        assertEquals("RGBW", quarters(BitmapFactory.decodeFile(capture.getPath())));
        // The extras carry the square flag 1, rotation 0, front camera 1 and filter position 6 on
        // to Preview.
        assertEquals(1, intent.getIntExtra("flag", -1));
        assertEquals(0, intent.getIntExtra("rotation", -1));
        assertEquals(1, intent.getIntExtra("cameraId", -1));
        assertEquals(6, intent.getIntExtra("filterPos", -1));
        Preview preview = Flow.next(cam, Preview.class);
        // Both the shown bitmap and the saved copy must be 240x240 and read WGBR, turned and
        // mirrored from RGBW.
        for (Bitmap b : new Bitmap[]{shown(preview, R.id.cap_image),
                BitmapFactory.decodeFile(AppUtils.FOLDER_NAME + preview.file + ".jpg")}) {
            assertEquals(240, b.getWidth());
            assertEquals(240, b.getHeight());
            assertEquals("WGBR", quarters(b));
            // (180, 60) lies in the top-right quarter, green in WGBR; red within 12 of green shows
            // the filter changed it, since plain green has red near 0.
            int green = b.getPixel(180, 60);
            assertEquals(Color.green(green), Color.red(green), 12);
        }
    }

    /**
     * Opens the id on the shadow, overwrites its listed picture, preview and focus values and
     * releases it; the test then reads SelfiCamera's choices from this same Parameters object,
     * relying on later opens of that id sharing it.
     */
    static Camera.Parameters sizes(int id, String pictures, String previews, String focus) {
        Camera camera = Camera.open(id);
        Camera.Parameters p = camera.getParameters();
        p.set("picture-size-values", pictures);
        p.set("preview-size-values", previews);
        p.set("focus-mode-values", focus);
        camera.release();
        return p;
    }

    @Test
    public void pictureAndPreviewSizeChoice() {
        // The front camera gets 1280x960 though 1920x1440 is listed, and 800x600 for preview, and
        // continuous-picture focus when both modes are offered; the back camera gets 1600x1200
        // over 2048x1536, 640x360 for preview and auto focus.
        Camera.Parameters front = sizes(1, "1920x1440,1280x720,1280x960,640x480",
                "1280x720,800x600,320x240", "auto,continuous-picture");
        Camera.Parameters back = sizes(0, "1600x1200,1280x720,2048x1536",
                "1280x720,640x360,1920x1080", "auto");
        SelfiCamera cam = open();
        assertEquals("1280x960", front.get("picture-size"));
        assertEquals("800x600", front.get("preview-size"));
        assertEquals("continuous-picture", front.getFocusMode());
        // Waits out the switch cooldown so the back camera opens and its choices are made.
        idle(3000);
        cam.findViewById(R.id.img_switch_camera).performClick();
        assertEquals("1600x1200", back.get("picture-size"));
        assertEquals("640x360", back.get("preview-size"));
        assertEquals("auto", back.getFocusMode());
    }

    @Test
    public void filterIndicesGiveSixteenDistinctFilters() {
        SelfiCamera cam = open();
        TextView name = cam.findViewById(R.id.filter_name);
        cam.findViewById(R.id.filter).performClick();
        Set<Object> classes = new HashSet<>(), names = new HashSet<>(), colours = new HashSet<>();
        // A single skin-toned pixel; every filter must colour it differently, and none may leave
        // it unchanged.
        Bitmap skin = Bitmap.createBitmap(new int[]{Color.rgb(200, 120, 80)}, 1, 1, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 16; i++) {
            // Views 0 to 15 are the thumbnails, and each one's sibling fil_name label must match
            // the name shown.
            View thumb = cam.findViewById(i);
            thumb.performClick();
            TextView label = ((View) thumb.getParent()).findViewById(R.id.fil_name);
            assertEquals(label.getText().toString(), name.getText().toString());
            classes.add(filter(cam).getClass());
            names.add(name.getText().toString());
            colours.add(filter(cam).apply(skin).getPixel(0, 0));
        }
        // Sixteen distinct classes, names and colours: no two indices share a filter.
        assertEquals(16, classes.size());
        assertEquals(16, names.size());
        assertEquals(16, colours.size());
        assertFalse(colours.contains(skin.getPixel(0, 0)));
        GPUImageFilter shownFilter = filter(cam);
        // Tapping 15, the filter already active, must keep the same filter object.
        cam.findViewById(15).performClick();
        assertSame(shownFilter, filter(cam));
    }

    @Test
    public void deniedPermissionsAndFailedShot() throws Exception {
        String camera = Manifest.permission.CAMERA, storage = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        int[] denied = {PackageManager.PERMISSION_DENIED}, granted = {PackageManager.PERMISSION_GRANTED};
        // camera permission taken back before the screen opens: asked for, denied, the screen closes
        Flow.grantAll();
        Activity home = Flow.home();
        home.findViewById(R.id.selfieImageView).performClick();
        // Camera is denied after the tap but before the screen is created, so SelfiCamera's own
        // check asks with code 111.
        shadowOf(Flow.app()).denyPermissions(camera);
        SelfiCamera cam = Flow.next(home, SelfiCamera.class);
        assertEquals(111, shadowOf(cam).getLastRequestedPermission().requestCode);
        // The test answers the request itself; denied closes the screen.
        cam.onRequestPermissionsResult(111, new String[]{camera}, denied);
        assertTrue(cam.isFinishing());
        // no storage at the shot: asked for; granted, the capture is saved and Preview opens
        cam = open();
        // Storage is denied after opening, so the request comes at the shot, with code 110.
        shadowOf(Flow.app()).denyPermissions(storage);
        shoot(cam);
        assertEquals(110, shadowOf(cam).getLastRequestedPermission().requestCode);
        shadowOf(Flow.app()).grantPermissions(storage);
        cam.onRequestPermissionsResult(110, new String[]{storage}, granted);
        // Granted, Preview is started with a capture that exists; getNextStartedActivity takes
        // that intent off the queue so later checks see only later starts.
        assertTrue(new File(shadowOf(cam).getNextStartedActivity().getStringExtra("file_cap")).isFile());
        // denied, the screen closes
        shadowOf(Flow.app()).denyPermissions(storage);
        // The same screen shoots again without storage; this time denied closes it.
        shoot(cam);
        cam.onRequestPermissionsResult(110, new String[]{storage}, denied);
        assertTrue(cam.isFinishing());
        // gallery without storage: asked for; granted, Preview opens
        cam = open();
        shadowOf(Flow.app()).denyPermissions(storage);
        cam.findViewById(R.id.gallery).performClick();
        // The gallery button asks with its own code, 100, and granted starts Preview.
        assertEquals(100, shadowOf(cam).getLastRequestedPermission().requestCode);
        cam.onRequestPermissionsResult(100, new String[]{storage}, granted);
        assertEquals(Preview.class.getName(), shadowOf(cam).getNextStartedActivity().getComponent().getClassName());
        // a shot that brings no picture: a message, and the screen starts again
        cam = open();
        cam.capture.performClick();
        Flow.idle();
        // Autofocus succeeds but no picture bytes arrive, so the screen shows the toast, finishes
        // and starts a new SelfiCamera.
        shadowOf(camera(cam)).invokeAutoFocusCallback(true, camera(cam));
        assertEquals("There is some problem in capturing the image, try again", ShadowToast.getTextOfLatestToast());
        assertTrue(cam.isFinishing());
        assertEquals(SelfiCamera.class.getName(), shadowOf(cam).getNextStartedActivity().getComponent().getClassName());
    }
}
