/*
 * Loads a photo from the path in the launch intent and shows it either as a plain preview or
 * inside a draggable SandboxView over a chosen shape background. The user can apply GPU overlay
 * effects, recolor the shape, and save the visible result to a PNG that is handed to a share
 * activity. Three bottom tabs (edit, shapes, share) go through onClick, which switches the
 * galleries and the two display areas. The flags galleryshow and isShapesEnabled decide where a
 * filtered bitmap is shown and which bitmap gets shared. Each effect starts again from
 * originalBmp, and applyEffects holds the latest result. A native ad fills a pulsing popup button;
 * while its panel is open, clicks are ignored, and an interstitial loaded at share time is shown
 * when the share screen returns.
 */
package com.evnonex.beautyselfiecamera.beautyeditor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.evnonex.beautyselfiecamera.beautylib.SandboxView;
import com.evnonex.beautyselfiecamera.selficam.GPUImageFilterTools;
import com.photo.sharekit.Photoshare;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Serves as the click listener for the three tab buttons, the color button and the ad popup
 * button; onCreate and admobNativeAdinit register it.
 */
public class ShapesActivity extends Activity implements View.OnClickListener {
	private FrameLayout facetuneBackgrndFram, image_view;
	private RelativeLayout facetune_parent, facetune_imagescrn;
	/**
	 * aply_dfrntshape_id is the drawable resource id of the current shape; onCreate starts it at
	 * R.drawable.genda, and both the shape gallery and the color fill read it.
	 */
	private int aply_dfrntshape_id, height;
	/**
	 * The recolored shape bitmap that this activity owns; setbackgroundtoshapes recycles the
	 * previous one after the replacement is installed, and onDestroy recycles the last one.
	 */
	private Bitmap shapeBmp;
	private TextView txt_shape, txt_editShare;
	private TextView txtEdit, txtShare, txtShapes;
	private ImageView previewImage, color_btn,
			imgEdit, imgShare, imgShapes;
	private GPUImageFilter mFilter;
	/**
	 * Once a color has been picked this stays true, so every later shape choice is recolored with
	 * fillcolor instead of using the drawable as it is.
	 */
	private boolean iscolorfill = false;
	/**
	 * True while the shape screen is the visible area; the share button then captures that screen
	 * with save() instead of sharing applyEffects directly.
	 */
	private boolean galleryshow;
	private LinearLayout shapes_gallery,effects_gallery,scrollLayout;
	/**
	 * Thumbnails for the shape gallery; entry i pairs with facetune_shapes_img[i], and both arrays
	 * hold 20 entries, because clicks look up the shape by the thumbnail's index id.
	 */
	int[] facetune_shapes_id = new int[] { R.drawable.facetune2,
			R.drawable.facetune1, R.drawable.facetune3, R.drawable.facetune4,
			R.drawable.facetune5, R.drawable.facetune6, R.drawable.facetune7,
			R.drawable.facetune8, R.drawable.faceutne9, R.drawable.facetune10,
			R.drawable.facetune11, R.drawable.facetune12, R.drawable.facetune13,
			R.drawable.facetune14, R.drawable.facetune15, R.drawable.facetune16,
			R.drawable.facetune17, R.drawable.faceutne18, R.drawable.facetune19,
			R.drawable.facetune20 };
	final int[] facetune_shapes_img = new int[] { R.drawable.genda,
			R.drawable.cloud, R.drawable.tree, R.drawable.butterfly,
			R.drawable.flower, R.drawable.rabbit, R.drawable.deer,
			R.drawable.zebra, R.drawable.lion, R.drawable.snale,
			R.drawable.crushedheart, R.drawable.heartcld,
			R.drawable.complte2hrt, R.drawable.heartbulb,
			R.drawable.bettlehert, R.drawable.bettle, R.drawable.ocatgon,
			R.drawable.shape_circle, R.drawable.star, R.drawable.rhombous };
	/**
	 * Request code whose result branch in onActivityResult reloads originalBmp from the
	 * "imagePath" extra of the returned intent.
	 */
	private final int REQUEST_CODE_TEXT_EDITOR = 15;
	private String imagePath = null;
	private View shapeScreenView = null;
	/**
	 * The decoded source photo; every effect pick restarts from it, and a text editor result
	 * replaces it.
	 */
	private Bitmap originalBmp = null;
	/**
	 * Refers to the shape screen's drawing cache captured by save(); it is recycled before each
	 * new capture and in onDestroy.
	 */
	private Bitmap final_image = null;
	ImageView popUpImageView;
	LinearLayout layoutContainer;
	AdRequest adRequest;
	private InterstitialAd interstitial;
	Animation animation;
	Context context;
	private LinearLayout requestPopup;
	private UnifiedNativeAd adviewNative;
	boolean isNativeInstall;
	/**
	 * True while the native ad panel is open; onClick returns at once for every view while it is
	 * set.
	 */
	private boolean IsNativeAdVisible;
	private int activeColor, deactiveColor;
	private int fillcolor;
	/**
	 * The overlay in use on this screen, -1 until one is chosen. Choosing it again is skipped by
	 * the check in setIcon_Vintage.
	 */
	public int overlayid = -1; 
	/**
	 * Static, so a toast from an earlier call, even one made by another instance, is cancelled
	 * before the next one is shown.
	 */
	private static Toast toast;
	/**
	 * Small overlay thumbnails; index i pairs with vintage_large_img[i], and both arrays hold 13
	 * entries.
	 */
	int[] vintage_id = new int[] { R.drawable.vintage_pic_small1,
			R.drawable.vintage_pic_small2, R.drawable.vintage_pic_small3,
			R.drawable.vintage_pic_small4, R.drawable.vintage_pic_small5,
			R.drawable.vintage_pic_small6, R.drawable.vintage_pic_small7,
			R.drawable.vintage_pic_small8, R.drawable.vintage_pic_small9,
			R.drawable.vintage_pic_small10, R.drawable.vintage_pic_small11,
			R.drawable.vintage_pic_small12, R.drawable.vintage_pic_small13 };
	int[] vintage_large_img = new int[] { R.drawable.vintage_pic1,
			R.drawable.vintage_pic2, R.drawable.vintage_pic3,
			R.drawable.vintage_pic4, R.drawable.vintage_pic5,
			R.drawable.vintage_pic6, R.drawable.vintage_pic7,
			R.drawable.vintage_pic8, R.drawable.vintage_pic9,
			R.drawable.vintage_pic10, R.drawable.vintage_pic11,
			R.drawable.vintage_pic12, R.drawable.vintage_pic13 };
    private GPUImage mGPUImage;
    /**
     * The bitmap currently on screen, either originalBmp or the last filtered copy; share and the
     * shapes tab use it.
     */
    private Bitmap applyEffects = null;
	/**
	 * Set once a filtered result has been placed in a SandboxView; the next effect pick then
	 * recycles GPUImageFilterTools.overlayBmp before building a new filter.
	 */
	private Boolean isEffectApplied=false;
	/**
	 * Set only by the shapes tab and never cleared, so after the first visit filtered results
	 * always go to the SandboxView.
	 */
	private Boolean isShapesEnabled=false;
/**
 * Request code for the share activity; its return triggers the interstitial.
 */
private int	INTERSTITIAL_AD_RESULT =700;
	/**
	 * Share-click debounce flag that a delayed runnable clears after one second.
	 */
	private boolean isClicked = false;

	public ShapesActivity() {
	}

	/**
	 * Decodes the image behind the intent's data URI through MediaStore and records the URI path
	 * in imagePath. It returns null when there is no URI or when any exception is thrown.
	 */
	private Bitmap GetImageImageRemaker(Intent intent) {
		try {
			Bitmap bitmap = null;
			Uri intentUri = intent.getData();
			if (intentUri != null) {
				bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), intentUri);
				imagePath = intentUri.getPath();
			}
			return bitmap;
		} catch (Exception e) {
		}
		return null;
	}

	@SuppressWarnings("deprecation")
	private void activeEdit() {
		imgShapes.setColorFilter(deactiveColor);
		txtShapes.setTextColor(deactiveColor);

		imgEdit.setColorFilter(activeColor);
		txtEdit.setTextColor(activeColor);

		imgShare.setColorFilter(deactiveColor);
		txtShare.setTextColor(deactiveColor);
	}

	@SuppressWarnings("deprecation")
	private void activeShapes() {

		imgShapes.setColorFilter(activeColor);
		txtShapes.setTextColor(activeColor);

		imgEdit.setColorFilter(deactiveColor);
		txtEdit.setTextColor(deactiveColor);

		imgShare.setColorFilter(deactiveColor);
		txtShare.setTextColor(deactiveColor);
	}

	@SuppressWarnings("deprecation")
	private void activeShare() {
		imgShapes.setColorFilter(deactiveColor);
		txtShapes.setTextColor(deactiveColor);

		imgEdit.setColorFilter(deactiveColor);
		txtEdit.setTextColor(deactiveColor);

		imgShare.setColorFilter(activeColor);
		txtShare.setTextColor(activeColor);
	}

	@SuppressWarnings("deprecation")
	private void activeText() {
		imgShapes.setColorFilter(deactiveColor);
		txtShapes.setTextColor(deactiveColor);

		imgEdit.setColorFilter(deactiveColor);
		txtEdit.setTextColor(deactiveColor);

		imgShare.setColorFilter(deactiveColor);
		txtShare.setTextColor(deactiveColor);

	}

	/**
	 * Must run after setContentView and after context is assigned, because it looks up views and
	 * refreshAdPopUp reads context to check connectivity.
	 */
	private void admobNativeAdinit() {
		MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");

		requestPopup = (LinearLayout) findViewById(R.id.popupButton);
		layoutContainer = (LinearLayout) findViewById(R.id.layoutContainer);
		animation = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.scale);

		popUpImageView = (ImageView) findViewById(R.id.popUpImageView);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		Bitmap bitmap_popupImage = BitmapFactory.decodeResource(getResources(),
				R.drawable.share);

		// Both sides come from the share drawable's width, so the popup icon is square: a 100 px
		// wide drawable gives 120 by 120.
		params.width = (int) (bitmap_popupImage.getWidth() * 1.2f);
		params.height = (int) (bitmap_popupImage.getWidth() * 1.2f);

		popUpImageView.setLayoutParams(params);

		layoutContainer.setVisibility(View.INVISIBLE);

		requestPopup.setOnClickListener(this);
		// The scale animation repeats until the popup button is clicked, which cancels and resets
		// it.
		animation.setRepeatCount(Animation.INFINITE);

		refreshAdPopUp();
	}

	private void colorpicker() {
		// The dialog opens on green; OK stores the color and recolors the current shape at once,
		// and Cancel changes nothing.
		yuku.ambilwarna.AmbilWarnaDialog colorPickerDialog = new yuku.ambilwarna.AmbilWarnaDialog(this, Color.GREEN,new yuku.ambilwarna.AmbilWarnaDialog.OnAmbilWarnaListener() {

					@Override
					public void onOk(yuku.ambilwarna.AmbilWarnaDialog dialog, int color) {
						iscolorfill = true;
						 fillcolor = color;
						setbackgroundtoshapes(color);
					}

					@Override
					public void onCancel(yuku.ambilwarna.AmbilWarnaDialog dialog) {
					}
				});
		colorPickerDialog.show();

	}

	/**
	 * Loads the tab colors and finds the tab views and labels, giving the labels the app font.
	 */
	private void init() {

		Typeface facenameTitle = Typeface.createFromAsset(getAssets(), AppUtils.FONT_STYLE);
		activeColor = android.support.v4.content.ContextCompat.getColor(this, R.color.drawable_active);
		deactiveColor = android.support.v4.content.ContextCompat.getColor(this, R.color.drawable_deactive);

		imgEdit = (ImageView) findViewById(R.id.img_edit);

		imgShare = (ImageView) findViewById(R.id.img_share);

		imgShapes = (ImageView) findViewById(R.id.img_shapesEdit);

		txtEdit = (TextView) findViewById(R.id.txt_edit);
		txtEdit.setTypeface(facenameTitle);

		txtShare = (TextView) findViewById(R.id.txt_share);
		txtShare.setTypeface(facenameTitle);

		txtShapes = (TextView) findViewById(R.id.txt_shapesEdit);
		txtShapes.setTypeface(facenameTitle);

		
	}

	/**
	 * Does nothing offline. Otherwise it requests one native ad: on success it shows that ad's
	 * icon in the popup button, and on failure it calls itself again, which checks connectivity
	 * first. onBackPressed and the ad's close button also call it to queue the next ad.
	 */
	private void refreshAdPopUp() {
		if (!isConnectedToInternet())
			return;

		// Refresh Admob Native Ad Data.
		AdLoader.Builder builder = new AdLoader.Builder(context,
				"ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

		builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
			Bitmap bm_icon;

			@Override
			public void onUnifiedNativeAdLoaded(UnifiedNativeAd uNativeAd) {
				isNativeInstall = true;

				// Any failure reading the icon, for example a drawable that is not a
				// BitmapDrawable, lands in the catch and uses the same bundled icon.
				try {
					// No icon, or an icon without a drawable, falls back to the bundled ad drawable,
					// and so does any exception.
					bm_icon = uNativeAd.getIcon() != null && uNativeAd.getIcon()
							.getDrawable() != null ? ((BitmapDrawable) uNativeAd
							.getIcon().getDrawable()).getBitmap()
							: BitmapFactory.decodeResource(getResources(),
									R.drawable.ic_action_ads);

				} catch (Exception e) {

					bm_icon = BitmapFactory.decodeResource(getResources(),
							R.drawable.ic_action_ads);
				}

				popUpImageView.setImageBitmap(bm_icon);

				// The ad being replaced is destroyed, so only the latest loaded ad is held and
				// later shown by the popup.
				if (adviewNative != null)
					adviewNative.destroy();
				adviewNative = uNativeAd;

				requestPopup.setVisibility(View.VISIBLE);
				requestPopup.setEnabled(true);
				requestPopup.startAnimation(animation);
			}

		});

		// Video ads in the popup start muted.
		VideoOptions videoOptions = new VideoOptions.Builder()
				.setStartMuted(true).build();
		NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(
				videoOptions).build();

		builder.withNativeAdOptions(adOptions);

		AdLoader adLoader = builder.withAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
				refreshAdPopUp();
			}

		}).build();

		adLoader.loadAd(new AdRequest.Builder().build());
	}

	/**
	 * Takes a fresh snapshot of the shape screen. The old cache is destroyed and the previous
	 * capture recycled first, so final_image always reflects the current layout. It is called from
	 * the share path before saving.
	 */
	private void save() {

		if (shapeScreenView != null) {
			shapeScreenView.destroyDrawingCache();
		}

		if (final_image != null && !final_image.isRecycled()) {
			final_image.recycle();
			final_image = null;
			System.gc();
		}

		shapeScreenView = facetune_parent.findViewById(R.id.facetune_shape_screen);
		shapeScreenView.setDrawingCacheEnabled(true);
		final_image = shapeScreenView.getDrawingCache();

	}

	/**
	 * Adds one thumbnail per vintage_id entry to the effects gallery. A click builds a filter
	 * through Image_effect and renders originalBmp with it, so effects replace each other instead
	 * of stacking.
	 */
	private void setIcon_Vintage() {
		for (int g = 0; g < vintage_id.length; g++) {
			View items = getLayoutInflater().inflate(
					R.layout.pic_lookup_layout, null);

			final ImageView imageView = (ImageView) items
					.findViewById(R.id.lookup_img);
			// Ids 0 to 12 double as indexes into vintage_large_img when the thumbnail is clicked.
			imageView.setId(g);
			imageView.setImageResource(vintage_id[g]);

			imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			effects_gallery.addView(items);
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (overlayid == ShapesActivity.this.vintage_large_img[imageView
							.getId()])
						return;
					overlayid=ShapesActivity.this.vintage_large_img[imageView
							.getId()];
					
					// Starting from originalBmp, and not from the last result, is what keeps a
					// second overlay from being drawn on top of the first.
					applyEffects=originalBmp;
					// The shared overlay bitmap is recycled only when a previous effect went to
					// the SandboxView, and exceptions while recycling are only printed.
					if(isEffectApplied){
					try{

						if(GPUImageFilterTools.overlayBmp!=null && !GPUImageFilterTools.overlayBmp.isRecycled()){
							GPUImageFilterTools.overlayBmp.recycle();
							GPUImageFilterTools.overlayBmp=null;
							System.gc();
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				 	
					}
					// Passes effect index 24 to GPUImageFilterTools; the chosen filter comes back
					// through switchFilterTo.
					Image_effect(24);
					
					
					try {
						
						applyEffects=mGPUImage.getBitmapWithFilterApplied(applyEffects);
						// In shapes mode the SandboxView is rebuilt around the filtered bitmap;
						// otherwise only the preview image changes.
						if (isShapesEnabled) {
							image_view.removeAllViews();
							SandboxView image = new SandboxView(
									ShapesActivity.this, applyEffects);
							image_view.addView(image);
							isEffectApplied = true;
						} else {
							previewImage.setImageBitmap(applyEffects);
						}
					}catch (NullPointerException e){
						mGPUImage.setImage(originalBmp);
					}catch (OutOfMemoryError e){
						mGPUImage.setImage(originalBmp);
						System.gc();
					}catch (Exception e){

					}

				
				}

			});
		}

	}

	/**
	 * Fills the shape gallery with the 20 thumbnails. A click sets the shape, recolored with
	 * fillcolor if a color has been picked, as the background behind the photo frame.
	 */
	private void setIcon_facetune() {
		for (int g = 0; g < facetune_shapes_id.length; g++) {
			View items = getLayoutInflater().inflate(R.layout.gallery_images,
					null);

			final ImageView imageView = (ImageView) items
					.findViewById(R.id.gallery_img);
			imageView.setId(g);
			imageView.setImageResource(facetune_shapes_id[g]);

			imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			shapes_gallery.addView(items);
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A click on the shape already in use returns early, so it is not decoded or
					// recolored again.
					if (aply_dfrntshape_id == ShapesActivity.this.facetune_shapes_img[imageView
							.getId()])
						return;
					aply_dfrntshape_id = ShapesActivity.this.facetune_shapes_img[imageView
							.getId()];
					if (iscolorfill)
						setbackgroundtoshapes(fillcolor);
					else
						facetuneBackgrndFram.setBackgroundResource(aply_dfrntshape_id);

					facetuneBackgrndFram.invalidate();

				}

			});
		}

	}

	/**
	 * LightingColorFilter(0, color) multiplies each channel by zero and then adds the color, while
	 * alpha stays as it was. Opaque parts of the shape therefore become solid fill color and
	 * transparent parts stay transparent. For example, with fill 0xFF00FF00 a pixel of (200, 50,
	 * 10) becomes (0, 255, 0).
	 */
	private void setbackgroundtoshapes(int filcolor) {
		// The previous bitmap is kept until the new one is installed as background, so the frame
		// never shows a recycled bitmap; if decoding throws, the old one stays in place.
		Bitmap temshapebmp = shapeBmp;
		LightingColorFilter lightingColorFilter = new LightingColorFilter(
				0, filcolor);
		Paint colorPaint = new Paint();
		colorPaint.setColorFilter(lightingColorFilter);
		try {
			shapeBmp = BitmapFactory.decodeResource(getResources(),
					aply_dfrntshape_id).copy(Bitmap.Config.ARGB_8888, true);
			Canvas canvas = new Canvas(shapeBmp);
			// Drawing the mutable copy onto itself through the filter replaces its pixels in
			// place.
			canvas.drawBitmap(shapeBmp, 0, 0, colorPaint);
			facetuneBackgrndFram.setBackgroundDrawable(new BitmapDrawable(shapeBmp));

			if (temshapebmp != null && !temshapebmp.isRecycled()) {
				temshapebmp.recycle();
				System.gc();
			return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows a retry toast if the saved file is missing. Otherwise it starts loading the
	 * interstitial, then opens Photoshare for the file URI with the two ad id extras. The request
	 * code makes onActivityResult show the interstitial if it has loaded by the time the share
	 * screen returns.
	 */
	private void shareImage(final String path) {
		final File imageFile = new File(path);
		if (!imageFile.exists()) {
			showToast("Please try again.");
			return;
		}
		interstitial.loadAd(adRequest);
		// Uri Creation
		Uri uri = Uri.fromFile(imageFile);

		// Share Intent
		Intent intent = new Intent(ShapesActivity.this, Photoshare.class);
		intent.setData(uri);

		// For Interstitial Ad, send the native_ad_id string.
		intent.putExtra("NativeAdId", AppUtils.NATIVE_AD_ID2);

		// For Admob Ad, send the admob ad id.
		intent.putExtra("AdmobAdId", AppUtils.ADMOB_AD_UNIT_ID_SHARE);

		startActivityForResult(intent, INTERSTITIAL_AD_RESULT);

	}
 private void showToast(String s) {
		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT);
		toast.show();
	}

 /**
  * The filter chosen for effectIndex is routed into switchFilterTo.
  */
 protected void Image_effect(int effectIndex) {
		// The listener switches to the returned filter and requests a render, so the GPUImage
		// instance holds the new filter before setIcon_Vintage renders with it.
		GPUImageFilterTools.Applyeffects(effectIndex, ShapesActivity.this,	new GPUImageFilterTools.OnGpuImageFilterChosenListener() {

					@Override
					public void onGpuImageFilterChosenListener(GPUImageFilter filter) {
						switchFilterTo(filter);
						ShapesActivity.this.mGPUImage.requestRender();

					}

				});

	}

	/**
	 * Returns true as soon as any network reports CONNECTED. It returns false when there is no
	 * manager, no network info or an exception, and it reads context, so it is only usable after
	 * onCreate sets it.
	 */
	public boolean isConnectedToInternet() {
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			if (connectivityManager != null) {
				NetworkInfo[] info = connectivityManager.getAllNetworkInfo();

				if (info != null) {
					for (int i = 0; i < info.length; i++)
						if (info[i].getState() == NetworkInfo.State.CONNECTED) {
							return true;
						}
				}
			}
		} catch (Exception e) {
		}

		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After sharing, the interstitial is shown only if it finished loading; otherwise nothing
		// happens.
		if (requestCode == INTERSTITIAL_AD_RESULT) {
			if (interstitial.isLoaded()) {
				interstitial.show();
			} else {
				return;
			}
		}
		else if (requestCode == REQUEST_CODE_TEXT_EDITOR && resultCode == RESULT_OK) {
			// The old photo is recycled before the edited file is decoded in its place, and the
			// display follows the same shapes-or-preview rule as effects.
			if (originalBmp != null&&!originalBmp.isRecycled()) {
		originalBmp.recycle();
		originalBmp=null;
				  System.gc();
			}
			originalBmp = BitmapFactory.decodeFile(data.getStringExtra("imagePath"));
			applyEffects=originalBmp;
			if (isShapesEnabled) {
				facetune_imagescrn.setVisibility(View.VISIBLE);
				image_view.removeAllViews();
				SandboxView image = new SandboxView(ShapesActivity.this, applyEffects);
				image_view.addView(image);
				isEffectApplied = true;
			} else
			 previewImage.setImageBitmap(applyEffects);
		
		}
	}

	@Override
	public void onBackPressed() {
		// The first back press with the ad panel open only closes it and requests a new ad; the
		// next one leaves the activity.
		if (layoutContainer.getVisibility() == View.VISIBLE) {
			refreshAdPopUp();
			layoutContainer.removeAllViews();
			layoutContainer.setVisibility(View.GONE);
			IsNativeAdVisible = false;
		} else {
			super.onBackPressed();
		}

	}

	@SuppressWarnings("static-access")
	@Override
	public void onClick(final View view) {
		// While the native ad panel is open, every click is ignored, including the tab buttons.
		if (IsNativeAdVisible)
			return;

		switch (view.getId()) {
		
		case R.id.factune_shapes_color: {
			colorpicker();
		}
			break;

		case R.id.facetune_share: {
			activeShare();
			// The first share click sets isClicked and the runnable clears it after one second, so
			// rapid repeat clicks within that second return here without saving again. The tab
			// highlight above still changes.
			if (ShapesActivity.this.isClicked)
				return;
			else {
				/** making it `true` for not allowing user to click further */
			ShapesActivity.this.isClicked = true;
				/** posting a runnable with some time delay */
				view.postDelayed(new Runnable() {
					@Override
					public void run() {
						/**
						 * once time is completed setting the value to `false`
						 * so that user can perform action again
						 */
						ShapesActivity.this.isClicked = false;

					}
				}, 1000L);
			}
			Bitmap shareBitmap=null;
			// In shapes mode the composed shape screen is captured; otherwise the current effect
			// bitmap is saved as it is.
			if (galleryshow) {
				
				save();
				shareBitmap=final_image;
			} else {
				
				shareBitmap=applyEffects;
			}
 
			imagePath = saveBitmap(shareBitmap, AppUtils.FOLDER_NAME);

			shareImage(imagePath);

		}
			break;
		case R.id.facetune_edit:

			activeEdit();
			// After the shapes tab has been used, edit keeps the shape screen and swaps the shape
			// gallery for the effects gallery; before that, it shows the plain preview.
			if (isShapesEnabled) {
				galleryshow = true;
				facetune_imagescrn.setVisibility(View.VISIBLE);
				shapes_gallery.setVisibility(View.GONE);
				scrollLayout.setVisibility(View.VISIBLE);
				effects_gallery.setVisibility(View.VISIBLE);
				color_btn.setVisibility(View.GONE);
				previewImage.setVisibility(View.GONE);
			} else {
				galleryshow = false;
				previewImage.setVisibility(View.VISIBLE);
				facetune_imagescrn.setVisibility(View.GONE);
				shapes_gallery.setVisibility(View.GONE);
				scrollLayout.setVisibility(View.VISIBLE);
				effects_gallery.setVisibility(View.VISIBLE);
				color_btn.setVisibility(View.GONE);
			}

			break;

		case R.id.shapesEdit:

			// Entering shapes mode sets isShapesEnabled for the rest of the activity and wraps the
			// current effect bitmap in a new SandboxView.
			galleryshow = true;
			isShapesEnabled=true;
			activeShapes();
			previewImage.setVisibility(View.GONE);
			facetune_imagescrn.setVisibility(View.VISIBLE);
			scrollLayout.setVisibility(View.VISIBLE);
			shapes_gallery.setVisibility(View.VISIBLE);
			effects_gallery.setVisibility(View.GONE);
			color_btn.setVisibility(View.VISIBLE);
			if (applyEffects != null) {
				image_view.removeAllViews();
				SandboxView image = new SandboxView(ShapesActivity.this, applyEffects);
				image_view.addView(image);
				}
			break;
		case R.id.popupButton: {
			// Stops the pulse and hides the button, then fills the panel with the loaded ad if
			// there is one; without a loaded ad the panel opens empty until back is pressed.
			requestPopup.clearAnimation();
			animation.cancel();
			animation.reset();

			requestPopup.setVisibility(View.INVISIBLE);
			requestPopup.setEnabled(false);

			layoutContainer.setVisibility(View.VISIBLE);
			IsNativeAdVisible = true;

			if (layoutContainer.getVisibility() == View.VISIBLE) {
				if (isNativeInstall == true) {
					UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(
							R.layout.ad_unified, null);
					populateUnifiedNativeAdView(adviewNative, adView);
					layoutContainer.removeAllViews();
					layoutContainer.addView(adView);
					return;
				}
				return;
			}
			return;
		}

		default:
			return;
		}

	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shapes_activity);

		context = ShapesActivity.this;

		// Default shape, so a color picked before any shape choice still has a drawable to
		// recolor.
		aply_dfrntshape_id = R.drawable.genda;

		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		height = displayMetrics.heightPixels;

		admobNativeAdinit();

		imagePath = getIntent().getStringExtra("imagePath");

		originalBmp = BitmapFactory.decodeFile(imagePath);
		 // One GPUImage instance serves every effect; switchFilterTo installs filters on it.
		 mGPUImage = new GPUImage(this);
		applyEffects=originalBmp;

		facetune_parent = (RelativeLayout) findViewById(R.id.facetuneshapeparentLayout);
		facetuneBackgrndFram = (FrameLayout) findViewById(R.id.facetuneshapes_background);

		color_btn = (ImageView) findViewById(R.id.factune_shapes_color);

		facetune_imagescrn = (RelativeLayout) findViewById(R.id.facetune_shape_screen);
		image_view = (FrameLayout) findViewById(R.id.facetuneimg_frame);

		shapes_gallery = (LinearLayout) findViewById(R.id.factuneshapeslayout);

		effects_gallery = (LinearLayout) findViewById(R.id.vintage_gallery);
		
		scrollLayout = (LinearLayout) findViewById(R.id.scrollLayout);
		txt_shape = (TextView) findViewById(R.id.txt_shapesEdit);

		txt_editShare = (TextView) findViewById(R.id.txt_editShare);

		// Both galleries stay hidden until the edit or shapes tab is pressed.
		scrollLayout.setVisibility(View.GONE);
		findViewById(R.id.facetune_share).setOnClickListener(this);
		findViewById(R.id.facetune_edit).setOnClickListener(this);
		findViewById(R.id.shapesEdit).setOnClickListener(this);

		previewImage = (ImageView) findViewById(R.id.previewImage);
		previewImage.setImageBitmap(originalBmp);
		facetune_imagescrn.setVisibility(View.GONE);
		

		init();
		adRequest = new AdRequest.Builder().build();
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(AppUtils.INTERSTITIAL_AD_ID);

		Typeface type = Typeface.createFromAsset(getAssets(), AppUtils.FONT_STYLE);
		txt_shape.setTypeface(type);
		txt_editShare.setTypeface(type);
		color_btn.setOnClickListener(this);

		setIcon_facetune();
		setIcon_Vintage();
		RelativeLayout.LayoutParams imageScreenParam = (RelativeLayout.LayoutParams) facetune_imagescrn
				.getLayoutParams();
		// A height equal to the screen width makes the shape area as tall as the screen is wide;
		// for example, 1080 px gives 1080 px.
		imageScreenParam.height = displayMetrics.widthPixels;
		imageScreenParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		facetune_imagescrn.setLayoutParams(imageScreenParam);

		// decodeFile returns null for a missing or unreadable file, which ends the screen here.
		if (originalBmp != null) {
		
			SandboxView image = new SandboxView(ShapesActivity.this, originalBmp);
			image_view.addView(image);
		

		} else {
			showToast("unsupported image file");
			finish();
			return;
		}
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (adviewNative != null)
			adviewNative.destroy();
		if (final_image != null && !final_image.isRecycled()) {
			final_image.recycle();
			final_image = null;
			System.gc();
		}

		if (originalBmp != null && !originalBmp.isRecycled()) {
			originalBmp.recycle();
			originalBmp = null;
			System.gc();
		}

		if (shapeBmp != null && !shapeBmp.isRecycled()) {
			shapeBmp.recycle();
			shapeBmp = null;
			System.gc();
		}

	}

	/**
	 * Binds a loaded native ad to the inflated layout. A video ad uses the MediaView and an image
	 * ad shows its first image, both sized to a third of the screen height. setNativeAd comes
	 * last, after every asset view is registered and filled.
	 */
	public void populateUnifiedNativeAdView(UnifiedNativeAd nativeAd,
											UnifiedNativeAdView adView) {
		// Get the video controller for the ad.
		VideoController vc = nativeAd.getVideoController();

		// Create a new VideoLifecycleCallbacks object and pass it to the
		// VideoController. The
		// VideoController will call methods on this object when events occur in
		// the video
		// lifecycle.
		vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
			@Override
			public void onVideoEnd() {
				super.onVideoEnd();
			}
		});

		// The media and image views get a third of the screen height; for example, 1920 px gives
		// 640 px.
		int screenHeight = getResources().getDisplayMetrics().heightPixels;

		MediaView mediaView = (MediaView) adView
				.findViewById(R.id.popup_appinstall_image);
		ViewGroup.LayoutParams mediaViewparams = mediaView.getLayoutParams();
		mediaViewparams.height = (int) (screenHeight / 3f);

		ImageView mainImage = (ImageView) adView
				.findViewById(R.id.popup_content_image);
		ViewGroup.LayoutParams params = mainImage.getLayoutParams();
		params.height = mediaViewparams.height;

		// Only one of the two media views stays visible: the MediaView for video and the ImageView
		// otherwise.
		if (vc.hasVideoContent()) {
			mediaView.setLayoutParams(mediaViewparams);

			// Apply the video asset.
			adView.setMediaView(mediaView);
			mainImage.setVisibility(View.GONE);

		} else {
			mainImage.setLayoutParams(params);
			// Apply the image asset.
			adView.setImageView(mainImage);
			mediaView.setVisibility(View.GONE);

			List<NativeAd.Image> images = nativeAd.getImages();
			// An ad with no images leaves the image view empty.
			if (images.size() > 0) {
				mainImage.setImageDrawable(images.get(0).getDrawable());
			}

		}

		adView.setHeadlineView(adView.findViewById(R.id.popup_appinstall_headline));
		adView.setBodyView(adView.findViewById(R.id.popup_appinstall_body));
		adView.setCallToActionView(adView
				.findViewById(R.id.popup_appinstall_call_to_action));
		adView.setIconView(adView.findViewById(R.id.popup_appinstall_app_icon));

		adView.findViewById(R.id.close_ad_popup).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Closing the ad clears the panel, lets clicks through again and requests
						// the next ad.
						layoutContainer.removeAllViews();
						layoutContainer.setVisibility(View.GONE);
						IsNativeAdVisible = false;
						refreshAdPopUp();
						return;
					}
				});

		((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
		((TextView) adView.getBodyView()).setText(nativeAd.getBody());
		((Button) adView.getCallToActionView()).setText(nativeAd
				.getCallToAction());

		// Hides the icon view when the ad has no icon.
		if (nativeAd.getIcon() == null) {
			adView.getIconView().setVisibility(View.GONE);
		} else {
			((ImageView) adView.getIconView()).setImageDrawable(nativeAd
					.getIcon().getDrawable());
			adView.getIconView().setVisibility(View.VISIBLE);
		}

		adView.setNativeAd(nativeAd);
	}

	/**
	 * Writes a PNG named after the current time in seconds; for example, 1234567 ms gives
	 * "1234.png". A second save within the same second replaces the first file. Returns imagePath,
	 * which keeps its previous value if an exception comes before it is set. A failed write deletes
	 * the file, so shareImage asks to try again.
	 */
	public String saveBitmap(Bitmap bitmapPicture, String folderName) {
		try {
			File outPutFolder = new File(folderName);
			if (!outPutFolder.exists()) {
				outPutFolder.mkdirs();
			}

			Long tsLong = System.currentTimeMillis() / 1000;
			String ts = tsLong.toString();

			imagePath = outPutFolder + "/" + ts + ".png";

			File imageFile = new File(imagePath);

			// An existing file with the same name is deleted and recreated, so its contents are
			// replaced.
			if (!imageFile.exists()) {
				try {
					imageFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				imageFile.delete();
				try {
					imageFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			FileOutputStream fos = new FileOutputStream(imageFile);

			BufferedOutputStream bos = new BufferedOutputStream(fos);

			try {
				// PNG is lossless, so the quality value 100 has no effect on the output.
				bitmapPicture.compress(Bitmap.CompressFormat.PNG, 100, bos);
				bos.flush();
			} catch (NullPointerException | IOException e) {
				imageFile.delete();
			} finally {
				bos.close();
			}

			// The media scan makes the new file visible to gallery apps; the completion callback
			// does nothing.
			MediaScannerConnection.scanFile(this, new String[] { imageFile
					.toString() }, null, new MediaScannerConnection.OnScanCompletedListener() {

				@Override
				public void onScanCompleted(String path, Uri uri) {
				}
			});

		} catch (Exception e) {

			e.printStackTrace();
		}
		return imagePath;
	}

	/**
	 * Installs the filter on the shared GPUImage and wraps it in a FilterAdjuster.
	 */
	public void switchFilterTo(GPUImageFilter filter) {

		// A null filter is accepted only when none is set yet; once a filter is installed, a null
		// argument leaves it in place.
		if (mFilter == null || filter != null) {
			mFilter = filter;
			mGPUImage.setFilter(mFilter);
	
			new GPUImageFilterTools.FilterAdjuster(mFilter);
		}
	}

}
