/*
 * Holds app-wide settings that other classes read straight from static fields: store search
 * strings, ad unit ids, a font asset path, storage folder paths, the runtime permission list with
 * its request code, and arrays of drawable resource ids for overlay items and their thumbnails.
 * There are no methods, and each value is set by a static initializer that runs once, when the
 * class is first loaded. The folder paths therefore capture the external storage directory at that
 * moment. Most fields are public static but not final, so any class can reassign them or edit
 * array entries, and every later reader sees the change.
 */
package com.evnonex.beautyselfiecamera.beautylib;

import android.Manifest;
import android.os.Environment;

import com.evnonex.beautyselfiecamera.R;

import java.io.File;

public class AppUtils {
    /**
     * Not final, so another class can replace this store search string at runtime, and readers get
     * whatever value is current.
     */
    public static String MORE_APPS = "market://search?q=pub:Sample+Developer";
    public static String FREE_APPS = "market://search?q=pub:EXAMPLE STUDIO";
    /**
     * A relative path with no leading slash, so it has to be resolved against the app's assets
     * rather than the file system.
     */
    public static String FONT_STYLE = "fonts/Roboto-Light.ttf";
    public static String NATIVE_AD_ID1 = "YOUR_NATIVE_PLACEMENT_ID_1";
    public static String NATIVE_AD_ID2 = "YOUR_NATIVE_PLACEMENT_ID_2";
    public static String ADMOB_AD_UNIT_ID_SHARE = "ca-app-pub-XXXXXXXXXXXXXXXX/SHARE_UNIT_ID";
    public static String ADMOB_AD_UNIT_ID_SECOND_PAGE = "ca-app-pub-XXXXXXXXXXXXXXXX/SECOND_PAGE_UNIT_ID";
    /**
     * These three are static final with literal initializers, so the compiler copies their values
     * into each class that reads them. Changing one means recompiling those readers, unlike the
     * non-final ids around them.
     */
    public static final String ADMOB_AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/BANNER_UNIT_ID";
    public static final String ADMOB_AD_UNIT_ID_DIALOG = "ca-app-pub-XXXXXXXXXXXXXXXX/DIALOG_UNIT_ID";
    public static final String ADMOB_APP_ID = "ca-app-pub-XXXXXXXXXXXXXXXX~APP_ID";
    public static String GOOGLE_NATIVE_AD_SMALL = "ca-app-pub-XXXXXXXXXXXXXXXX/NATIVE_SMALL_UNIT_ID";
    public static String GOOGLE_NATIVE_AD_MEDIUM = "";
    public static String INTERSTITIAL_AD_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/INTERSTITIAL_UNIT_ID";
    /**
     * Joined with File.separator and ending without a separator, so a caller adds one before a
     * file name, as in TEMP_FOLDER_NAME + File.separator + name.
     */
    public static String TEMP_FOLDER_NAME = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "Beauty Selfie Camera"
            + File.separator + "temp";
    /**
     * Unlike TEMP_FOLDER_NAME, this ends in a slash, so a file name can be appended directly. It
     * is the parent of both the temp folder and PICTURES_FOLDER.
     */
    public static String FOLDER_NAME = Environment.getExternalStorageDirectory()+"/Beauty Selfie Camera/";
    /**
     * Nested one level inside FOLDER_NAME. A File.mkdirs call on this path would also create
     * FOLDER_NAME if it were missing.
     */
    public static String PICTURES_FOLDER = Environment.getExternalStorageDirectory()+"/Beauty Selfie Camera/Beauty Selfie Camera Pictures/";
    public static String URL="http://ads.example/BadgeAd/Android/startadsnew.php?id=com.evnonex.beautyselfiecamera";

    //Permissions
    public static final int REQUEST_PERMISSION_STORAGE = 101;
    /**
     * When this array is passed whole to a permission request, its order fixes the order of the
     * grant results, so index 2 holds the camera result.
     */
    public static String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };

    /**
     * Fourteen entries, the same count as neckThumb, so an index taken from one list is in range
     * for the other.
     */
    public static int[] necklace ={
            R.drawable.necklace1,
            R.drawable.necklace2,
            R.drawable.necklace3,
            R.drawable.necklace4,
            R.drawable.necklace5,
            R.drawable.necklace6,
            R.drawable.necklace7,
            R.drawable.necklace8,
            R.drawable.necklace9,
            R.drawable.necklace10,
            R.drawable.necklace11,
            R.drawable.necklace12,
            R.drawable.necklace13,
            R.drawable.necklace14
    };

    /**
     * Sixteen entries, matching goggleThumb, so index i refers to the same numbered item in both
     * lists.
     */
    public static int[] goggles={
            R.drawable.goggle1,
            R.drawable.goggle2,
            R.drawable.goggle3,
            R.drawable.goggle4,
            R.drawable.goggle5,
            R.drawable.goggle6,
            R.drawable.goggle7,
            R.drawable.goggle8,
            R.drawable.goggle9,
            R.drawable.goggle10,
            R.drawable.goggle11,
            R.drawable.goggle12,
            R.drawable.goggle13,
            R.drawable.goggle14,
            R.drawable.goggle15,
            R.drawable.goggle16
    };

    /**
     * Fifteen entries, matching hairBandThumb, so the thumbnail index can select the full-size
     * band directly.
     */
    public static int[] hairband={
            R.drawable.band1,
            R.drawable.band2,
            R.drawable.band3,
            R.drawable.band4,
            R.drawable.band5,
            R.drawable.band6,
            R.drawable.band7,
            R.drawable.band8,
            R.drawable.band9,
            R.drawable.band10,
            R.drawable.band11,
            R.drawable.band12,
            R.drawable.band13,
            R.drawable.band14,
            R.drawable.band15
    };

    /**
     * Ten entries, the same count as crownThumb, so both lists share one index range, 0 to 9.
     */
    public static int[] crown={
            R.drawable.crown1,
            R.drawable.crown2,
            R.drawable.crown3,
            R.drawable.crown4,
            R.drawable.crown5,
            R.drawable.crown6,
            R.drawable.crown7,
            R.drawable.crown8,
            R.drawable.crown9,
            R.drawable.crown10
    };

    /**
     * Thumbnail list paired by position with crown; adding an item to one list without the other
     * would put the indexes out of step.
     */
    public static int[] crownThumb={
            R.drawable.crown_thumb1,
            R.drawable.crown_thumb2,
            R.drawable.crown_thumb3,
            R.drawable.crown_thumb4,
            R.drawable.crown_thumb5,
            R.drawable.crown_thumb6,
            R.drawable.crown_thumb7,
            R.drawable.crown_thumb8,
            R.drawable.crown_thumb9,
            R.drawable.crown_thumb10
    };

    /**
     * Sixteen entries, the same count as earthummb, so an index chosen in the thumbnail list is in
     * range here.
     */
    public static int[] rings={
            R.drawable.earring1,
            R.drawable.earring2,
            R.drawable.earring3,
            R.drawable.earring4,
            R.drawable.earring5,
            R.drawable.earring6,
            R.drawable.earring7,
            R.drawable.earring8,
            R.drawable.earring9,
            R.drawable.earring10,
            R.drawable.earring11,
            R.drawable.earring12,
            R.drawable.earring13,
            R.drawable.earring14,
            R.drawable.earring15,
            R.drawable.earring16
    };

    public static int[] earthummb={
            R.drawable.earing_thumb1,
            R.drawable.earing_thumb2,
            R.drawable.earing_thumb3,
            R.drawable.earing_thumb4,
            R.drawable.earing_thumb5,
            R.drawable.earing_thumb6,
            R.drawable.earing_thumb7,
            R.drawable.earing_thumb8,
            R.drawable.earing_thumb9,
            R.drawable.earing_thumb10,
            R.drawable.earing_thumb11,
            R.drawable.earing_thumb12,
            R.drawable.earing_thumb13,
            R.drawable.earing_thumb14,
            R.drawable.earing_thumb15,
            R.drawable.earing_thumb16
    };

    /**
     * Java allows the trailing comma after the last id, and it adds no element. The array
     * therefore has 15 entries, like hairThumb.
     */
    public static int[] hairStyle={
            R.drawable.hair1,
            R.drawable.hair2,
            R.drawable.hair3,
            R.drawable.hair4,
            R.drawable.hair5,
            R.drawable.hair6,
            R.drawable.hair7,
            R.drawable.hair8,
            R.drawable.hair9,
            R.drawable.hair10,
            R.drawable.hair11,
            R.drawable.hair12,
            R.drawable.hair13,
            R.drawable.hair14,
            R.drawable.hair15,
    };

    /**
     * Paired by position with hairStyle; both end in a trailing comma and both hold 15 ids.
     */
    public static int[] hairThumb={
            R.drawable.hair_thumb1,
            R.drawable.hair_thumb2,
            R.drawable.hair_thumb3,
            R.drawable.hair_thumb4,
            R.drawable.hair_thumb5,
            R.drawable.hair_thumb6,
            R.drawable.hair_thumb7,
            R.drawable.hair_thumb8,
            R.drawable.hair_thumb9,
            R.drawable.hair_thumb10,
            R.drawable.hair_thumb11,
            R.drawable.hair_thumb12,
            R.drawable.hair_thumb13,
            R.drawable.hair_thumb14,
            R.drawable.hair_thumb15,
    };
    /**
     * Paired by position with hairband; 15 ids, and the trailing comma adds nothing.
     */
    public static int[] hairBandThumb={
            R.drawable.band_thumb1,
            R.drawable.band_thumb2,
            R.drawable.band_thumb3,
            R.drawable.band_thumb4,
            R.drawable.band_thumb5,
            R.drawable.band_thumb6,
            R.drawable.band_thumb7,
            R.drawable.band_thumb8,
            R.drawable.band_thumb9,
            R.drawable.band_thumb10,
            R.drawable.band_thumb11,
            R.drawable.band_thumb12,
            R.drawable.band_thumb13,
            R.drawable.band_thumb14,
            R.drawable.band_thumb15,
    };
    public static int[] neckThumb={
            R.drawable.neck_thumb1,
            R.drawable.neck_thumb2,
            R.drawable.neck_thumb3,
            R.drawable.neck_thumb4,
            R.drawable.neck_thumb5,
            R.drawable.neck_thumb6,
            R.drawable.neck_thumb7,
            R.drawable.neck_thumb8,
            R.drawable.neck_thumb9,
            R.drawable.neck_thumb10,
            R.drawable.neck_thumb11,
            R.drawable.neck_thumb12,
            R.drawable.neck_thumb13,
            R.drawable.neck_thumb14
    };

    /**
     * Paired with goggles by position; the trailing comma leaves 16 entries, matching goggles.
     */
    public static int [] goggleThumb={
            R.drawable.goggle_thumb1,
            R.drawable.goggle_thumb2,
            R.drawable.goggle_thumb3,
            R.drawable.goggle_thumb4,
            R.drawable.goggle_thumb5,
            R.drawable.goggle_thumb6,
            R.drawable.goggle_thumb7,
            R.drawable.goggle_thumb8,
            R.drawable.goggle_thumb9,
            R.drawable.goggle_thumb10,
            R.drawable.goggle_thumb11,
            R.drawable.goggle_thumb12,
            R.drawable.goggle_thumb13,
            R.drawable.goggle_thumb14,
            R.drawable.goggle_thumb15,
            R.drawable.goggle_thumb16,
    };
}
