/*
 * A start screen that sends the user into one of three image flows and fills a banner slot with a
 * native ad. The selfie tile opens the camera screen once its permissions are granted. The two
 * gallery tiles open an image picker; its result comes back through onActivityResult and
 * onImagesChosen, is checked in verifyImagePath, and is passed as an "imagePath" extra to the
 * accessories editor or the face-tune editor. The flags set on each tap are read again by
 * onRequestPermissionsResult and verifyImagePath, so the chosen action can resume after a
 * permission prompt. A Facebook native ad loads first, and a failure falls back to a Google
 * unified native ad.
 */
package com.evnonex.beautyselfiecamera.beautyeditor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.ImagePicker;
import com.kbeanie.multipicker.api.entity.ChosenImage;
import com.evnonex.beautyselfiecamera.R;
import com.evnonex.beautyselfiecamera.beautylib.AppUtils;
import com.evnonex.beautyselfiecamera.selficam.SelfiCamera;
import com.evnonex.beautyselfiecamera.utils.ScanFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

public class CategoryActivity extends Activity implements View.OnClickListener, ImagePickerCallback {
    /**
     * Static, so it holds the params of the container from whichever instance last ran
     * displayNativeAd, and its height is changed in place there.
     */
    static ViewGroup.LayoutParams layoutParams;
    /**
     * Static, so showToast can cancel the previous toast before showing a new one, even one shown
     * by an earlier instance.
     */
    private static Toast toast;
    /**
     * Created anew by showDialog for each RESULT_OK result and closed by the picker callbacks
     * through dismissDialog.
     */
    ProgressDialog dialog;
    ImageView bannerlogo;
    AdRequest adRequest;
    private ScanFile scanFile;
    private Context context;
    /**
     * Tap debounce: set on a tile tap and cleared by a runnable posted 1000 ms later, so taps in
     * between are ignored.
     */
    private boolean IsClicked = false;
    /**
     * True only after a tap on freeImageView, which makes verifyImagePath open AccessoriesActivity
     * instead of FaceTuneEditor.
     */
    private boolean isMakeUpCLicked = false;
    /**
     * These two flags record which flow a tap started, so onRequestPermissionsResult knows whether
     * to open the camera or the picker once permissions are granted.
     */
    private boolean choosenCamera = false;
    private boolean choosenGallery = false;
    private InterstitialAd interstitial;
    private ImagePicker imagePicker;
    private LinearLayout nativeAdContainer;
    private LayoutInflater inflater;
    private LinearLayout adView;
    /**
     * Screen height in pixels, read in onCreate before displayNativeAd uses it to size the ad
     * container.
     */
    private int height;
    private com.facebook.ads.NativeAd nativeAd;
    private AdChoicesView adChoicesView;

    /**
     * Hands the URL to any app that handles ACTION_VIEW, but only when a network is connected; a
     * failure to start, such as no matching app, is caught and printed.
     */
    private void actionView(String url) {
        if (isConnectedToInternet()) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            showToast("Please Check Internet Connection..");
        }
    }

    /**
     * Exceptions are swallowed, which covers a dialog that was never created (null) and one whose
     * window is already gone.
     */
    private void dismissDialog() {
        try {
            dialog.dismiss();
        } catch (Exception e) {

        }
    }

    /**
     * Uses the system density, and the cast truncates; for example, 50 dp at density 3.0 gives 150
     * px, and 50 dp at 1.5 gives 75 px.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Runtime checks apply only on API 23 and up; on older versions permissions are granted at
     * install, so true is returned.
     */
    private boolean hasPermission(String permission) {
        if (isAboveLollipop()) {
            return ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    /**
     * Static, so the display metrics come from the Context that is passed in rather than from this
     * activity.
     */
    public static void inflateAd(com.facebook.ads.NativeAd nativeAd, View adView, Context context) {

        // Create native UI using the ad metadata.
        ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.nativeAdIcon);
        TextView nativeAdTitle = (TextView) adView.findViewById(R.id.nativeAdTitle);
        TextView nativeAdBody = (TextView) adView.findViewById(R.id.nativeAdBody);
        MediaView nativeAdMedia = (MediaView) adView.findViewById(R.id.nativeAdMedia);
        Button nativeAdCallToAction = (Button) adView.findViewById(R.id.nativeAdCallToAction);

        // Setting the Text.
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        nativeAdCallToAction.setVisibility(View.VISIBLE);
        nativeAdTitle.setText(nativeAd.getAdTitle());
        nativeAdBody.setText(nativeAd.getAdBody());

        // Downloading and setting the ad icon.

        com.facebook.ads.NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), nativeAdIcon);

        // Download and setting the cover image.
        com.facebook.ads.NativeAd.Image adCoverImage = nativeAd.getAdCoverImage();
        int width = adCoverImage.getWidth();
        int height = adCoverImage.getHeight();
        WindowManager window = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = window.getDefaultDisplay();
        @SuppressWarnings("deprecation")
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        int screenWidth = outMetrics.widthPixels;
        int screenHeight = outMetrics.heightPixels;
        int imageWidth = screenWidth;
        int displayedImageWidth = imageWidth;
        // The cover is scaled to full screen width and its aspect ratio is kept. For example, a
        // 1200x628 cover on a 1080x1920 screen gives 1080/1200*628 = 565 px, which is under the
        // 640 px cap. A 600x600 cover would give 1080 and be cut to 640.
        int displayedImageHeight = (int) ((double) imageWidth / width * height);
        if (displayedImageHeight > screenHeight / 3) {
            displayedImageHeight = screenHeight / 3;
        }

        LinearLayout.LayoutParams mediaParams = new LinearLayout.LayoutParams(
                displayedImageWidth, displayedImageHeight);
        nativeAdMedia.setLayoutParams(mediaParams);
        nativeAdMedia.setNativeAd(nativeAd);

        // The whole ad view is clickable.
        nativeAd.registerViewForInteraction(adView);

    }

    /**
     * Greater than LOLLIPOP_MR1 means API 23 or higher.
     */
    private boolean isAboveLollipop() {
        return android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    /**
     * Returns false when there is no active network or when the service lookup throws.
     */
    private boolean isConnectedToInternet() {
        try {

            ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = connectivityManager.getActiveNetworkInfo();
            return (network != null && network.isConnected());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private void launchSelfiCam() {
        Intent intent = new Intent(context, SelfiCamera.class);
        startActivity(intent);
    }

    /**
     * Reuses the one AdRequest built in onCreate; it is called at startup and after each close, so
     * a fresh interstitial is waiting for the next startIntent.
     */
    private void requestNewInterstitial() {
        interstitial.loadAd(adRequest);
    }

    /**
     * Modal: it cannot be cancelled by touch or back, so only dismissDialog closes it.
     */
    private void showDialog() {
        dialog = new ProgressDialog(context);
        dialog.setTitle("Downloading file");
        dialog.setMessage("please wait.");
        dialog.setCanceledOnTouchOutside(false);
        dialog.setIndeterminate(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    private void showToast(String str) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * The target activity starts first and the interstitial, if already loaded, is shown over it;
     * if nothing has loaded, navigation goes ahead without an ad.
     */
    private void startIntent(Intent intent) {
        startActivity(intent);
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }

    private boolean verifyImageHeightAndWidth(String picturePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        boolean status = true;
        options.inJustDecodeBounds = true;
        // A missing or unreadable file throws an IOException here, which is caught, so the check
        // below rejects it because its bounds were never set.
        try (FileInputStream in = new FileInputStream(picturePath)) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Bounds stay 0 when the file is missing; a failed decode sets them to -1. inJustDecodeBounds
        // reads only the header, so no pixel memory is allocated.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            status = false;
        }
        return status;
    }

    /**
     * Checks run in this order: null path, GIF extension, unreadable bounds. Each failure shows
     * the same toast and stops. Toasts and navigation go through runOnUiThread so they run on the
     * UI thread whichever thread calls this.
     */
    private void verifyImagePath(final String selectedImagePath) {
        if (selectedImagePath == null) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(context, "Image format not supported..", Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }
        if (dontaccept(selectedImagePath)) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(context, "Image format not supported..", Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }
        if (!verifyImageHeightAndWidth(selectedImagePath)) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(context, "Image format not supported..", Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }
        runOnUiThread(new Runnable() {
            public void run() {
                Intent intent;
                // freeImageView is the only tile that sets isMakeUpCLicked, so it leads to
                // AccessoriesActivity; editorImageView leads to FaceTuneEditor.
                if (isMakeUpCLicked) {
                    intent = new Intent(CategoryActivity.this.context, AccessoriesActivity.class);
                } else {
                    intent = new Intent(CategoryActivity.this.context, FaceTuneEditor.class);
                }
                intent.putExtra("imagePath", selectedImagePath);
                startIntent(intent);
            }
        });
    }


    /**
     * Container height is a third of the screen plus 75 dp plus 15 px. For example, at 1920 px and
     * density 3.0: 640 + 150 + 75 + 15 = 880 px. It relies on height already being set in
     * onCreate.
     */
    void displayNativeAd() {
        nativeAdContainer = (LinearLayout) findViewById(R.id.nativeAdContainer1);
        layoutParams = nativeAdContainer.getLayoutParams();
        int height50 = dpToPx(50);
        layoutParams.height = (height / 3) + height50 + (height50 / 2) + 15;
        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        showNativeAd();
    }

    /**
     * The check is case-sensitive: only ".gif" and ".GIF" are rejected here, and other spellings
     * go on to the bounds check.
     */
    public boolean dontaccept(String s) {
        if (s.endsWith(".GIF")) {
            return true;
        } else {
            if (s.endsWith(".gif")) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // The dialog is shown for any OK result; the picker callbacks onImagesChosen and
            // onError dismiss it.
            showDialog();
            if (requestCode == 3111) {
                // If the picker is missing, it is rebuilt with only the callback set; the metadata
                // and thumbnail settings from onCreate are not applied to it.
                if (imagePicker == null) {
                    imagePicker = new ImagePicker(this);
                    imagePicker.setImagePickerCallback(this);
                }
                imagePicker.submit(data);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The activity finishes first; the temp folder cleanup after it cannot block leaving,
        // because its errors are caught and printed.
        super.onBackPressed();
        try {
            File file = new File(AppUtils.TEMP_FOLDER_NAME);
            if (file.exists()) {
                scanFile.deleteBichooserRecursiveFile(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.selfieImageView:
                // Flags are set before the debounce check, so a rapid second tap still overwrites
                // them even though it does nothing else.
                choosenCamera = true;
                choosenGallery = false;
                isMakeUpCLicked = false;
                if (IsClicked) {
                    return;
                }
                IsClicked = true;
                view.postDelayed(new Runnable() {
                    public void run() {
                        IsClicked = false;
                    }
                }, 1000);
                // REQUEST_PERMISSION_STORAGE is handled in onRequestPermissionsResult, which resumes the
                // chosen action.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The camera flow needs all three entries of AppUtils.permissions; the gallery
                    // flows check only the first two.
                    if (!(hasPermission(AppUtils.permissions[0])
                            && hasPermission(AppUtils.permissions[1]) && hasPermission(AppUtils.permissions[2]))) {
                        ActivityCompat.requestPermissions(this, AppUtils.permissions, AppUtils.REQUEST_PERMISSION_STORAGE);
                    } else {
                        launchSelfiCam();
                    }
                } else {
                    launchSelfiCam();
                }
                return;

            case R.id.freeImageView:
                choosenCamera = false;
                choosenGallery = true;
                isMakeUpCLicked = true;
                if (IsClicked) {
                    return;
                }
                IsClicked = true;
                view.postDelayed(new Runnable() {
                    public void run() {
                        IsClicked = false;
                    }
                }, 1000);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!(hasPermission(AppUtils.permissions[0])
                            && hasPermission(AppUtils.permissions[1]))) {
                        ActivityCompat.requestPermissions(this, AppUtils.permissions, AppUtils.REQUEST_PERMISSION_STORAGE);
                        return;
                    }
                }
                // The gallery tiles break out of the switch to reach pickImage below, while the
                // camera, more-apps and unknown ids return early.
                break;
            case R.id.editorImageView:
                choosenCamera = false;
                choosenGallery = true;
                isMakeUpCLicked = false;
                if (IsClicked) {
                    return;
                }
                IsClicked = true;
                view.postDelayed(new Runnable() {
                    public void run() {
                        IsClicked = false;
                    }
                }, 1000);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!(hasPermission(AppUtils.permissions[0])
                            && hasPermission(AppUtils.permissions[1]))) {
                        ActivityCompat.requestPermissions(this, AppUtils.permissions, AppUtils.REQUEST_PERMISSION_STORAGE);
                        return;
                    }
                }
                break;
            case R.id.moreImageView:
                actionView(AppUtils.MORE_APPS);
                return;
            default:
                return;
        }
        // Reached only from a gallery tile whose permissions are already granted, or on devices
        // below API 23.
        imagePicker.pickImage();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fullscreen must be set before setContentView so that the window flags apply to the
        // layout.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_category);
        context = this;
        bannerlogo = (ImageView) findViewById(R.id.bannerLogo);
        bannerlogo.setVisibility(View.VISIBLE);

        scanFile = new ScanFile(context);
        findViewById(R.id.selfieImageView).setOnClickListener(this);
        findViewById(R.id.editorImageView).setOnClickListener(this);
        findViewById(R.id.freeImageView).setOnClickListener(this);
        findViewById(R.id.moreImageView).setOnClickListener(this);
        WindowManager window = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = window.getDefaultDisplay();
        @SuppressWarnings("deprecation")
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        // Read before displayNativeAd, which sizes the ad container from this height.
        height = outMetrics.heightPixels;
        displayNativeAd();
        adRequest = new AdRequest.Builder().build();
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(AppUtils.INTERSTITIAL_AD_ID);
        // Each close queues a new load, so an interstitial is normally ready for the next
        // navigation.
        interstitial.setAdListener(new AdListener() {
            public void onAdClosed() {
                super.onAdClosed();
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
        imagePicker = new ImagePicker(this);
        // Metadata and thumbnail generation are turned off, so the picker only has to return the
        // original path.
        imagePicker.shouldGenerateMetadata(false);
        imagePicker.shouldGenerateThumbnails(false);
        imagePicker.setImagePickerCallback(this);
    }

    @Override
    public void onError(String message) {
        dismissDialog();
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }


    @Override
    public void onImagesChosen(List<ChosenImage> images) {
        try {
            dismissDialog();
            // Only the first chosen image is used; an empty list throws, and the catch below
            // closes the dialog and shows the error toast.
            String selectedImagePath = images.get(0).getOriginalPath();
            verifyImagePath(selectedImagePath);
        } catch (Exception e) {
            dismissDialog();
            Toast.makeText(this, "image format not supported", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case AppUtils.REQUEST_PERMISSION_STORAGE:
                // When all three permissions are granted, the camera flow resumes, or the gallery
                // flow falls through to pickImage. When only the first two are granted, only a
                // gallery flow resumes. Any other result drops the tap, and the user has to tap
                // again.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                    if (choosenCamera) {
                        launchSelfiCam();
                        return;
                    } else if (!choosenGallery) {
                        return;
                    }
                } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    if (!choosenGallery) {
                        return;
                    }
                } else {
                    return;
                }
                imagePicker.pickImage();
                return;

            default:
                return;
        }
    }

    //Populate the ad view with the ad assets.
    public void populateUnifiedNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        // Both the media view and the fallback image are sized to a third of the screen height,
        // for example 640 px on a 1920 px screen. Video ads show the MediaView and hide the image;
        // other ads show the first image and hide the media view.
        VideoController vc = nativeAd.getVideoController();

// Create a new VideoLifecycleCallbacks object and pass it to the VideoController. The
// VideoController will call methods on this object when events occur in the video
// lifecycle.
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {

            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        com.google.android.gms.ads.formats.MediaView mediaView = adView.findViewById(R.id.popup_appinstall_image);
        int height=context.getResources().getDisplayMetrics().heightPixels;
            ViewGroup.LayoutParams mediaViewLayoutParams=mediaView.getLayoutParams();
        int mediaHeight =(int) (height/3f);
        mediaViewLayoutParams.height = mediaHeight;
       ImageView callImgae = (ImageView) adView.findViewById(R.id.popup_content_image);
        ViewGroup.LayoutParams imageLayoutParams = callImgae.getLayoutParams();
      imageLayoutParams.height = mediaHeight;

        if (vc.hasVideoContent()) {
            mediaView.setLayoutParams(mediaViewLayoutParams);
            adView.setMediaView(mediaView);
            callImgae.setVisibility(View.GONE);
        } else {
            callImgae.setLayoutParams(imageLayoutParams);
            adView.setImageView(callImgae);
            mediaView.setVisibility(View.GONE);
        List<com.google.android.gms.ads.formats.NativeAd.Image> images=nativeAd.getImages();
            if (images.size() > 0) {
                callImgae.setImageDrawable(images.get(0).getDrawable());
            }

        }

        adView.setHeadlineView(adView.findViewById(R.id.popup_appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.popup_appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.popup_appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.popup_appinstall_app_icon));
        View close_native=adView.findViewById(R.id.close_ad_popup);
        // INVISIBLE rather than GONE, so the close button keeps its space in the layout while it
        // can't be seen or tapped.
        close_native.setVisibility(View.INVISIBLE);

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        // The icon is optional, so hide its view when missing.
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        // Called after every asset view has been registered, so the ad is bound with the complete
        // view set.
        adView.setNativeAd(nativeAd);

    }

    //refresh of ad when got error
    public void refreshAd() {
        // Does nothing when offline. A load failure calls this method again, so retries continue
        // until the connectivity check fails.
        if (!isConnectedToInternet()) {
            return;
        }
        AdLoader.Builder builder = new AdLoader.Builder(context, AppUtils.ADMOB_AD_UNIT_ID_SECOND_PAGE);
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                UnifiedNativeAdView adView = (UnifiedNativeAdView) LayoutInflater.from(context)
                        .inflate(R.layout.ad_unified, null);
                populateUnifiedNativeAdView(unifiedNativeAd, adView);
                // On success the placeholder logo is hidden, the container turns white and the
                // populated view is appended to it.
                bannerlogo.setVisibility(View.INVISIBLE);
                nativeAdContainer.setBackgroundColor(context.getResources().getColor(R.color.white));
                nativeAdContainer.addView(adView);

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
                // Retry loading the ad.
                refreshAd();
            }
        })
                .build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }


    void showNativeAd() {
        // The Mobile Ads SDK is initialized here, before the Facebook load, because the fallback
        // in refreshAd depends on it.
        MobileAds.initialize(context, "ca-app-pub-0000000000000000~0000000000");

        nativeAd = new com.facebook.ads.NativeAd(this, AppUtils.NATIVE_AD_ID1);
        nativeAd.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                refreshAd();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // A callback for an ad other than the current nativeAd is ignored, and the logo
                // stays visible as the placeholder.
                if (nativeAd == null || nativeAd != ad) {
                    bannerlogo.setVisibility(View.VISIBLE);
                    return;
                }
                bannerlogo.setVisibility(View.INVISIBLE);
                nativeAdContainer.setBackgroundResource(0);
                // Unregister last ad
                nativeAd.unregisterView();
                // Inflating with a root attaches the layout to nativeAdContainer and returns that
                // root, so adView refers to the container itself.
                adView = (LinearLayout) inflater.inflate(R.layout.ad_unit_new,
                        nativeAdContainer);
                inflateAd(nativeAd, adView, CategoryActivity.this);
                LinearLayout adChoiceNSponsorLayout = (LinearLayout) adView.findViewById(R.id.adChoiceNSponsorLayout);
                // The AdChoices view is created only once per activity and placed first in the
                // sponsor row, so later loads do not add duplicates.
                if (adChoicesView == null) {
                    adChoicesView = new AdChoicesView(context, nativeAd, true);
                    adChoiceNSponsorLayout.addView(adChoicesView, 0);
                }
                nativeAd.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        event.getAction();
                        // Returning false lets touches continue to the ad's normal click handling.
                        return false;
                    }
                });
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Native ad impression
            }
        });
        nativeAd.loadAd();

    }
}
