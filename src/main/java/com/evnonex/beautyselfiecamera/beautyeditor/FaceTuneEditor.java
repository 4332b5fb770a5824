/*
 * Shows a picked photo and routes it through a set of face-editing screens, with ads around them.
 * onCreate scales the image to the screen width and saves a copy in the temp folder. It shows the
 * copy and runs dlib face detection in the background, which fills the public static landmark and
 * rectangle fields. Each bottom option highlights its own icon and label, then starts an editor
 * activity with the current image path. When a matching result code comes back, the image in the
 * returned URI replaces the one on screen. Interstitial ads and a native-ad popup button run
 * alongside: while that popup is open, option clicks are ignored, and closing it requests a new
 * native ad.
 */
package com.evnonex.beautyselfiecamera.beautyeditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.evnonex.beautyselfiecamera.R;
import com.evnonex.beautyselfiecamera.beautylib.AppUtils;
import com.evnonex.beautyselfiecamera.beautylib.Landmark;
import com.evnonex.beautyselfiecamera.utils.ResizeImage;
import com.evnonex.beautyselfiecamera.utils.ScanFile;
import com.tzutalin.dlib.FaceDet;
import com.tzutalin.dlib.VisionDetRet;

import dmax.dialog.SpotsDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class FaceTuneEditor extends Activity implements View.OnClickListener {

    /**
     * Loaded in init; the active* methods give the chosen option activeColor and every other
     * option deactiveColor.
     */
    private int deactiveColor;
    private int activeColor;
    private ImageView editorImageview;
    private TextView txtBlemish, txtEye, txtLips, txtBlush, txtBlur, txtWhitten, txtFoundation; // for color changes
    private ImageView imgBlemish, imgLips, imgEye, imgBlush, imgBlur, imgWhitten, imgFoundation;
    /**
     * The bitmap that is shown and fed to face detection; it is recycled before being replaced and
     * again on back.
     */
    private Bitmap originalBmp;
    /**
     * Starts as the intent extra, then becomes the temp copy's path in onCreate and the returned
     * URI's path after an edit; every editor and ShapesActivity receives it.
     */
    private String imagePath;
    /**
     * interstitial is shown on back and interstitialDone after Done; each reloads itself when
     * closed.
     */
    private InterstitialAd interstitial, interstitialDone;
    /**
     * The animated popup button; it is made visible and enabled only after a native ad has loaded.
     */
    private LinearLayout requestPopup;
    private Context context;

    /**
     * Filled by FaceDetectTask with the landmarks of every detected face, reset in onCreate and
     * cleared on back.
     */
    public static List<Landmark> faceLandmarks;
    /**
     * Left, top, right and bottom of the last face FaceDetectTask handled, mirrored in rect.
     */
    public static int[] faceRects;
    public static Rect rect;

    public int currentapiVersion;
    public Uri imageuri = null;

    private ScanFile scanFile;
    private int height;

    /**
     * Request codes for startActivityForResult; onActivityResult compares the returned resultCode
     * against these same values.
     */
    private int BLEMISH_RESULT_CODE = 300;
    /**
     * Shared by lips, blush and foundation, which differ only in the Options value sent as the
     * isBlushChecked extra.
     */
    private int LIPS_RESULT_CODE = 200;
    private int EYE_RESULT_CODE = 100;
    private int BLUR_RESULT_CODE = 400;
    private int WHITTEN_RESULT_CODE = 500;

    //popup facetuneeditor
    private boolean IsNativeAdVisible = false;
    ImageView popUpImageView;
    Animation animation;
    /**
     * Sent as the isBlushChecked extra so LipColorActivity can tell which of the three bottom
     * options was tapped.
     */
    public enum Options {
        LIPCOLOR,
        BLUSH,
        FOUNDATION
    }

    /**
     * Built once in onCreate and reused for every interstitial load.
     */
    AdRequest adRequest;


    /**
     * Hosts the inflated native ad view; while it is VISIBLE, back closes it instead of leaving
     * the screen.
     */
    LinearLayout layoutContainer;
    /**
     * The most recently loaded native ad; the previous one is destroyed when it is replaced and in
     * onDestroy.
     */
    private UnifiedNativeAd adviewNative;
    /**
     * Becomes true on the first native ad load and is never reset; it gates inflating the ad view.
     */
    boolean isNativeInstall;

    /**
     * Set by FaceDetectTask before copyDatToSdcard reads it.
     */
    String datFilePath;

    /**
     * Decodes the edited image from the result intent's data URI and points imageuri and imagePath
     * at that URI. It returns null if there is no URI or if anything throws, including a null
     * intent, because every exception is swallowed.
     */
    private Bitmap GetImageImageRemaker(Intent data) {
        Bitmap mBitmap = null;
        try {
            Uri contentURI = data.getData();
            if (contentURI != null) {
                mBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), contentURI);
                imageuri = contentURI;
                // From now on, editors receive the URI's path component instead of the temp copy's
                // path.
                imagePath = imageuri.getPath();
            }
        } catch (Exception ignored) {
        }
        return mBitmap;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any of the five editor codes means a new image should be read from data.
        if (resultCode == BLEMISH_RESULT_CODE || resultCode == BLUR_RESULT_CODE ||
                resultCode == LIPS_RESULT_CODE || resultCode == EYE_RESULT_CODE ||
                resultCode == WHITTEN_RESULT_CODE) {

            // Frees the old bitmap's memory before the new one is decoded.
            if (originalBmp != null && !originalBmp.isRecycled()) {
                originalBmp.recycle();
                originalBmp = null;
                System.gc();
            }

            // If decoding failed, originalBmp is null here and the view is cleared.
            originalBmp = GetImageImageRemaker(data);
            editorImageview.setImageBitmap(originalBmp);
        }
        // RESULT_CANCELED re-shows the current bitmap, leaving the image as it was before the
        // editor opened.
        if (resultCode == RESULT_CANCELED) {
            // originalBmp was untouched in this case, so the image before the editor opened is
            // shown again.
            editorImageview.setImageBitmap(originalBmp);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the loaded native ad, if any.
        if (adviewNative != null) {
            adviewNative.destroy();
        }
    }

    @Override
    public void onBackPressed() {
        // While the ad popup is open, back only closes it, clears the block on option clicks and
        // asks for a fresh ad.
        if (layoutContainer.getVisibility() == View.VISIBLE) {
            refreshAdPopUp();
            layoutContainer.removeAllViews();
            layoutContainer.setVisibility(View.GONE);
            IsNativeAdVisible = false;
        } else {
            // Leaving the screen: it clears the landmarks, shows the interstitial if ready,
            // recycles the bitmap and deletes the temp folder; any failure is only printed.
            super.onBackPressed();
            try {
                faceLandmarks.clear();
                if (interstitial.isLoaded()) {
                    interstitial.show();
                }
                if (originalBmp != null && !originalBmp.isRecycled()) {
                    originalBmp.recycle();
                    originalBmp = null;
                    System.gc();

                }
                // The temp folder holds the scaled copy that onCreate saved.
                File tempFile = new File(AppUtils.TEMP_FOLDER_NAME);
                if (tempFile.exists()) {
                    scanFile.deleteRecursiveFile(tempFile);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // While the native ad popup is showing, every click routed here does nothing; the ad's
        // close button has its own listener.
        if (IsNativeAdVisible) {
            return;
        }
        switch (v.getId()) {

            //Blemish route
            case R.id.layoutBlemish:
                // Highlights the option before launching its editor, so the highlight is in place
                // when this screen returns.
                activeBlemish();
                Intent intentBlemish = new Intent(this, BlemishActivity.class);
                intentBlemish.putExtra("imagePath", imagePath);
                startActivityForResult(intentBlemish, BLEMISH_RESULT_CODE);
                break;
            //lips route
            case R.id.layoutLips:
                activeLips();
                Intent intentLips = new Intent(this, LipColorActivity.class);
                intentLips.putExtra("imagePath", imagePath);
                intentLips.putExtra("isBlushChecked", Options.LIPCOLOR);
                startActivityForResult(intentLips, LIPS_RESULT_CODE);
                break;
            // Blush goes to the same activity as lips, with Options.BLUSH as the extra.
            case R.id.layoutBlush:
                activeBlush();
                Intent intentBlush = new Intent(this, LipColorActivity.class);
                intentBlush.putExtra("imagePath", imagePath);
                intentBlush.putExtra("isBlushChecked", Options.BLUSH);
                startActivityForResult(intentBlush, LIPS_RESULT_CODE);
                break;
            // Foundation also uses LipColorActivity, with Options.FOUNDATION.
            case R.id.layoutFoundation:
                activeFoundation();
                Intent intentFoundation = new Intent(this, LipColorActivity.class);
                intentFoundation.putExtra("imagePath", imagePath);
                intentFoundation.putExtra("isBlushChecked", Options.FOUNDATION);
                startActivityForResult(intentFoundation, LIPS_RESULT_CODE);
                break;
            case R.id.layoutBlur:
                activeBlur();
                Intent intentBlur = new Intent(this, BlurActivity.class);
                intentBlur.putExtra("imagePath", imagePath);
                startActivityForResult(intentBlur, BLUR_RESULT_CODE);
                break;
            //eye route
            case R.id.layoutEyes:
                activeEyes();
                Intent intentEye = new Intent(this, EyeColorActivity.class);
                intentEye.putExtra("imagePath", imagePath);
                startActivityForResult(intentEye, EYE_RESULT_CODE);
                break;
            case R.id.layoutWhitten:
                activeWhitten();
                Intent intentWhitten = new Intent(this, WhittenTeethActivity.class);
                intentWhitten.putExtra("imagePath", imagePath);
                startActivityForResult(intentWhitten, WHITTEN_RESULT_CODE);
                break;
            // Starts ShapesActivity without expecting a result, then shows the Done interstitial
            // over it if one is loaded.
            case R.id.facetuneditor_done_btn:
                Intent intent_done = new Intent(this, ShapesActivity.class);
                intent_done.putExtra("imagePath", imagePath);
                startActivity(intent_done);
                if (interstitialDone.isLoaded()) {
                    interstitialDone.show();
                }
                break;
            // Stops and resets the pulse animation and hides and disables the button so it cannot
            // be tapped again. It then opens the container and sets the flag that blocks option
            // clicks.
            case R.id.popupButton:
                requestPopup.clearAnimation();
                animation.cancel();
                animation.reset();
                requestPopup.setVisibility(View.INVISIBLE);
                requestPopup.setEnabled(false);
                layoutContainer.setVisibility(View.VISIBLE);
                IsNativeAdVisible = true;
                if (layoutContainer.getVisibility() == View.VISIBLE) {
                    // The view is built only once an ad has arrived; otherwise the container opens
                    // empty.
                    if (isNativeInstall) {

                        // Inflated with no parent; it is attached only after being filled.
                        UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                                .inflate(R.layout.ad_unified, null);
                        populateUnifiedNativeAdView(adviewNative, adView);

                        // Clears any earlier ad view so that only one ad view is in the container.
                        layoutContainer.removeAllViews();
                        layoutContainer.addView(adView);
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.facetune_editor);
        context = this;
        // Fresh static holders on each creation, so results from an earlier instance do not carry
        // over.
        faceLandmarks = new ArrayList<>();
        faceRects = new int[4];
        rect = new Rect();
        scanFile = new ScanFile(context);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        height = metrics.heightPixels;
        currentapiVersion = android.os.Build.VERSION.SDK_INT;
        final ResizeImage resizeImage = new ResizeImage();
        imagePath = getIntent().getStringExtra("imagePath");

        // Wires the popup views and requests the first native ad before the image is loaded.
        admobNativeAdinit();


        try {
            // Scales the image to the screen width. On any failure, it shows a toast, finishes and
            // returns, so nothing below runs.
            originalBmp = resizeImage.getScaledBitamp(imagePath, metrics.widthPixels);
        } catch (Exception e) {
            showToast("unsupported image file");
            finish();
            return;
        }
        // imagePath now points to the scaled copy that saveBitmap wrote under the temp folder,
        // which back later deletes.
        imagePath = resizeImage.saveBitmap(context, AppUtils.TEMP_FOLDER_NAME, originalBmp);
        editorImageview = (ImageView) findViewById(R.id.editor_image_view);
        editorImageview.setImageBitmap(originalBmp);

        // Must run before any option click, because the active* methods use the views and colors
        // it sets.
        init();
        //done route
        findViewById(R.id.facetuneditor_done_btn).setOnClickListener(this);
        //bottom options routes
        findViewById(R.id.layoutBlemish).setOnClickListener(this);
        findViewById(R.id.layoutLips).setOnClickListener(this);
        findViewById(R.id.layoutEyes).setOnClickListener(this);
        findViewById(R.id.layoutBlush).setOnClickListener(this);
        findViewById(R.id.layoutWhitten).setOnClickListener(this);
        findViewById(R.id.layoutBlur).setOnClickListener(this);
        findViewById(R.id.layoutFoundation).setOnClickListener(this);

        // Started after originalBmp is set, because the task runs detection on that bitmap.
        new FaceDetectTask().execute();

        adRequest = new AdRequest.Builder().build();
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(AppUtils.INTERSTITIAL_AD_ID);

        // Each close triggers a new load, so an ad may be ready for the next back press.
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();


        // A second interstitial on the same unit, used only after Done and reloaded the same way.
        interstitialDone = new InterstitialAd(this);
        interstitialDone.setAdUnitId(AppUtils.INTERSTITIAL_AD_ID);

        interstitialDone.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                requestNewInterstitialDone();
            }
        });
        requestNewInterstitialDone();
    }

    private void admobNativeAdinit() {
        // Initializes the mobile ads SDK with the app id before any ad is requested.
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        requestPopup = (LinearLayout) findViewById(R.id.popupButton);
        layoutContainer = (LinearLayout) findViewById(R.id.layoutContainer);
        // A scale animation set to repeat forever; it is started on the popup button when an ad
        // loads.
        animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale);

        popUpImageView = (ImageView) findViewById(R.id.popUpImageView);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);


        // Sizes the popup icon as a square from the done drawable's width: a 100 px wide drawable
        // gives 120 x 120.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.done);
        params.width = (int) (bitmap.getWidth() * 1.2f);
        params.height = (int) (bitmap.getWidth() * 1.2f);
        popUpImageView.setLayoutParams(params);

        // Hidden until the popup button is tapped.
        layoutContainer.setVisibility(View.INVISIBLE);

        // Popup taps go to onClick's popupButton case.
        requestPopup.setOnClickListener(this);
        animation.setRepeatCount(Animation.INFINITE);
        // Requests the first native ad; it does nothing when offline.
        refreshAdPopUp();
    }


    /**
     * Copies the bundled landmark model to datFilePath in 4096-byte chunks. The read loop ends
     * when read returns 0 or -1. Both streams are closed even if copying fails, and a partly
     * written file is deleted.
     */
    private void copyDatToSdcard() {
        // The bundled landmark model, opened as a raw resource.
        InputStream in = getResources().openRawResource(R.raw.shape_predictor_68_face_landmarks);
        FileOutputStream out = null;
        try {
            // Creates or overwrites the model file at datFilePath.
            out = new FileOutputStream(datFilePath);
            byte[] buff = new byte[4096];
            int read = 0;

            while ((read = in.read(buff)) > 0) {
                out.write(buff, 0, read);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Removes a partial file so that the next exists() check in FaceDetectTask triggers a
            // fresh copy.
            new File(datFilePath).delete();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * face detection task
     */
    private class FaceDetectTask extends AsyncTask<Void, Void, Void> {
        /**
         * Created with the task, shown non-cancellable in onPreExecute and dismissed in
         * onPostExecute, so it blocks the screen for the whole detection.
         */
        AlertDialog dialog = new SpotsDialog(context, R.style.DetectFace);

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The model lives in the app's internal files directory and is copied there only
                // when missing.
                datFilePath = new File(getFilesDir().getAbsolutePath() + "/shape_detector.dat").toString();
                if (!new File(datFilePath).exists()) {
                    copyDatToSdcard();
                }
                // Loads the model from the copied file; this runs on the background thread.
                FaceDet faceDet = new FaceDet(datFilePath);
                // An image with no faces gives an empty list: nothing is filled, and no toast is
                // shown.
                List<VisionDetRet> faceList = faceDet.detect(originalBmp);

                // Each face overwrites faceRects and rect, so they end holding the last face.
                // Landmarks from all faces are appended, with indices restarting at 0: two faces
                // of 5 points each give 10 entries, indexed 0 to 4 twice.
                for (VisionDetRet face : faceList) {
                    faceRects[0] = face.getLeft();
                    faceRects[1] = face.getTop();
                    faceRects[2] = face.getRight();
                    faceRects[3] = face.getBottom();
                    rect.left = faceRects[0];
                    rect.top = faceRects[1];
                    rect.right = faceRects[2];
                    rect.bottom = faceRects[3];
                    // Get all landmarks
                    ArrayList<Point> landmarks = face.getFaceLandmarks();
                    for (int i = 0; i != landmarks.size(); ++i) {
                        PointF pointF = new PointF();
                        pointF.set(landmarks.get(i).x, landmarks.get(i).y);
                        faceLandmarks.add(new Landmark(pointF, i));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // The toast is posted to the UI thread because this code runs on the background
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast("Could not find face...");
                    }
                });
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs whether detection succeeded or not, unblocking the screen.
            dialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * finds the option icons and labels and applies the typeface
     */
    private void init() {
        // Loads the typeface from assets and applies it to every option label and the editor
        // title.
        Typeface typeface = Typeface.createFromAsset(getAssets(), AppUtils.FONT_STYLE);
        activeColor = getResources().getColor(R.color.drawable_active);
        deactiveColor = getResources().getColor(R.color.drawable_deactive);
        imgBlemish = (ImageView) findViewById(R.id.img_blemish);
        imgEye = (ImageView) findViewById(R.id.img_eyes);
        imgLips = (ImageView) findViewById(R.id.img_lips);
        imgBlush = (ImageView) findViewById(R.id.img_blush);
        imgBlur = (ImageView) findViewById(R.id.img_blur);
        imgWhitten = (ImageView) findViewById(R.id.img_whitten);
        imgFoundation = (ImageView) findViewById(R.id.img_foundation);


        txtBlemish = (TextView) findViewById(R.id.txt_blemish);
        txtBlemish.setTypeface(typeface);
        txtEye = (TextView) findViewById(R.id.txt_eyes);
        txtEye.setTypeface(typeface);
        txtLips = (TextView) findViewById(R.id.txt_lips);
        txtLips.setTypeface(typeface);
        txtBlush = (TextView) findViewById(R.id.txt_blush);
        txtBlush.setTypeface(typeface);
        txtBlur = (TextView) findViewById(R.id.txt_blur);
        txtBlur.setTypeface(typeface);
        txtWhitten = (TextView) findViewById(R.id.txt_whitten);
        txtWhitten.setTypeface(typeface);

        TextView txtEditor = (TextView) findViewById(R.id.txt_editor);
        txtEditor.setTypeface(typeface);

        txtFoundation = (TextView) findViewById(R.id.txt_foundation);
        txtFoundation.setTypeface(typeface);
    }

    /**
     * Marks Blemish as selected. Each active* method tints its own icon and label with activeColor
     * and the other six with deactiveColor.
     */
    private void activeBlemish() {
        imgBlemish.setColorFilter(activeColor);
        imgLips.setColorFilter(deactiveColor);
        imgBlush.setColorFilter(deactiveColor);
        imgBlur.setColorFilter(deactiveColor);
        imgFoundation.setColorFilter(deactiveColor);
        imgWhitten.setColorFilter(deactiveColor);
        imgEye.setColorFilter(deactiveColor);

        txtBlemish.setTextColor(activeColor);
        txtLips.setTextColor(deactiveColor);
        txtEye.setTextColor(deactiveColor);
        txtBlush.setTextColor(deactiveColor);
        txtBlur.setTextColor(deactiveColor);
        txtFoundation.setTextColor(deactiveColor);
        txtWhitten.setTextColor(deactiveColor);
    }

    /**
     * Same pattern as activeBlemish, for Lips.
     */
    private void activeLips() {
        imgBlemish.setColorFilter(deactiveColor);
        imgLips.setColorFilter(activeColor);
        imgBlush.setColorFilter(deactiveColor);
        imgBlur.setColorFilter(deactiveColor);
        imgFoundation.setColorFilter(deactiveColor);
        imgWhitten.setColorFilter(deactiveColor);
        imgEye.setColorFilter(deactiveColor);


        txtBlemish.setTextColor(deactiveColor);
        txtLips.setTextColor(activeColor);
        txtEye.setTextColor(deactiveColor);
        txtBlush.setTextColor(deactiveColor);
        txtBlur.setTextColor(deactiveColor);
        txtFoundation.setTextColor(deactiveColor);
        txtWhitten.setTextColor(deactiveColor);
    }

    /**
     * Same pattern, for Eyes.
     */
    private void activeEyes() {
        imgBlemish.setColorFilter(deactiveColor);
        imgLips.setColorFilter(deactiveColor);
        imgBlush.setColorFilter(deactiveColor);
        imgBlur.setColorFilter(deactiveColor);
        imgFoundation.setColorFilter(deactiveColor);
        imgWhitten.setColorFilter(deactiveColor);
        imgEye.setColorFilter(activeColor);


        txtBlemish.setTextColor(deactiveColor);
        txtLips.setTextColor(deactiveColor);
        txtEye.setTextColor(activeColor);
        txtBlush.setTextColor(deactiveColor);
        txtBlur.setTextColor(deactiveColor);
        txtFoundation.setTextColor(deactiveColor);
        txtWhitten.setTextColor(deactiveColor);
    }

    /**
     * Same pattern, for Blush.
     */
    private void activeBlush() {
        imgBlemish.setColorFilter(deactiveColor);
        imgLips.setColorFilter(deactiveColor);
        imgBlush.setColorFilter(activeColor);
        imgBlur.setColorFilter(deactiveColor);
        imgFoundation.setColorFilter(deactiveColor);
        imgWhitten.setColorFilter(deactiveColor);
        imgEye.setColorFilter(deactiveColor);


        txtBlemish.setTextColor(deactiveColor);
        txtLips.setTextColor(deactiveColor);
        txtEye.setTextColor(deactiveColor);
        txtBlush.setTextColor(activeColor);
        txtBlur.setTextColor(deactiveColor);
        txtFoundation.setTextColor(deactiveColor);
        txtWhitten.setTextColor(deactiveColor);
    }

    /**
     * Same pattern, for Foundation.
     */
    private void activeFoundation() {
        imgBlemish.setColorFilter(deactiveColor);
        imgLips.setColorFilter(deactiveColor);
        imgBlush.setColorFilter(deactiveColor);
        imgBlur.setColorFilter(deactiveColor);
        imgFoundation.setColorFilter(activeColor);
        imgWhitten.setColorFilter(deactiveColor);
        imgEye.setColorFilter(deactiveColor);


        txtBlemish.setTextColor(deactiveColor);
        txtLips.setTextColor(deactiveColor);
        txtEye.setTextColor(deactiveColor);
        txtBlush.setTextColor(deactiveColor);
        txtBlur.setTextColor(deactiveColor);
        txtFoundation.setTextColor(activeColor);
        txtWhitten.setTextColor(deactiveColor);
    }

    /**
     * Same pattern, for Blur.
     */
    private void activeBlur() {
        imgBlemish.setColorFilter(deactiveColor);
        imgLips.setColorFilter(deactiveColor);
        imgBlush.setColorFilter(deactiveColor);
        imgBlur.setColorFilter(activeColor);
        imgFoundation.setColorFilter(deactiveColor);
        imgWhitten.setColorFilter(deactiveColor);
        imgEye.setColorFilter(deactiveColor);


        txtBlemish.setTextColor(deactiveColor);
        txtLips.setTextColor(deactiveColor);
        txtEye.setTextColor(deactiveColor);
        txtBlush.setTextColor(deactiveColor);
        txtBlur.setTextColor(activeColor);
        txtFoundation.setTextColor(deactiveColor);
        txtWhitten.setTextColor(deactiveColor);
    }

    /**
     * Same pattern, for Whitten.
     */
    private void activeWhitten() {
        imgBlemish.setColorFilter(deactiveColor);
        imgLips.setColorFilter(deactiveColor);
        imgBlush.setColorFilter(deactiveColor);
        imgBlur.setColorFilter(deactiveColor);
        imgFoundation.setColorFilter(deactiveColor);
        imgWhitten.setColorFilter(activeColor);
        imgEye.setColorFilter(deactiveColor);


        txtBlemish.setTextColor(deactiveColor);
        txtLips.setTextColor(deactiveColor);
        txtEye.setTextColor(deactiveColor);
        txtBlush.setTextColor(deactiveColor);
        txtBlur.setTextColor(deactiveColor);
        txtFoundation.setTextColor(deactiveColor);
        txtWhitten.setTextColor(activeColor);
    }

    /**
     * Called once from onCreate and again from the ad listener after each close.
     */
    private void requestNewInterstitial() {
        interstitial.loadAd(adRequest);
    }

    private void requestNewInterstitialDone() {
        interstitialDone.loadAd(adRequest);
    }

    /**
     * Shared across instances; showToast cancels the previous toast, so a new message replaces the
     * old one instead of queueing behind it.
     */
    private static Toast toast;
    private void showToast(String textToast) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(getApplicationContext(), textToast, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Returns true as soon as any network reports CONNECTED. It returns false if the service is
     * missing, the list is null, nothing is connected or anything throws.
     */
    public boolean isConnectedToInternet() {
        try
        {
            ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (conManager == null)
            {
                return false;
            }
            NetworkInfo[] networkInfo = conManager.getAllNetworkInfo();

            if (networkInfo != null) {
                for (int i = 0; i < networkInfo.length; i++) {
                    if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Fills the inflated ad view. The media area is a third of the screen height (1920 px gives
     * 640), and the image view gets the same height. Video goes to the MediaView; otherwise the
     * first image, if any, goes to the image view.
     */
    public void populateUnifiedNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {

        VideoController vc = nativeAd.getVideoController();
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        DisplayMetrics display = context.getResources().getDisplayMetrics();
        int height = display.heightPixels;
        MediaView mediaview = (MediaView) adView.findViewById(R.id.popup_appinstall_image);
        ViewGroup.LayoutParams mediaParams = mediaview.getLayoutParams();
        mediaParams.height = (int) (height / 3f);
        final ImageView imageView = (ImageView) adView.findViewById(R.id.popup_content_image);
        ViewGroup.LayoutParams imageParams = imageView.getLayoutParams();
        imageParams.height = mediaParams.height;
        if (vc.hasVideoContent()) {

            mediaview.setLayoutParams(mediaParams);
            adView.setMediaView(mediaview);
            // With video, the static image view is hidden.
            imageView.setVisibility(View.GONE);
        } else {

            imageView.setLayoutParams(imageParams);
            adView.setImageView(imageView);
            // Without video, the MediaView is hidden, and the image view stays blank if the ad has
            // no images.
            mediaview.setVisibility(View.GONE);

            List<NativeAd.Image> images = nativeAd.getImages();
            if (images.size() > 0) {
                ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
            }
        }


        adView.setHeadlineView(adView.findViewById(R.id.popup_appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.popup_appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.popup_appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.popup_appinstall_app_icon));

        // Closing hides and empties the container, lifts the click block and requests the next ad.
        adView.findViewById(R.id.close_ad_popup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layoutContainer.removeAllViews();
                layoutContainer.setVisibility(View.GONE);
                IsNativeAdVisible = false;
                refreshAdPopUp();
            }
        });

        // Some assets are guaranteed to be in every UnifiedNativeAd.
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        // These assets aren't guaranteed to be in every UnifiedNativeAd, so it's important to
        // check before trying to display them.

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Loads a native ad for the popup and returns at once when offline. On success, it sets the
     * popup icon, replaces the stored ad and shows the pulsing button. On failure, it starts
     * another request right away, repeating until a load succeeds or the connection check fails.
     */
    private void refreshAdPopUp() {
        if (!isConnectedToInternet()) {
            return;
        }

        AdLoader.Builder builder = new AdLoader.Builder(context, "ca-app-pub-0000000000000000/0000000000");
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                // Lets the popupButton click inflate and fill the ad view.
                isNativeInstall = true;
                Bitmap bm;

                try {
                    // If an icon with a drawable exists, its drawable is used. Otherwise the bundled
                    // image is used. A drawable that is not a BitmapDrawable throws here and also
                    // falls back to the bundled image.
                    if (unifiedNativeAd.getIcon() != null && unifiedNativeAd.getIcon().getDrawable() != null) {
                        bm = ((BitmapDrawable) unifiedNativeAd.getIcon().getDrawable()).getBitmap();
                    } else {
                        bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_ads);
                    }
                } catch (Exception e) {
                    bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_ads);
                }
                popUpImageView.setImageBitmap(bm);
                // Destroys the previous ad before the new one takes its place.
                if (adviewNative != null) {
                    adviewNative.destroy();
                }
                // The ad that the next popupButton tap will show.
                adviewNative = unifiedNativeAd;
                requestPopup.setVisibility(View.VISIBLE);
                requestPopup.setEnabled(true);
                requestPopup.startAnimation(animation);
            }
        });

        // Video ads start muted.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);


        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                refreshAdPopUp();
            }
        }).build();
        // Each call loads with a fresh request.
        adLoader.loadAd(new AdRequest.Builder().build());
    }

}
