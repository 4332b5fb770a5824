/*
 * Shows one photo, prepares it, saves it under a random name and offers delete, rotate and edit
 * actions on it. A captured photo arrives through the "file_cap" extra: it is scaled to screen
 * width, then rotated, cropped, mirrored and filtered in myTask. A gallery photo goes
 * onActivityResult → imagePicker.submit → onImagesChosen → verifyImagePath → ShowAd(String), which
 * checks and scales it. Both paths end with filterBitmap displayed in cap_image and saved through
 * resizeImage under the UUID in file. The buttons then act on filterBitmap and on that saved copy;
 * edit hands its path to FaceTuneEditor. An interstitial is shown whenever one has finished
 * loading.
 */
package com.evnonex.beautyselfiecamera.selficam;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.ImagePicker;
import com.kbeanie.multipicker.api.entity.ChosenImage;
import com.evnonex.beautyselfiecamera.R;
import com.evnonex.beautyselfiecamera.beautyeditor.FaceTuneEditor;
import com.evnonex.beautyselfiecamera.beautylib.AppUtils;
import com.evnonex.beautyselfiecamera.utils.ResizeImage;
import com.evnonex.beautyselfiecamera.utils.ScanFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class Preview extends Activity implements View.OnClickListener, ImagePickerCallback {

	/**
	 * Path of the image returned by the picker; kept across instance-state save and restore.
	 */
	String selectedImagePath;
	private ImagePicker imagePicker;

	/**
	 * Progress dialog for the picker result, created in showDialog and closed by dismissDialog;
	 * myTask uses its own dialog.
	 */
	ProgressDialog dialog;
	/**
	 * Bitmap currently on screen and the one written to disk; rotate replaces it, and delete and
	 * rotate simply finish when it is null or recycled.
	 */
	Bitmap filterBitmap;
	/**
	 * flag 1 means square centre crop and 0 the full frame; rotation is in degrees; id equal to 1
	 * selects mirroring and a 270° turn; filterPos indexes the filter passed to
	 * GPUImageFilterTools.
	 */
	int flag, rotation, id, filterPos;
	ImageView cap_image;
	/**
	 * Shared by delete and edit, so a tap on either blocks both for the next 2000 ms.
	 */
	private boolean isClicked = false;
	private ImageView deleteImageView, rotateImageView, editImageView;
	private TextView deleteTextView, rotateTextView, editTextView;

	int activeColor, deactiveColor;

	private LinearLayout deleteLayout, rotateLayout, editLayout;
	DisplayMetrics displaymetrics;
	private Context context;
	/**
	 * Random base name for the saved copy; launchFaceEnhancer and deleteImage look for it at
	 * AppUtils.FOLDER_NAME + file + ".jpg".
	 */
	String file = UUID.randomUUID().toString();

	private InterstitialAd interstitial;
	private AdRequest adRequest;

	/**
	 * Static, so showToast can cancel the previous toast before showing a new one.
	 */
	private static Toast toast;
	int count = 0;
	LinearLayout share_layout;
	ScanFile scanFile;
	ResizeImage resizeImage;
	/**
	 * Path of the captured photo; when null, onCreate opens the gallery picker instead.
	 */
	String file_camera;

	/**
	 * Shows the interstitial if it has loaded, and finishes the activity whether or not it did.
	 */
	public void ShowAd() {

		// -----------Interstitial Ad Code-----------------------------------------//
		if (interstitial.isLoaded()) {
			interstitial.show();
		}

		finish();
	}

	/**
	 * The first decode fills options.outWidth and outHeight. Anything under 10 px on either side
	 * is rejected with a toast and the activity finishes.
	 */
	public void ShowAd(String selectedImagePath) {

		if (selectedImagePath != null) {

			Log.i("picked image path", "" + selectedImagePath);
			BitmapFactory.Options options = new BitmapFactory.Options();

			BitmapFactory.decodeFile(selectedImagePath, options);

			if (options.outWidth < 10 || options.outHeight < 10) {

				showToast("Unsupported image file..");
				finish();

			} else {

				// -----set scaled image----------------
				if (options.outWidth > displaymetrics.widthPixels) {
					filterBitmap = resizeImage.getScaledBitamp(selectedImagePath, displaymetrics.widthPixels);
					share_layout.setVisibility(View.VISIBLE);
				} else {
					share_layout.setVisibility(View.VISIBLE);
					options.inJustDecodeBounds = false;
					filterBitmap = BitmapFactory.decodeFile(selectedImagePath, options);
				}

				cap_image.setImageBitmap(filterBitmap);
				// Saving here lets edit and delete find the file under the UUID name.
				resizeImage.saveImage(filterBitmap, file);

				// -----------Interstitial Ad Code-----------------------------------------//
				if (interstitial.isLoaded()) {
					interstitial.show();
				}

			}

		} else {
			showToast("Unsupported image file..");
			finish();
		}
	}

	/**
	 * The display metrics and resizeImage must exist before the capture branch below scales the
	 * bitmap.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preview);
		context = this;
		displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		resizeImage = new ResizeImage();
		scanFile = new ScanFile(Preview.this);

		init();

		{
			// Results from the picker come back to this activity's onImagesChosen or onError.
			imagePicker = new ImagePicker(this);
			imagePicker.shouldGenerateMetadata(false);
			imagePicker.shouldGenerateThumbnails(false);
			imagePicker.setImagePickerCallback(this);
		}

		adRequest = new AdRequest.Builder().build();
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(AppUtils.INTERSTITIAL_AD_ID);

		// Each closed ad triggers a new load, so a later isLoaded check can succeed again.
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				super.onAdClosed();
				requestNewInterstitial();
			}
		});
		requestNewInterstitial();

		activeColor = getResources().getColor(R.color.drawable_active);
		deactiveColor = getResources().getColor(R.color.drawable_deactive);

		cap_image = (ImageView) findViewById(R.id.cap_image);
		share_layout = (LinearLayout) findViewById(R.id.share_layout);

		share_layout.setVisibility(View.INVISIBLE);

		// An extra is copied only when it is non-zero, so a missing extra leaves the field at 0; a
		// rotation of 0 therefore takes the "else" branch in myTask.
		Intent i_start = getIntent();
		if (i_start.getIntExtra("flag", 0) != 0) {
			flag = i_start.getIntExtra("flag", 0);
		}

		if (i_start.getIntExtra("rotation", 0) != 0) {
			rotation = i_start.getIntExtra("rotation", 0);
		}

		if (i_start.getIntExtra("cameraId", 0) != 0) {
			id = i_start.getIntExtra("cameraId", 0);
		}
		if (i_start.getStringExtra("file_cap") != null) {
			file_camera = i_start.getStringExtra("file_cap");
		}
		filterPos = i_start.getIntExtra("filterPos", 0);

		// On the capture path, a null or zero-width bitmap shows a toast and ShowAd() ends the
		// activity; otherwise myTask does the slow work off the UI thread.
		if (file_camera != null) {

			share_layout.setVisibility(View.VISIBLE);
			Bitmap bitmap = resizeImage.getScaledBitamp(file_camera, displaymetrics.widthPixels);

			if (bitmap != null && bitmap.getWidth() > 0) {
				new myTask(this, bitmap).execute();
			} else {
				Toast.makeText(this, "couldn't load captured image.", Toast.LENGTH_SHORT).show();
				ShowAd();
			}

		} else {
			// The choice comes back through onActivityResult with request code 3111.
			imagePicker.pickImage();
		}
	}

	/**
	 * Loads the font from assets for the three labels and makes this activity the click handler
	 * for the delete, rotate and edit layouts.
	 */
	private void init() {
		activeColor = getResources().getColor(R.color.drawable_active);
		deactiveColor = getResources().getColor(R.color.drawable_deactive);
		Typeface tf = Typeface.createFromAsset(getAssets(), AppUtils.FONT_STYLE);


		deleteLayout = (LinearLayout) findViewById(R.id.layoutDelete);
		rotateLayout = (LinearLayout) findViewById(R.id.layoutRotate);
		editLayout = (LinearLayout) findViewById(R.id.layoutEdit);

		deleteImageView = (ImageView) findViewById(R.id.img_delete);
		rotateImageView = (ImageView) findViewById(R.id.img_rotate);
		editImageView = (ImageView) findViewById(R.id.img_edit);

		deleteTextView = (TextView) findViewById(R.id.txt_delete);
		rotateTextView = (TextView) findViewById(R.id.txt_rotate);
		editTextView = (TextView) findViewById(R.id.txt_edit);

		deleteTextView.setTypeface(tf);
		rotateTextView.setTypeface(tf);
		editTextView.setTypeface(tf);

		deleteLayout.setOnClickListener(this);
		rotateLayout.setOnClickListener(this);
		editLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layoutDelete:

			if(isClicked){
				return;
			}
			isClicked = true; //used to prevent multiple clicks
			v.postDelayed(new Runnable() {
				@Override
				public void run() {
					isClicked = false;
				}
			}, 2000);

			// With nothing to delete the screen just closes; otherwise the button is highlighted
			// and deleteImage removes the files and finishes.
			if (filterBitmap == null || filterBitmap.isRecycled()) {
				finish();

			} else {
				activeDelete();
				deleteImage();
			}

			break;
		case R.id.layoutRotate:

			if (filterBitmap == null || filterBitmap.isRecycled()) {
				finish();

			} else {
				activeRotate();
				rotateImage();
			}
			break;

		case R.id.layoutEdit:

			if(isClicked){//prevents multiple clicks when editing
				return;
			}
			isClicked = true; //used to prevent multiple clicks
			v.postDelayed(new Runnable() {
				@Override
				public void run() {
					isClicked = false;
				}
			}, 2000);

			activeEdit();
			editImage();
			break;
		}
	}

	private void activeRotate() {
		deleteImageView.setColorFilter(deactiveColor);
		rotateImageView.setColorFilter(activeColor);
		editImageView.setColorFilter(deactiveColor);

		deleteTextView.setTextColor(deactiveColor);
		rotateTextView.setTextColor(activeColor);
		editTextView.setTextColor(deactiveColor);
	}

	/**
	 * Turns the shown bitmap 90° per tap, so four taps bring it back to the start, and overwrites
	 * the saved copy so the editor later opens the rotated version.
	 */
	private void rotateImage() {
		count = 1;
		filterBitmap = resizeImage.rotateImage(filterBitmap, 90f);
		cap_image.setImageBitmap(filterBitmap);
		resizeImage.saveImage(filterBitmap, file);
		if (editedImagePath != null) {
			File editedFile = new File(editedImagePath);
			scanFile.deleteRecursiveFile(editedFile);
		}
	}

	String editedImagePath = null;

	/**
	 * Clears the app files directory and the captured original before opening the editor. Failures
	 * are only logged, and the editor is launched even then, since it reads the separately saved
	 * UUID copy.
	 */
	private void editImage() {
		try {
			File cacheDir = new File(context.getFilesDir().getPath());
			scanFile.deleteRecursiveFile(cacheDir);
			if (file_camera != null) {
				cacheDir = new File(file_camera);
				scanFile.deleteRecursiveFile(cacheDir);// for camera
			}
			if (editedImagePath != null) {
				cacheDir = new File(editedImagePath);
				scanFile.deleteRecursiveFile(cacheDir);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		launchFaceEnhancer();

	}

	/**
	 * Removes the captured original, the saved UUID copy and the app files directory, then
	 * finishes. A failure still finishes, through the catch block.
	 */
	private void deleteImage() {

		try {
			if (file_camera != null) {

				File cacheDir = new File(file_camera);
				scanFile.deleteRecursiveFile(cacheDir);// for camera
			}
			if (editedImagePath != null) {
				File cacheDir = new File(editedImagePath);
				scanFile.deleteRecursiveFile(cacheDir);
			}
			String camera_file = AppUtils.FOLDER_NAME + file + ".jpg";
			File file_del = new File(camera_file);
			scanFile.deleteRecursiveFile(file_del);
			File cacheDir = new File(context.getFilesDir().getPath());
			scanFile.deleteRecursiveFile(cacheDir);
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}

		finish();
	}

	public void activeDelete() {
		deleteImageView.setColorFilter(activeColor);
		rotateImageView.setColorFilter(deactiveColor);
		editImageView.setColorFilter(deactiveColor);

		deleteTextView.setTextColor(activeColor);
		rotateTextView.setTextColor(deactiveColor);
		editTextView.setTextColor(deactiveColor);
	}

	private void activeEdit() {
		deleteImageView.setColorFilter(deactiveColor);
		rotateImageView.setColorFilter(deactiveColor);
		editImageView.setColorFilter(activeColor);

		deleteTextView.setTextColor(deactiveColor);
		rotateTextView.setTextColor(deactiveColor);
		editTextView.setTextColor(activeColor);
	}

	/**
	 * The editor gets the saved copy's path as the "imagePath" extra; this activity is not
	 * finished and stays below it.
	 */
	private void launchFaceEnhancer() {
		String filePath = AppUtils.FOLDER_NAME + file + ".jpg";

		Intent intent = new Intent(Preview.this, FaceTuneEditor.class);
		intent.putExtra("imagePath", filePath);
		startActivity(intent);
		System.gc();

	}

	private void requestNewInterstitial() {
		interstitial.loadAd(adRequest);
	}

	/**
	 * Only exact ".GIF" and ".gif" suffixes match; a mixed-case name like ".Gif" is not caught.
	 */
	public boolean dontaccept(String s) {
		return (s.endsWith(".GIF") || s.endsWith(".gif"));
	}

	/**
	 * no_flip hands back the same instance. HORIZONTAL scales x by -1 and copies the pixels into a
	 * new bitmap with filtering on.
	 */
	public Bitmap flip(Bitmap src, Direction type) {
		// create new matrix object
		Matrix matrix = new Matrix();
		if (type == Direction.no_flip) {
			return src;
		}
		if (type == Direction.HORIZONTAL) {
			// horizontal flip
			matrix.preScale(-1f, 1f);
		}
		return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(),
				matrix, true);
	}

	public enum Direction {
		no_flip, HORIZONTAL
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

		super.onActivityResult(requestCode, resultCode, intent);

		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 3111) {
				showDialog();
				if (imagePicker == null) {
					imagePicker = new ImagePicker(this);
					imagePicker.setImagePickerCallback(this);
				}
				imagePicker.submit(intent);
			}
		} else if (resultCode == Activity.RESULT_CANCELED) {
			finish();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (selectedImagePath != null) {
			outState.putString("selectedImagePath", selectedImagePath);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			selectedImagePath = savedInstanceState
					.getString("selectedImagePath");
		}
	}

	@Override
	public void onError(String message) {
		dismissDialog();
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		finish();
	}

	@Override
	public void onImagesChosen(List<ChosenImage> images) {
		try {
			selectedImagePath = images.get(0).getOriginalPath();
			dismissDialog();
			verifyImagePath(selectedImagePath);
		} catch (Exception e) {
			dismissDialog();
			Toast.makeText(this, "image format not supported", Toast.LENGTH_LONG)
					.show();
			finish();
		}
	}

	/**
	 * Runs the captured-photo pipeline: orientation fix, crop, mirror and mutable copy in the
	 * background, then filtering, display and saving on the UI thread.
	 */
	private class myTask extends AsyncTask<Void, Void, Bitmap> {
		ProgressDialog dialog;
		Bitmap asyncBitmap;
		Context asyncContext;
		Bitmap rotatedBitmap, finalBitmap, flippedBitmap;

		public myTask(Context context, Bitmap bitmap) {
			asyncContext = context;
			asyncBitmap = bitmap;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(Preview.this);
			dialog.setMessage("Please wait..");
			dialog.setCanceledOnTouchOutside(false);
			dialog.setIndeterminate(false);
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected Bitmap doInBackground(Void... params) {

			// rotate according to the device orientation at capture time
			if (rotation <= 315 && rotation > 45) {
				if (rotation > 45 && rotation <= 135) {

					rotatedBitmap = resizeImage.rotateImage(asyncBitmap, 180);
				} else if (rotation > 135 && rotation <= 225) {
					rotatedBitmap = resizeImage.rotateImage(asyncBitmap, 270);
				} else if (rotation > 225 && rotation <= 315) {

					rotatedBitmap = resizeImage.rotateImage(asyncBitmap, 0);
				}

			} else {
				if (id != 1) {

					rotatedBitmap = resizeImage.rotateImage(asyncBitmap, 90);
				} else {
					rotatedBitmap = resizeImage.rotateImage(asyncBitmap, 270);
				}
			}

			// With DENSITY_NONE the bitmap is drawn without density scaling.
			rotatedBitmap.setDensity(Bitmap.DENSITY_NONE);

			// Square crop keeps the centre. A 1080x1440 bitmap starts at y = (1440-1080)/2 = 180
			// and keeps 1080x1080; a 1440x1080 one starts at x = 180 instead.
			if (flag == 1) {
				if (rotatedBitmap.getWidth() > rotatedBitmap.getHeight()) {
					finalBitmap = Bitmap.createBitmap(rotatedBitmap,
							(rotatedBitmap.getWidth() - rotatedBitmap.getHeight()) / 2,
							0,
							rotatedBitmap.getWidth() - (rotatedBitmap.getWidth() - rotatedBitmap.getHeight()),
							rotatedBitmap.getHeight());
				} else {
					finalBitmap = Bitmap.createBitmap(rotatedBitmap, 0, (rotatedBitmap.getHeight() - rotatedBitmap.getWidth()) / 2,
							rotatedBitmap.getWidth(),
							rotatedBitmap.getHeight() - (rotatedBitmap.getHeight() - rotatedBitmap.getWidth()));
				}
			} else if (flag == 0) {
				finalBitmap = Bitmap.createBitmap(rotatedBitmap, 0, 0, rotatedBitmap.getWidth(), rotatedBitmap.getHeight());
			}

			// Camera id 1 is mirrored left to right; other ids keep the orientation from the steps
			// above.
			if (id == 1) {
				flippedBitmap = flip(finalBitmap, Direction.HORIZONTAL);
			} else {
				flippedBitmap = flip(finalBitmap, Direction.no_flip);
			}

			return ResizeImage.convertToMutable(flippedBitmap);
		}

		@Override
		protected void onPostExecute(final Bitmap result) {
			try {

				GPUImage mGPUImage = new GPUImage(Preview.this);
				mGPUImage.setImage(result);
				setModifiedFilter(mGPUImage, filterPos);
				filterBitmap = mGPUImage.getBitmapWithFilterApplied();
				cap_image.setImageBitmap(filterBitmap);
				resizeImage.saveImage(filterBitmap, file);

				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();

				}

			} catch (Exception | OutOfMemoryError e) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				finish();
			}
		}
	}

	/**
	 * Applyeffects maps filterPos to a filter and reports it through the listener, which sets it
	 * on mGPUImage before getBitmapWithFilterApplied runs.
	 */
	private void setModifiedFilter(final GPUImage mGPUImage, int filterPos) {
		new GPUImageFilterTools().Applyeffects(filterPos, getApplicationContext(),
				new GPUImageFilterTools.OnGpuImageFilterChosenListener() {

					@Override
					public void onGpuImageFilterChosenListener(final GPUImageFilter filter) {
						switchFilterTo(mGPUImage, filter);
						mGPUImage.requestRender();
					}
				});
	}

	/**
	 * A null filter is ignored, so mGPUImage keeps whatever filter it already had.
	 */
	private void switchFilterTo(final GPUImage mGPUImage, final GPUImageFilter filter) {
		if (filter != null) {
			mGPUImage.setFilter(filter);

		}
	}

	/**
	 * Not cancellable, so the user waits until the picker callback dismisses it.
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

	/**
	 * Exceptions are swallowed, e.g. when dialog is still null because no showDialog ran before
	 * the callback.
	 */
	private void dismissDialog() {
		try {
			dialog.dismiss();
		} catch (Exception e) {
		}
	}

	private void showToast(String message) {
		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(getApplicationContext(), message,
				Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * Every outcome is posted with runOnUiThread, so this is safe to call from a non-UI callback
	 * thread. A null path or an image with no readable size shows a toast and finishes; otherwise
	 * ShowAd(String) loads it.
	 */
	private void verifyImagePath(String selectedImagePath) {

		if (selectedImagePath == null) {

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, "Image format not supported..",
							Toast.LENGTH_SHORT).show();
					finish();
				}
			});

		} else {
			boolean check = verifyImageHeightAndWidth(selectedImagePath);
			if (!check) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(context, "Image format not supported..",
								Toast.LENGTH_SHORT).show();
						finish();
					}
				});

			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ShowAd(selectedImagePath);
					}
				});
			}
		}
	}

	/**
	 * Decodes bounds only. An unreadable file leaves outWidth or outHeight at 0, so the method
	 * returns false; a missing file is logged and treated the same way.
	 */
	private boolean verifyImageHeightAndWidth(String selectedImagePath) {

		boolean flag = true;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		try (FileInputStream in = new FileInputStream(selectedImagePath)) {
			BitmapFactory
					.decodeStream(in,
							null, options);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (options.outWidth == 0 || options.outHeight == 0) {
			flag = false;
		}

		return flag;
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
		deleteImage();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (filterBitmap != null && !filterBitmap.isRecycled()) {

			filterBitmap.recycle();
			filterBitmap = null;

			System.gc();

		}
	}



}
