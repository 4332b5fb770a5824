/*
 * Drives the home screen started by Flow.home: its selfie, editor, free and more-apps tiles, the
 * permission callback, the native ad area and back. The last and pickerOpened helpers read and
 * then clear the shadow's list of started intents, so each check sees only what the latest action
 * started. pickLater and tap first advance the main looper one second so the tile's tap guard has
 * run out. Tests check which activity opens with which imagePath extra, or that a toast appears
 * and nothing opens.
 */
package com.evnonex.beautyselfiecamera.beautyeditor;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.evnonex.beautyselfiecamera.Flow;
import com.evnonex.beautyselfiecamera.R;
import com.evnonex.beautyselfiecamera.beautylib.AppUtils;
import com.evnonex.beautyselfiecamera.selficam.SelfiCamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CategoryActivityTest {
    /**
     * Toast text every rejected pick must show.
     */
    private static final String BAD = "Image format not supported..";

    /** The app screen that {@code home} started last, or null; forgets all started intents. */
    private static Intent last(Activity home) {
        Intent intent = shadowOf(home).peekNextStartedActivity();
        shadowOf(home).clearNextStartedActivities();
        // An intent with no component, such as an implicit one, counts as no app screen.
        return intent == null || intent.getComponent() == null ? null : intent;
    }

    private static Intent opened(Activity home, Class<?> cls) {
        Intent intent = last(home);
        // Comparing class names makes a missing intent fail as the expected name against null
        // instead of throwing.
        assertEquals(cls.getName(), intent == null ? null : intent.getComponent().getClassName());
        return intent;
    }

    /** Whether the picker (request 3111) opened since the last check; forgets all started intents. */
    private static boolean pickerOpened(Activity home) {
        ShadowActivity.IntentForResult request = shadowOf(home).peekNextStartedActivityForResult();
        shadowOf(home).clearNextStartedActivities();
        // 3111 is the picker's request code; no request or any other code gives false.
        return request != null && request.requestCode == 3111;
    }

    /** Taps a tile after the one-second tap guard has run out and picks {@code photo}. */
    private static void pickLater(Activity home, int tile, File photo) {
        // Advancing the clock one second clears the tap guard; resetting toasts makes the latest
        // toast belong to this pick.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ShadowToast.reset();
        Flow.pick(home, tile, photo);
    }

    private static void tap(Activity home, int tile) {
        // Same one-second wait as pickLater, but a bare click with no photo picked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        home.findViewById(tile).performClick();
        Flow.idle();
    }

    @Test
    public void selfieTileAsksForPermissionsThenOpensCamera() {
        Activity home = Flow.home();
        home.findViewById(R.id.selfieImageView).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(101, request.requestCode);
        assertArrayEquals(AppUtils.permissions, request.requestedPermissions);
        assertNull(last(home));
        Flow.grantAll();
        home.onRequestPermissionsResult(101, AppUtils.permissions,
                new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED, PERMISSION_GRANTED});
        opened(home, SelfiCamera.class);
    }

    @Test
    public void selfieTileWithPermissionsOpensCameraAtOnce() {
        Flow.grantAll();
        Activity home = Flow.home();
        home.findViewById(R.id.selfieImageView).performClick();
        assertNull(shadowOf(home).getLastRequestedPermission());
        opened(home, SelfiCamera.class);
    }

    @Test
    public void editorAndFreeTilesOpenTheirEditorsWithThePickedPhoto() {
        Flow.grantAll();
        Activity home = Flow.home();
        File photo = Flow.photo("face.jpg", 320, 480);
        Flow.pick(home, R.id.editorImageView, photo);
        assertEquals(photo.getPath(), opened(home, FaceTuneEditor.class).getStringExtra("imagePath"));

        home.findViewById(R.id.freeImageView).performClick();
        // A second tap right after the first pick falls within the one-second guard and opens no
        // picker.
        assertFalse("a second tap within a second", pickerOpened(home));

        pickLater(home, R.id.freeImageView, photo);
        assertEquals(photo.getPath(), opened(home, AccessoriesActivity.class).getStringExtra("imagePath"));
    }

    @Test
    public void pickedFilesThatAreNotPlainImagesAreRejected() throws Exception {
        Flow.grantAll();
        Activity home = Flow.home();
        File text = new File(home.getCacheDir(), "note.jpg");
        try (FileWriter out = new FileWriter(text)) {
            out.write("not an image");
        }
        // Two GIFs refused by name, a .jpg that holds text, and a file that does not exist.
        File[] rejected = {Flow.photo("a.gif", 64, 64), Flow.photo("b.GIF", 64, 64), text,
                new File(home.getCacheDir(), "missing.jpg")};
        for (File file : rejected) {
            pickLater(home, R.id.editorImageView, file);
            // Each must show BAD and start no screen; the file name labels any failure.
            assertEquals(file.getName(), BAD, ShadowToast.getTextOfLatestToast());
            assertNull(file.getName(), last(home));
        }
        // Only ".gif" and ".GIF" are refused by name; a decodable ".Gif" passes.
        File mixed = Flow.photo("c.Gif", 64, 64);
        pickLater(home, R.id.editorImageView, mixed);
        // No toast at all, and the editor opens on the mixed-case file.
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals(mixed.getPath(), opened(home, FaceTuneEditor.class).getStringExtra("imagePath"));
    }

    @Test
    public void permissionResultsOpenOnlyWhatTheyAllow() {
        Activity home = Flow.home();
        String[] p = AppUtils.permissions;
        // storageOnly grants the first two permissions and denies the third.
        int[] storageOnly = {PERMISSION_GRANTED, PERMISSION_GRANTED, PERMISSION_DENIED};
        int[] all = {PERMISSION_GRANTED, PERMISSION_GRANTED, PERMISSION_GRANTED};

        // Camera needs all three.
        tap(home, R.id.selfieImageView);
        last(home);
        // For the camera, a partial grant, a full denial and an empty result array each open
        // nothing; Android delivers empty arrays when the request is interrupted.
        home.onRequestPermissionsResult(101, p, storageOnly);
        home.onRequestPermissionsResult(101, p, new int[]{PERMISSION_DENIED, PERMISSION_DENIED, PERMISSION_DENIED});
        home.onRequestPermissionsResult(101, p, new int[0]);
        assertNull(shadowOf(home).peekNextStartedActivity());

        // The gallery tiles need only the first two.
        tap(home, R.id.editorImageView);
        last(home);
        // Denying only the first permission keeps the picker shut; granting the first two is
        // enough to open it.
        home.onRequestPermissionsResult(101, p, new int[]{PERMISSION_DENIED, PERMISSION_GRANTED, PERMISSION_GRANTED});
        assertFalse(pickerOpened(home));
        home.onRequestPermissionsResult(101, p, storageOnly);
        assertTrue(pickerOpened(home));
        home.onRequestPermissionsResult(101, p, all);
        assertTrue(pickerOpened(home));
        // An unknown request code is ignored even with all three granted.
        home.onRequestPermissionsResult(7, p, all);
        assertNull(shadowOf(home).peekNextStartedActivity());
    }

    @Test
    public void moreAppsTileOpensTheStoreOnlyWhenOnline() {
        Activity home = Flow.home();
        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With a connected Wi-Fi network the tile starts ACTION_VIEW on AppUtils.MORE_APPS; with
        // no active network it shows a toast instead.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        home.findViewById(R.id.moreImageView).performClick();
        Intent intent = shadowOf(home).peekNextStartedActivity();
        shadowOf(home).clearNextStartedActivities();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(AppUtils.MORE_APPS, intent.getDataString());

        shadowOf(cm).setActiveNetworkInfo(null);
        home.findViewById(R.id.moreImageView).performClick();
        assertEquals("Please Check Internet Connection..", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).peekNextStartedActivity());
    }

    @Test
    public void bannerAreaShowsTheNativeAd() {
        Activity home = Flow.home();
        View container = home.findViewById(R.id.nativeAdContainer1);
        TextView title = container.findViewById(R.id.nativeAdTitle);
        // The native ad title reads Ad and is shown with a laid-out width; the banner logo is
        // INVISIBLE, so it still takes up its space.
        assertEquals("Ad", title.getText().toString());
        assertTrue(title.isShown());
        assertTrue(title.getWidth() > 0);
        assertEquals(View.INVISIBLE, home.findViewById(R.id.bannerLogo).getVisibility());
    }

    @Test
    public void backRemovesTheTempFolderAndCloses() throws Exception {
        Activity home = Flow.home();
        // TEMP_FOLDER_NAME is used directly as a file path; the folder holds a file so the delete
        // must be recursive.
        File temp = new File(AppUtils.TEMP_FOLDER_NAME);
        temp.mkdirs();
        assertTrue(new File(temp, "x.jpg").createNewFile());
        home.onBackPressed();
        assertFalse(temp.exists());
        assertTrue(home.isFinishing());
    }
}
