/*
 * Runs a selfie camera whose live preview is drawn by GPUImage onto a GLSurfaceView through one of
 * sixteen filters, where each filter name and thumbnail share an index. Pressing the shutter
 * starts an optional countdown. When it ends, a photo is taken, decoded into cap_bitmap and saved
 * through ScanFile once storage permission is held. The saved path is then handed to Preview
 * together with the frame flag, the device rotation, the camera id and the filter index.
 * CameraLoader opens the camera in onStart and releases it in onStop, and the static count
 * remembers which camera was chosen last. Alongside this, an interstitial may be shown after each
 * capture, and a pulsing button opens a native ad panel that blocks the other controls while it is
 * visible.
 */
package com.evnonex.beautyselfiecamera.selficam;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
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
import com.evnonex.beautyselfiecamera.utils.ScanFile;

import java.util.List;
import java.util.Random;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Registers itself as the click listener for every toolbar control, so onClick dispatches on the
 * clicked view's id.
 */
public class SelfiCamera extends Activity implements View.OnClickListener {


    /**
     * The three request codes keep the permission prompts apart in onRequestPermissionsResult:
     * camera at start, storage after a capture, and storage before opening the gallery.
     */
    private static final int REQUEST_PERMISSION_CAMERA = 111;

    /**
     * perms[0] is checked before the camera is used, and perms[1] before a photo is saved or
     * Preview is opened from the gallery button.
     */
    String[] perms = {android.Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Sixteen names in the same order as image_effects, so one index picks both a name and a
     * thumbnail; that index is also the view id given to each thumbnail.
     */
    String[] filter_names = {"1977", "AMARO", "BRANNAN",
            "EARLYBIRD", "HEFE", "HUDSON", "INKWELL", "LOMO", "LORD KELVIN",
            "NASHVILLE", "RISE", "SIERRA", "SUTRO", "TOASTER", "VALENCIAL",
            "XPROLL"};
    private int height;

    int currentapiVersion;
    Handler myHandler;
    GLSurfaceView glSurfaceView;
    /**
     * Set to 0 by setPreviewSquare and to 1 by setPreviewRectangle, then passed to Preview as the
     * extra "flag".
     */
    int flag = 0;
    int activeColor;
    int deactiveColor;
    private GPUImage mGPUImage;
    /**
     * Picked at start and by the random button; every path through Image_effect also copies the
     * applied index into filterPosition, which is what ShowAd sends.
     */
    int currentFilterIndex = 0;
    private ScanFile scanFile;
    private static final int PICTURE_SIZE_MAX_WIDTH = 1280;
    /**
     * countDown writes the number currently shown into count_onpause, and onPause copies it into
     * count_onresume so that onResume can restart from it.
     */
    int count_onpause = 0, count_onresume = 0;
    /**
     * Zero, which is also the value left by clearTimer, makes startCaptureImage post the capture
     * with no delay and makes onResume skip restarting a countdown.
     */
    int time = 0;
    private static final int REQUEST_PERMISSION_STORAGE1 = 100;
    int filterPosition = 0;
    /**
     * True from a shutter press until ShowAd; while it is true, onPause cancels the pending
     * capture and onResume restarts it.
     */
    boolean cap_clicked = false;
    /**
     * Holds the decoded photo from takePicture until it has been saved, possibly after the storage
     * prompt, and is then recycled by ShowAd or openGallery.
     */
    Bitmap cap_bitmap = null;
    /**
     * Time of the last accepted camera switch in elapsedRealtime milliseconds, used by
     * switchCamera to ignore rapid repeats.
     */
    private long mLastClickTime = 0;
    private static final int REQUEST_PERMISSION_STORAGE = 110;

    private LinearLayout timer_layout, fil_layout, bar2, bar3, effectsGallery;
    LinearLayout layoutContainer;
    ImageView square, rectangle, timer, random_filter, gallery, capture, effects, line, switch_camera;
    private SeekBar time_bar;
    private TextView fil_name, seekBarValue;
    private View strip1, strip2, background, overlay_view;
    private RelativeLayout camera_layout;
    private ImageButton hide;
    ImageView imageView, iv;
    Animation animation;
    private boolean activityFinished = false;
    /**
     * Thumbnail drawables, indexed in step with filter_names and with the effect values passed to
     * Image_effect.
     */
    private Integer[] image_effects = new Integer[]{R.drawable.first,
            R.drawable.amaro, R.drawable.brannan, R.drawable.earlybird,
            R.drawable.hefe, R.drawable.hudson, R.drawable.inkwell,
            R.drawable.lomo, R.drawable.lordkelvin, R.drawable.nashville,
            R.drawable.rise, R.drawable.sierra, R.drawable.sutro,
            R.drawable.toaster, R.drawable.valencial, R.drawable.xproll};

    /**
     * Static, so it outlives this activity instance, including the finish-and-restart done after a
     * failed capture; 0 means camera id 1 was chosen last, and 1 means another id was.
     */
    private static int count;
    /**
     * Last angle reported by the orientation listener, sent to Preview as "rotation".
     */
    private static int rotation;
    private TextView text_animation = null;
    /**
     * Set for two seconds after a gallery tap so that repeated taps do not open Preview twice.
     */
    private boolean isClicked = false;


    ImageView popUpImageView;
    private LinearLayout requestPopup;
    private Dialog picmaker_dialog = null;

    private Context mContext;
    private CameraHelper mCameraHelper;
    private GPUImageFilter mFilter;
    private CameraLoader mCamera;
    /**
     * While true, onClick ignores every toolbar click; it is set when the native ad panel opens
     * and cleared when the panel closes.
     */
    private boolean IsNativeAdVisible = false;
    private UnifiedNativeAd adviewNative;
    private OrientationEventListener myOrientationEventListener;
    /**
     * Becomes true once a native ad has loaded, and gates inflating the ad view when the popup
     * button is tapped.
     */
    boolean isNativeInstall;
    private InterstitialAd interstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selficam);
        mContext = SelfiCamera.this;
        DisplayMetrics displaymetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        height = displaymetrics.heightPixels;
        // Only the camera permission is asked for here. Storage is requested later, when a photo
        // is saved or the gallery is opened, and a refusal of the camera prompt finishes the
        // activity.
        if (!hasPermission(perms[0])) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    REQUEST_PERMISSION_CAMERA);
        }
        currentapiVersion = Build.VERSION.SDK_INT;
        scanFile = new ScanFile(mContext);

        // for interstitial ad init
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(AppUtils.INTERSTITIAL_AD_ID);

        // Each closed interstitial immediately loads the next one, so one may be ready for the
        // following capture.
        interstitial.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                requestNewInterstitial();

            }
        });

        // Loads the native ad popup and the first interstitial before any capture can happen.
        admobNativeAdinit();
        requestNewInterstitial();

        activeColor = getResources().getColor(R.color.drawable_active);
        deactiveColor = getResources().getColor(R.color.drawable_deactive);

        timer = (ImageView) findViewById(R.id.timer);
        effects = (ImageView) findViewById(R.id.filter);
        switch_camera = (ImageView) findViewById(R.id.img_switch_camera);
        capture = (ImageView) findViewById(R.id.button_capture);
        random_filter = (ImageView) findViewById(R.id.random);
        square = (ImageView) findViewById(R.id.square);
        rectangle = (ImageView) findViewById(R.id.rectangle);

        gallery = (ImageView) findViewById(R.id.gallery);

        effectsGallery = (LinearLayout) findViewById(R.id.effects_gallery);
        fil_layout = (LinearLayout) findViewById(R.id.fil_layout);

        hide = (ImageButton) findViewById(R.id.hide);

        mCameraHelper = new CameraHelper(mContext);
        mCamera = new CameraLoader();

        glSurfaceView = (GLSurfaceView) findViewById(R.id.surfaceView);
        camera_layout = (RelativeLayout) findViewById(R.id.rl);

        fil_name = (TextView) findViewById(R.id.filter_name);
        seekBarValue = (TextView) findViewById(R.id.time_set);
        strip1 = findViewById(R.id.strip1);
        strip2 = findViewById(R.id.strip2);
        background = findViewById(R.id.background);

        time_bar = (SeekBar) findViewById(R.id.seekBar);
        timer_layout = (LinearLayout) findViewById(R.id.bar1);

        bar2 = (LinearLayout) findViewById(R.id.bar2);
        bar3 = (LinearLayout) findViewById(R.id.bar3);
        line = (ImageView) findViewById(R.id.line);


        // Binding GPUImage to the surface view here lets CameraLoader.setUpCamera later hand it
        // the opened camera for filtered preview.
        mGPUImage = new GPUImage(mContext);
        mGPUImage.setGLSurfaceView(glSurfaceView);


        // Records the device angle continuously, so the capture reads whatever angle was last
        // reported when ShowAd runs.
        myOrientationEventListener = new OrientationEventListener(mContext,
                SensorManager.SENSOR_DELAY_NORMAL) {

            @Override
            public void onOrientationChanged(int orientation) {
                rotation = orientation;
            }
        };
        myOrientationEventListener.enable();


        // The switch button is shown only when the device has both a front and a back camera.
        if (!(mCameraHelper.hasFrontCamera() && mCameraHelper.hasBackCamera())) {
            switch_camera.setVisibility(View.GONE);
        }

        // Applies filter 0 at start and shows its name for five seconds; the dark background
        // overlay is hidden after one second.
        Image_effect(currentFilterIndex);
        fil_name.setVisibility(View.VISIBLE);
        fil_name.setText(filter_names[currentFilterIndex]);
        fil_name.setTextSize(30);
        fil_name.postDelayed(new Runnable() {
            @Override
            public void run() {
                fil_name.setVisibility(View.INVISIBLE);
            }
        }, 5000);
        background.postDelayed(new Runnable() {
            @Override
            public void run() {
                background.setVisibility(View.INVISIBLE);
            }
        }, 1000);

        setEventListeners();
        // setIcon_Overlay must run before setIcon_Overlay3, because it is what gives the
        // thumbnails the ids 0 to 15 that setIcon_Overlay3 looks up.
        setIcon_Overlay();
        setIcon_Overlay3(currentFilterIndex);

    }

    private void setEventListeners() {
        timer.setOnClickListener(this);
        random_filter.setOnClickListener(this);
        square.setOnClickListener(this);
        rectangle.setOnClickListener(this);
        switch_camera.setOnClickListener(this);
        capture.setOnClickListener(this);
        hide.setOnClickListener(this);
        gallery.setOnClickListener(this);
        effects.setOnClickListener(this);

    }


    /**
     * Each active* helper tints the toolbar icons, giving the chosen one activeColor and the rest
     * deactiveColor.
     */
    private void activeTimer() {
        random_filter.setColorFilter(deactiveColor);
        gallery.setColorFilter(deactiveColor);
        rectangle.setColorFilter(deactiveColor);
        square.setColorFilter(deactiveColor);
        timer.setColorFilter(activeColor);
    }

    private void activeRandomFilter() {
        random_filter.setColorFilter(activeColor);
        gallery.setColorFilter(deactiveColor);
        rectangle.setColorFilter(deactiveColor);
        square.setColorFilter(deactiveColor);
        timer.setColorFilter(deactiveColor);
    }

    private void activeGallery() {
        random_filter.setColorFilter(deactiveColor);
        gallery.setColorFilter(activeColor);
        rectangle.setColorFilter(deactiveColor);
        square.setColorFilter(deactiveColor);
        timer.setColorFilter(deactiveColor);
    }

    /**
     * Tints both the square and the rectangle icon as active, so either frame choice highlights
     * the pair.
     */
    private void activeRectangle() {
        random_filter.setColorFilter(deactiveColor);
        gallery.setColorFilter(deactiveColor);
        rectangle.setColorFilter(activeColor);
        square.setColorFilter(activeColor);
        timer.setColorFilter(deactiveColor);
    }

    private void activeSquare() {
        random_filter.setColorFilter(deactiveColor);
        gallery.setColorFilter(deactiveColor);
        rectangle.setColorFilter(activeColor);
        square.setColorFilter(activeColor);
        timer.setColorFilter(deactiveColor);
    }

    /**
     * activeFilters and activeCapture leave every toolbar icon in the inactive tint.
     */
    private void activeFilters() {
        random_filter.setColorFilter(deactiveColor);
        gallery.setColorFilter(deactiveColor);
        rectangle.setColorFilter(deactiveColor);
        square.setColorFilter(deactiveColor);
        timer.setColorFilter(deactiveColor);
    }

    private void activeCapture() {
        random_filter.setColorFilter(deactiveColor);
        gallery.setColorFilter(deactiveColor);
        rectangle.setColorFilter(deactiveColor);
        square.setColorFilter(deactiveColor);
        timer.setColorFilter(deactiveColor);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSION_CAMERA:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Opens the camera now, since the onStart attempt ran before the permission
                    // existed.
                    mCamera.onResume();
                } else {
                    resetchanges();
                    finish();
                }
                break;
            case REQUEST_PERMISSION_STORAGE:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Saves the photo kept in cap_bitmap while the prompt was open, then goes on
                    // to Preview exactly as takePicture would have.
                    ShowAd(scanFile.saveImage(cap_bitmap));
                } else {
                    resetchanges();
                    finish();
                }
                break;

            case REQUEST_PERMISSION_STORAGE1:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Same steps as the permitted branch of openGallery, run once access is
                    // granted.
                    clearBitmap(cap_bitmap);
                    clearTimer();
                    startActivity(new Intent(this, Preview.class));
                }
                break;

        }
    }

    @Override
    protected void onPause() {
        if (cap_clicked) {
            myHandler.removeCallbacks(mMyRunnable);
            myHandler.removeMessages(0);
            // The countdown is cancelled while paused. The remaining seconds, which countDown
            // keeps in count_onpause, are stored so that onResume can restart from them, before
            // clearAnimation ends the animation and so moves the countdown on. For example, a 5 s
            // timer paused at 3 resumes with 3 s left.
            count_onresume = count_onpause;
            text_animation.clearAnimation();

        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // With a timed capture pending, the controls stay disabled and both the countdown and the
        // capture resume from the stored seconds; for example, 3 seconds left re-posts the capture
        // after 3000 ms. In every other case the controls are enabled again, which also undoes
        // disableall from openGallery.
        super.onResume();

        if (time > 0 && cap_clicked) {
            disableall();
            seekBarValue.setText(String.valueOf(count_onresume));
            countDown(seekBarValue, count_onresume);
            myHandler.postDelayed(mMyRunnable, count_onresume * 1000);
        } else {
            enableall();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The camera is opened each time the activity becomes visible and released in onStop, so
        // the device camera is free while the screen is hidden.
        mCamera.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mCamera.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops orientation updates, frees the held native ad and releases the camera, ignoring
        // any failure in the release.
        myOrientationEventListener.disable();
        if (adviewNative != null)
            adviewNative.destroy();
        try {
            mCamera.releaseCamera();
        } catch (Exception e) {
        }

    }

    private void clearBitmap(Bitmap bm) {
        // Skips null and already recycled bitmaps, so calling it twice on the same photo is
        // harmless.
        if (bm != null && !bm.isRecycled()) {
            bm.recycle();
        }
    }

    private void clearTimer() {
        // Resets the countdown to zero seconds, which also means the next capture has no delay,
        // and hides the timer bar.
        time = 0;
        time_bar.setProgress(time);
        seekBarValue.setText("");
        timer_layout.setVisibility(View.GONE);
    }

    /**
     * Owns the single open Camera and the current camera id. Every open goes through setUpCamera,
     * and every close goes through releaseCamera.
     */
    private class CameraLoader {
        private int mCurrentCameraId = 0;
        private Camera mCameraInstance;

        public void onResume() {
            // With exactly two cameras, id 1 is reopened unless the last switch chose id 0. In
            // every other case id 0 is used.
            if ((mCameraHelper.getNumberOfCameras() == 2) && (count == 0)) {
                mCurrentCameraId = 1;
            } else {
                mCurrentCameraId = 0;
            }
            setUpCamera(mCurrentCameraId);
        }

        public void onPause() {
            releaseCamera();
        }

        public void switchCamera() {
            releaseCamera();
            // Cycles through the ids; with two cameras 0 becomes 1 and sets count to 0, and 1
            // becomes 0 and sets count to 1. With a single camera, (0 + 1) % 1 keeps id 0.
            mCurrentCameraId = (mCurrentCameraId + 1) % mCameraHelper.getNumberOfCameras();
            if (mCurrentCameraId == 1) {
                count = 0;
            } else {
                count = 1;
            }
            setUpCamera(mCurrentCameraId);
        }

        private void setUpCamera(final int id) {

            // Any failure in this block, including a null camera when the open fails, is
            // swallowed, and the preview is then left unset.
            try {
                // An instance that is still open is reused, so an id change only takes effect
                // after releaseCamera has cleared mCameraInstance.
                if (mCameraInstance == null)
                    mCameraInstance = getCameraInstance(id);
                Camera.Parameters parameters = mCameraInstance.getParameters();
                List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
                // The preview size is matched to 640x480, and the picture size is the largest 4:3
                // size up to PICTURE_SIZE_MAX_WIDTH.
                Camera.Size size = getOptimalPreviewSize(sizes, 640, 480);
                Camera.Size cameraSize = determineBestPictureSize(parameters);
                parameters.setPreviewSize(size.width, size.height);
                parameters.setPictureSize(cameraSize.width, cameraSize.height);

                // Continuous picture focus is used only when the device supports it; mMyRunnable
                // checks this mode to decide whether to autofocus before taking the photo.
                if (parameters.getSupportedFocusModes().contains(
                        Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                }

                mCameraInstance.setParameters(parameters);
                int orientation = mCameraHelper.getCameraDisplayOrientation(
                        SelfiCamera.this, mCurrentCameraId);
                CameraHelper.CameraInfo2 cameraInfo =
                        new CameraHelper.CameraInfo2();
                mCameraHelper.getCameraInfo(mCurrentCameraId, cameraInfo);
                // A front-facing camera's frames are mirrored horizontally for GPUImage and never
                // flipped vertically.
                boolean flipHorizontal = cameraInfo.facing
                        == Camera.CameraInfo.CAMERA_FACING_FRONT;

                if (mCameraInstance != null) {
                    mGPUImage.setUpCamera(mCameraInstance, orientation, flipHorizontal,
                            false);
                }
            } catch (Exception ignored) {
            }
        }

        private Camera getCameraInstance(final int id) {
            Camera c = null;
            try {
                // Returns null when the open throws, and the stack trace is only printed.
                c = mCameraHelper.openCamera(id);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return c;
        }

        private void releaseCamera() {
            try {
                if (mCameraInstance != null) {
                    // Clears the preview callback and stops the preview before releasing the
                    // camera. Nulling the field afterwards lets setUpCamera open a fresh camera
                    // next time.
                    mCamera.mCameraInstance.setPreviewCallback(null);
                    mCameraInstance.stopPreview();
                    mCameraInstance.release();
                    mCameraInstance = null;
                }
            } catch (NullPointerException ignored) {

            }
        }
    }


    private Camera.Size determineBestPictureSize(Camera.Parameters para) {
        return determineBestSize(para.getSupportedPictureSizes(), PICTURE_SIZE_MAX_WIDTH);
    }

    /**
     * Keeps the widest size that is roughly 4:3 and no wider than widthThreshold.
     */
    protected Camera.Size determineBestSize(List<Camera.Size> sizes, int widthThreshold) {
        Camera.Size bestSize = null;
        Camera.Size size;
        int numOfPreviewSizes = sizes.size();
        for (int i = 0; i < numOfPreviewSizes; i++) {
            size = sizes.get(i);
            // The ratio test uses integer division: 1280x960 gives 320 == 320 and passes, while
            // 1280x720 gives 320 vs 240 and fails. So from 1920x1440, 1280x960, 1280x720 and
            // 640x480 under a 1280 limit, the result is 1280x960.
            boolean isDesireRatio = (size.width / 4) == (size.height / 3);
            boolean isBetterSize = bestSize == null || size.width > bestSize.width;
            boolean isInBound = size.width <= widthThreshold;
            if (isDesireRatio && isInBound && isBetterSize) {
                bestSize = size;
            }
        }
        // When no size passes all three tests, the first size the device lists is used.
        if (bestSize == null) {
            return sizes.get(0);
        }
        return bestSize;
    }


    /**
     * First pass: among sizes within 0.1 of the 640/480 ratio (about 1.333), take the height
     * closest to 480. From 1920x1080, 800x600 and 640x480, 1920x1080 is skipped at about 1.78 and
     * 640x480 wins with a difference of 0. A null list returns null.
     */
    private Camera.Size getOptimalPreviewSize(final List<Camera.Size> sizes,
                                              final int mWidth, final int mHeight) {
        final double ASPECT_TOLERANCE = 0.1;
        final double ratio = (double) mWidth / mHeight;
        double minDiff = Double.MAX_VALUE;
        int targetHeight = mHeight;

        if (sizes == null)
            return null;
        Camera.Size optimalSize = null;

        for (final Camera.Size size : sizes) {
            double currentRatio = (double) size.width / size.height;
            if (Math.abs(currentRatio - ratio) > ASPECT_TOLERANCE)
                continue;
            // The strict less-than keeps the earlier size when two heights are equally close.
            if (Math.abs(size.height - targetHeight) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }

        // If no size has a close enough ratio, the second pass ignores the ratio and takes only
        // the height nearest 480.
        if (optimalSize == null) {
            minDiff = Double.MAX_VALUE;
            for (final Camera.Size size : sizes) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }
        return optimalSize;
    }

    /**
     * Returns an index from 0 to array.length - 1; with the sixteen effects that is 0 to 15, and
     * the same filter can come up twice in a row.
     */
    public static int getRandom(Integer[] array) {
        return new Random().nextInt(array.length);
    }

    /**
     * The chosen filter arrives through the callback, and only there are filterPosition, the
     * active filter and a redraw updated.
     */
    protected void Image_effect(final int EffectValue) {
        GPUImageFilterTools ApplyEffect = new GPUImageFilterTools();
        ApplyEffect.Applyeffects(EffectValue, getApplicationContext(),
                new GPUImageFilterTools.OnGpuImageFilterChosenListener() {

                    @Override
                    public void onGpuImageFilterChosenListener(final GPUImageFilter filter) {
                        filterPosition = EffectValue;
                        switchFilterTo(filter);
                        mGPUImage.requestRender();
                    }
                });
    }

    private void switchFilterTo(final GPUImageFilter filter) {
        // A new filter is applied only when none is set yet or its class differs from the current
        // one. A null filter, or one of the same class, leaves the current one in place.
        if (mFilter == null
                || (filter != null && !mFilter.getClass().equals(
                filter.getClass()))) {
            mFilter = filter;
            mGPUImage.setFilter(mFilter);
        }
    }

    /**
     * Runs after the photo has been saved. It closes the dialog if it is open, recycles the bitmap
     * and starts Preview with the saved path, the frame flag, the rotation, the camera id and the
     * filter index.
     */
    public void ShowAd(String path) {
        if (picmaker_dialog != null && picmaker_dialog.isShowing()) {
            picmaker_dialog.dismiss();
        }
        clearBitmap(cap_bitmap);

        Intent intent = new Intent(this, Preview.class);
        intent.putExtra("file_cap", path);
        intent.putExtra("flag", flag);
        intent.putExtra("rotation", rotation);
        intent.putExtra("cameraId", mCamera.mCurrentCameraId);
        intent.putExtra("filterPos", filterPosition);
        startActivity(intent);

        // The interstitial is shown only if one has finished loading; otherwise the capture simply
        // goes on to Preview.
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
        cap_clicked = false;// which are clicked on capture is reset to false
        // again
    }

    /**
     * Disables all eight toolbar controls at once; enableall below undoes exactly the same set.
     */
    public void disableall() {
        switch_camera.setEnabled(false);
        capture.setEnabled(false);
        timer.setEnabled(false);
        rectangle.setEnabled(false);
        square.setEnabled(false);
        random_filter.setEnabled(false);
        effects.setEnabled(false);
        gallery.setEnabled(false);
    }

    public void enableall() {
        switch_camera.setEnabled(true);
        capture.setEnabled(true);
        timer.setEnabled(true);
        rectangle.setEnabled(true);
        square.setEnabled(true);
        random_filter.setEnabled(true);
        effects.setEnabled(true);
        gallery.setEnabled(true);
    }

    @Override
    public void onBackPressed() {

        // Back works in layers. An open ad panel is closed first, and a new ad is requested. Next,
        // an open filter strip is closed. Only then does the default back action run, after which
        // the icons are reset.
        if (layoutContainer.getVisibility() == View.VISIBLE) {
            refreshAdPopUp();
            layoutContainer.removeAllViews();
            layoutContainer.setVisibility(View.GONE);
            IsNativeAdVisible = false;
            return;
        }
        if (fil_layout.getVisibility() == View.VISIBLE) {
            bar2.setVisibility(View.VISIBLE);
            bar3.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
            fil_layout.setVisibility(View.INVISIBLE);

            capture.setEnabled(true);
        } else {
            super.onBackPressed();
            square.setImageResource(R.drawable.square);
            rectangle.setImageResource(R.drawable.rect);
            gallery.setImageResource(R.drawable.selfie_gallery);
            random_filter.setImageResource(R.drawable.shuffle);
            timer.setImageResource(R.drawable.timer);
        }

    }


    /**
     * Shows count, fades it out over one second, then calls itself with count - 1, so a start of 3
     * shows 3, 2 and 1 over about three seconds. It only drives the display, while the capture is
     * timed separately by myHandler.
     */
    private void countDown(TextView textView, final int count) {
        this.text_animation = textView;
        // Zero ends the chain: the seek bar goes back to 0 and the label is cleared. Starting at 0
        // shows nothing at all.
        if (count == 0) {
            time_bar.setProgress(count);
            text_animation.setText("");
            return;
        }
        text_animation.setText(String.valueOf(count));
        Animation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setDuration(1000);
        count_onpause = count;

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // clearAnimation in onPause also ends the animation and so steps the countdown on,
                // which is why onPause stores the count first.
                countDown(text_animation, count - 1);
            }
        });

        text_animation.startAnimation(anim);
    }

    /**
     * Posted by startCaptureImage and onResume to take the photo when the countdown ends; it does
     * nothing if no camera is open.
     */
    private Runnable mMyRunnable = new Runnable() {
        @Override
        public void run() {
            if (mCamera.mCameraInstance != null) {
                // In continuous picture mode the photo is taken at once. In any other mode an
                // autofocus pass runs first, and the photo is taken whether or not focus
                // succeeded.
                if (mCamera.mCameraInstance.getParameters().getFocusMode().equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    try {
                        takePicture();
                    } catch (RuntimeException e) {
                        // If the capture throws, a message is shown, the pending capture and
                        // camera are released, and the activity restarts with its own intent.
                        Toast.makeText(getApplicationContext(), "There is some problem in capturing the image, try again", Toast.LENGTH_SHORT).show();
                        resetchanges();
                        finish();
                        startActivity(getIntent());
                    }
                } else {
                    mCamera.mCameraInstance.autoFocus(new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {
                            try {
                                takePicture();
                            } catch (RuntimeException e) {
                                Toast.makeText(getApplicationContext(), "There is some problem in capturing the image, try again", Toast.LENGTH_SHORT).show();
                                resetchanges();
                                finish();
                                startActivity(getIntent());
                            }
                        }
                    });
                }
            }
        }
    };


    /**
     * Only the JPEG callback is supplied, so the data received is the compressed photo, which is
     * decoded at full size in ARGB_8888.
     */
    private void takePicture() {
        mCamera.mCameraInstance.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                BitmapFactory.Options option = new BitmapFactory.Options();
                option.inSampleSize = 1;
                option.inPreferredConfig = Bitmap.Config.ARGB_8888;
                option.inPurgeable = true;
                option.inInputShareable = true;
                cap_bitmap = BitmapFactory.decodeByteArray(data, 0, data.length,
                        option);
                // Switches GPUImage to redraw only on request once a photo has been taken.
                glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

                // Saves and opens Preview straight away when storage access is held. Otherwise the
                // save waits for the REQUEST_PERMISSION_STORAGE result, which still reads
                // cap_bitmap.
                if (hasPermission(perms[1])) {
                    String path = scanFile.saveImage(cap_bitmap);
                    ShowAd(path);
                } else {
                    ActivityCompat.requestPermissions(SelfiCamera.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            REQUEST_PERMISSION_STORAGE);
                }


            }
        });
    }

    /**
     * Builds one thumbnail per filter from overlay_layout, labelled with its name, and adds it to
     * the effects strip.
     */
    private void setIcon_Overlay() {
        for (int ii = 0; ii < image_effects.length; ii++) {

            overlay_view = getLayoutInflater().inflate(
                    R.layout.overlay_layout, null);
            imageView = (ImageView) overlay_view.findViewById(R.id.overlay_img);

            TextView filter_name = (TextView) overlay_view.findViewById(R.id.fil_name);
            filter_name.setText(filter_names[ii]);
            filter_name.setTextSize(8);
            filter_name.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            // The id equals the filter index, so findViewById(index) in setIcon_Overlay1, 2 and 3
            // finds this thumbnail.
            imageView.setId(ii);
            imageView.setImageResource(image_effects[ii]);

            LinearLayout.LayoutParams imageView_params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            imageView.setLayoutParams(imageView_params);
            imageView.setPadding(5, 5, 5, 5);

            effectsGallery.addView(overlay_view);

        }

    }

    /**
     * Attaches a click listener to each thumbnail. It runs on every setFilters call, and each call
     * replaces the previous listeners.
     */
    private void setIcon_Overlay1() {

        for (int l = 0; l < image_effects.length; l++) {
            final ImageView imageView = (ImageView) findViewById(l);
            imageView.setOnClickListener(new View.OnClickListener() {

                // filterIndex is fixed when the listener is built, from the thumbnail's id, which
                // is its filter index.
                int filterIndex = imageView.getId();

                @Override
                public void onClick(View v) {

                    // Gives the tapped thumbnail a black background and every other thumbnail a
                    // white one.
                    for (int j = 0; j < image_effects.length; j++) {

                        ImageView item = (ImageView) findViewById(j);
                        if (j == v.getId()) {

                            item.setBackgroundColor(Color.BLACK);
                        } else {
                            item.setBackgroundColor(Color.WHITE);
                        }
                    }

                    fil_name.setVisibility(View.VISIBLE);
                    fil_name.setText(filter_names[filterIndex]);
                    fil_name.setTextSize(30);
                    fil_name.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fil_name.setVisibility(View.INVISIBLE);
                        }
                    }, 5000);

                    // Applies the tapped filter, which also sets filterPosition through the
                    // Image_effect callback.
                    Image_effect(filterIndex);
                    System.gc();

                }
            });
        }

    }

    /**
     * Opens the filter strip over the bottom bars and disables the shutter until hideFilters or
     * Back closes the strip again.
     */
    private void setFilters() {

        activeFilters();
        bar2.setVisibility(View.GONE);
        bar3.setVisibility(View.INVISIBLE);
        line.setVisibility(View.GONE);
        timer_layout.setVisibility(View.GONE);
        fil_layout.setVisibility(View.VISIBLE);
        capture.setEnabled(false);
        setIcon_Overlay1();
    }

    /**
     * Shows the seek bar and binds it so that every change updates both the label and time.
     */
    private void setTimer() {

        activeTimer();
        timer_layout.setVisibility(View.VISIBLE);
        time_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // time holds the chosen delay in seconds, which startCaptureImage reads.
                seekBarValue.setText(String.valueOf(progress));
                // The progress is written to the label first and then parsed back, so time always
                // equals the number shown; dragging to 7 gives 7.
                time = Integer.parseInt(seekBarValue.getText().toString());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }

    /**
     * Picks a random filter, applies it, shows its name for five seconds and highlights its
     * thumbnail. For example, index 9 shows NASHVILLE.
     */
    private void setRandomFilter() {

        activeRandomFilter();
        currentFilterIndex = getRandom(image_effects);
        Image_effect(currentFilterIndex);
        fil_name.setVisibility(View.VISIBLE);
        fil_name.setText(filter_names[currentFilterIndex]);
        fil_name.setTextSize(30);
        fil_name.postDelayed(new Runnable() {
            @Override
            public void run() {
                fil_name.setVisibility(View.INVISIBLE);
            }
        }, 5000);
        setIcon_Overlay2(currentFilterIndex);

    }

    /**
     * Hides both strips and sets flag 0; the button then swaps to offer the rectangle.
     */
    private void setPreviewSquare() {
        activeSquare();
        flag = 0;
        square.setVisibility(View.INVISIBLE);
        rectangle.setVisibility(View.VISIBLE);
        strip1.setVisibility(View.INVISIBLE);
        strip2.setVisibility(View.INVISIBLE);
    }

    /**
     * Sizes each strip to half the height left over after a width-by-width square, then shows them
     * and sets flag 1. For a 1080x1920 layout, each strip is (1920 - 1080) / 2 = 420 px, which
     * leaves a 1080x1080 area between them.
     */
    private void setPreviewRectangle() {
        activeRectangle();
        flag = 1;
        int width = camera_layout.getWidth();
        int height = camera_layout.getHeight();
        ViewGroup.LayoutParams params = strip1.getLayoutParams();
        params.height = (height - width) / 2;
        params.width = width;
        strip1.setLayoutParams(params);

        params = strip2.getLayoutParams();
        params.height = (height - width) / 2;
        params.width = width;
        strip2.setLayoutParams(params);

        square.setVisibility(View.VISIBLE);
        rectangle.setVisibility(View.INVISIBLE);
        strip1.setVisibility(View.VISIBLE);
        strip2.setVisibility(View.VISIBLE);
    }

    /**
     * Highlights only the given thumbnail, which is used once at start when all thumbnails are
     * still unmarked.
     */
    private void setIcon_Overlay3(int effectsValue) {
        iv = (ImageView) findViewById(effectsValue);
        iv.setBackgroundColor(Color.BLACK);
    }

    /**
     * Marks thumbnail effectValue black and every other thumbnail white.
     */
    private void setIcon_Overlay2(int effectValue) {
        for (int k = 0; k < image_effects.length; k++) {
            iv = (ImageView) findViewById(k);
            if (effectValue == k) {
                iv.setBackgroundColor(Color.BLACK);
            } else {
                iv.setBackgroundColor(Color.WHITE);
            }
        }
    }

    /**
     * Reverses setFilters: the strip is hidden, the bars return and the shutter is enabled.
     */
    private void hideFilters() {

        fil_layout.setVisibility(View.INVISIBLE);
        bar2.setVisibility(View.VISIBLE);
        bar3.setVisibility(View.VISIBLE);
        line.setVisibility(View.VISIBLE);
        capture.setEnabled(true);
    }

    /**
     * The tint and disableall run before the two-second guard, so a repeated tap still disables
     * the controls but then returns. With storage access, Preview is started without extras after
     * the photo buffer and timer are cleared.
     */
    private void openGallery(View v) {
        activeGallery();
        disableall();
        if (isClicked)
            return;
        isClicked = true;
        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                isClicked = false;
            }
        }, 2000);

        if (hasPermission(perms[1])) {
            clearBitmap(cap_bitmap);
            clearTimer();
            startActivity(new Intent(this, Preview.class));
        } else {
            ActivityCompat.requestPermissions(SelfiCamera.this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_PERMISSION_STORAGE1);

        }
    }


    /**
     * Locks the controls and starts both the visible countdown and the delayed capture from the
     * same time value. With time 5, 5 to 1 are shown and the capture runs after 5000 ms.
     */
    private void startCaptureImage() {
        cap_clicked = true;
        activeCapture();
        disableall();
        timer_layout.setVisibility(View.GONE);
        gallery.setEnabled(false);
        countDown(seekBarValue, time);
        // A new Handler is created on each press; onPause and resetchanges cancel through
        // whichever handler was created last.
        myHandler = new Handler();
        myHandler.postDelayed(mMyRunnable, time * 1000);
    }

    /**
     * Cancels any pending capture, clears the countdown display and seek bar, and releases the
     * camera. Exceptions are swallowed, including the null handler or text view that exist before
     * the first capture.
     */
    private void resetchanges() {
        try {
            myHandler.removeCallbacks(mMyRunnable);
            myHandler.removeMessages(0);
            text_animation.setAnimation(null);
            text_animation.setText("");
            seekBarValue.setText("");
            time_bar.setProgress(0);
            seekBarValue.setText(String.valueOf(0));
            countDown(seekBarValue, 0);
            mCamera.releaseCamera();
        } catch (Exception e) {
        }
    }

    private void switchCamera() {
        // Ignores switches within 2500 ms of the last accepted one. A tap at 10000 ms is accepted,
        // one at 11000 ms is ignored, and one at 12600 ms is accepted again.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 2500) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        mCamera.switchCamera();
    }

    /**
     * True from API 23 onward, the level where permissions are granted at runtime.
     */
    private boolean isAboveLollipop() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    /**
     * Below API 23, permissions are granted at install, so this returns true without checking.
     */
    private boolean hasPermission(String permission) {
        return !isAboveLollipop() || (ActivityCompat.checkSelfPermission(this, permission)
                == PackageManager.PERMISSION_GRANTED);
    }


    @Override
    public void onClick(View v) {
        // While the native ad panel is open, every click on this listener, including the popup
        // button, is ignored.
        if (IsNativeAdVisible)
            return;
        switch (v.getId()) {
            case R.id.timer:
                setTimer();
                break;
            case R.id.random:
                setRandomFilter();
                break;
            case R.id.square:
                setPreviewSquare();
                break;
            case R.id.rectangle:
                setPreviewRectangle();
                break;
            case R.id.img_switch_camera:
                switchCamera();
                break;

            case R.id.button_capture:
                startCaptureImage();
                break;
            case R.id.hide:
                hideFilters();
                break;
            case R.id.gallery:
                openGallery(v);
                break;
            case R.id.filter:
                setFilters();
                break;
            // Stops the pulsing, hides the popup button and opens the ad panel. The ad view is
            // filled only if a native ad has loaded.
            case R.id.popupButton:
                requestPopup.clearAnimation();
                animation.cancel();
                animation.reset();
                requestPopup.setVisibility(View.GONE);
                requestPopup.setEnabled(false);
                layoutContainer.setVisibility(View.VISIBLE);
                IsNativeAdVisible = true;
                if (layoutContainer.getVisibility() == View.VISIBLE && isNativeInstall) {

                    UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                            .inflate(R.layout.ad_unified, null);
                    populateUnifiedNativeAdView(adviewNative, adView);
                    layoutContainer.removeAllViews();
                    layoutContainer.addView(adView);
                }
                break;
        }

    }

    /**
     * Fills the inflated ad layout from nativeAd and registers each view with the ad view. A video
     * goes in the media view; otherwise the first image, if there is one, goes in the image view.
     */
    public void populateUnifiedNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        VideoController vc = nativeAd.getVideoController();

        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        int height = getResources().getDisplayMetrics().heightPixels;
        MediaView mediaView = ((MediaView) adView.findViewById(R.id.popup_appinstall_image));
        ViewGroup.LayoutParams params = mediaView.getLayoutParams();
        // The media area is a third of the screen height, so a 1920 px screen gives 640 px; the
        // image view uses the same height.
        params.height = (int) (height / 3.0f);
        ImageView imageView = (ImageView) adView.findViewById(R.id.popup_content_image);
        ViewGroup.LayoutParams imageViewLayoutParams = imageView.getLayoutParams();
        imageViewLayoutParams.height = params.height;
        if (vc.hasVideoContent()) {
            mediaView.setLayoutParams(params);
            adView.setMediaView(mediaView);
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setLayoutParams(imageViewLayoutParams);
            adView.setImageView(imageView);
            mediaView.setVisibility(View.GONE);
            List<NativeAd.Image> images = nativeAd.getImages();
            if (images.size() > 0) {
                imageView.setImageDrawable(images.get(0).getDrawable());
            }
        }

        adView.setHeadlineView(adView.findViewById(R.id.popup_appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.popup_appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.popup_appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.popup_appinstall_app_icon));

        // Closing the panel empties and hides the container, unblocks the controls and asks for a
        // new ad.
        adView.findViewById(R.id.close_ad_popup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutContainer.removeAllViews();
                layoutContainer.setVisibility(View.GONE);
                IsNativeAdVisible = false;
                refreshAdPopUp();
            }
        });

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        // Hides the icon view when the ad has no icon, and shows it otherwise.
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // Registering the ad last binds it to views that are already filled.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Initialises the ad SDK, finds the popup views and sizes the popup icon. It then requests the
     * first native ad, which reveals the popup button when it arrives.
     */
    private void admobNativeAdinit() {
        // For Popup Ad's
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        requestPopup = (LinearLayout) findViewById(R.id.popupButton);
        layoutContainer = (LinearLayout) findViewById(R.id.layoutContainer);
        animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale);
        popUpImageView = (ImageView) findViewById(R.id.popUpImageView);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.selfie_gallery);
        // Both sides come from the bitmap's width, which makes the icon square at 1.2 times that
        // width; a 100 px bitmap gives 120x120.
        params.width = (int) (bitmap.getWidth() * 1.2f);
        params.height = (int) (bitmap.getWidth() * 1.2f);
        popUpImageView.setLayoutParams(params);
        layoutContainer.setVisibility(View.INVISIBLE);
        requestPopup.setOnClickListener(this);
        // The pulse repeats until the popup button is tapped, which cancels it.
        animation.setRepeatCount(Animation.INFINITE);
        refreshAdPopUp();
    }

    /**
     * Requests one muted native ad. Nothing is requested while offline.
     */
    private void refreshAdPopUp() {
        if (!isConnectedToInternet()) {
            return;
        }
        AdLoader.Builder builder = new AdLoader.Builder(mContext, "ca-app-pub-0000000000000000/0000000000");
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                isNativeInstall = true;
                Bitmap bitmap = null;
                try {
                    // Uses the ad's own icon bitmap when it has a drawable, and a bundled icon
                    // when the ad has no icon or drawable, or reading it throws.
                    if (unifiedNativeAd.getIcon() != null && unifiedNativeAd.getIcon().getDrawable() != null)
                        bitmap = ((BitmapDrawable) unifiedNativeAd.getIcon().getDrawable()).getBitmap();
                    else
                        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_ads);
                } catch (Exception e) {
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_ads);
                }
                popUpImageView.setImageBitmap(bitmap);
                // Only one native ad is kept: the earlier one is destroyed before the new one
                // replaces it and the popup button is shown.
                if (adviewNative != null)
                    adviewNative.destroy();
                adviewNative = unifiedNativeAd;
                requestPopup.setVisibility(View.VISIBLE);
                requestPopup.setEnabled(true);
                requestPopup.startAnimation(animation);
            }
        });

        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);

        // A failed load starts a new refreshAdPopUp at once, and that call again returns early
        // when there is no connection.
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                SelfiCamera.this.refreshAdPopUp();
            }
        }).build();

        adLoader.loadAd(new AdRequest.Builder().build());

    }

    /**
     * Loads the next interstitial that ShowAd may display.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();
        interstitial.loadAd(adRequest);
    }

    /**
     * True as soon as any network reports CONNECTED. A missing service, missing network info or
     * any exception gives false.
     */
    private boolean isConnectedToInternet() {
        try {
            ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo[] info = cm.getAllNetworkInfo();
                if (info != null) {
                    for (int i = 0; i < info.length; i++) {
                        if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                            return true;
                        }
                    }
                }
            }

        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Opens uri with an ACTION_VIEW intent when online, and any failure to start it is ignored;
     * offline, only a toast is shown.
     */
    private void actionView(String uri) {
        if (isConnectedToInternet()) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(uri));
                startActivity(intent);
            } catch (Exception e) {
            }
        } else
            Toast.makeText(SelfiCamera.this, "Please Check Internet Connection..", Toast.LENGTH_SHORT).show();
    }
}
