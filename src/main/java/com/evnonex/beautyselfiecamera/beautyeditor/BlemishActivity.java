/*
 * Loads an image from the file path given in the launching intent and lets the user remove
 * blemishes, either automatically by running OpenCV colour denoising over the whole image in a
 * background task, or manually by tapping spots. A tap reaches applyBlemish through the view's tap
 * listener. It crops a small window around the tap from mRgba, enlarges and blurs it into a round
 * patch, and appends it to four parallel lists that the view redraws in full. Undo pops the last
 * entry from every list. Done snapshots the layout, saves it through ResizeImage and returns the
 * file URI. Every handler reads mRgba, so onCreate must finish decoding before any of them run.
 */
package com.evnonex.beautyselfiecamera.beautyeditor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evnonex.beautyselfiecamera.R;
import com.evnonex.beautyselfiecamera.beautylib.AppUtils;
import com.evnonex.beautyselfiecamera.beautylib.CVHelper;
import com.evnonex.beautyselfiecamera.beautylib.CircleView;
import com.evnonex.beautyselfiecamera.beautylib.ImageViewSpotSingleTap;
import com.evnonex.beautyselfiecamera.utils.ResizeImage;

import dmax.dialog.SpotsDialog;

import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.io.File;
import java.util.ArrayList;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.opencv.photo.Photo;

public class BlemishActivity extends Activity implements View.OnClickListener, View.OnTouchListener,
		ImageViewSpotSingleTap.OnTapListener {
	/**
	 * Static so that showToast can cancel whatever toast an earlier call left showing before it
	 * shows a new one.
	 */
	private static Toast toast;

	static {
		// Loads the OpenCV native library once, when the class is initialised, before any Mat is
		// created.
		System.loadLibrary("opencv_java3");
	}

	Context context;
	ImageViewSpotSingleTap faceDetectionImageView;
	/**
	 * RGBA copy of the source image. Manual patches are cropped from it, and auto mode denoises it
	 * in place, so taps made after auto mode sample the denoised pixels.
	 */
	Mat mRgba;
	/**
	 * Original decoded image. Auto mode writes into a new resultBitmap, so this stays unedited and
	 * is what the before/after press shows.
	 */
	Bitmap bitmap = null;
	private Path path;
	private Point point;
	/**
	 * The four lists hold one entry per tapped spot and are kept index-aligned. Each successful
	 * applyBlemish appends to all four, and undo removes the last entry of all four.
	 */
	private ArrayList<Path> paths = new ArrayList<Path>();
	private ArrayList<Point> coPoints = new ArrayList<Point>();
	private ArrayList<Bitmap> blemishSpots = new ArrayList<Bitmap>();
	private ArrayList<Integer> brushSizes = new ArrayList<Integer>();
	/**
	 * Gates onTap: taps are ignored until manual mode or the zoom toggle sets this.
	 */
	private boolean IsManual = false;
	/**
	 * Number of zoom-toggle clicks. Its parity picks the visual state, and zero means the toggle
	 * was never used.
	 */
	int count = 0;
	/**
	 * Passed to the view on every redraw; it becomes true only when Done is pressed.
	 */
	private boolean IsDone = false;
	private LinearLayout blemishDone, undoLayout, sizeLayout, sizeLayout1, sizeLayout2, sizeLayout3, sizeLayout4,
			beforeAfterLayout;

	private RelativeLayout layout, zoomLayout;
	private TextView txtAuto, txtManual, txtBlmishDone;
	private ImageView zoomView;
	/**
	 * Debounce flag that drops repeated Auto taps for one second.
	 */
	private boolean IsClicked = false;
	/**
	 * Once true, the auto task skips denoising and just returns the existing resultBitmap, so the
	 * filter runs at most once.
	 */
	private boolean IsBlemished = false;
	private Bitmap resultBitmap = null;
	private Drawable zoomDrawable;
	private int activeColor;
	private int deactiveColor;
	private CircleView sizeView1, sizeView2, sizeView3, sizeView4;
	private Bitmap scaledBitmap = null;
	private PorterDuff.Mode mode;
	/**
	 * Side length in pixels of each manual patch: 10, 15, 20 or 25 from the size buttons, or 20 on
	 * first entry to manual mode.
	 */
	private int brushSize = 0;
	/**
	 * Never reassigned, so the view gets 0 after the auto task finishes.
	 */
	private int resetBrushSize = 0;
	private int BLEMISH_RESULT_CODE = 300;
	String imagePath;

	@SuppressLint("ClickableViewAccessibility")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blemish_activity);
		context = this;
		CVHelper.init(context);
		// If the file can't be decoded, decodeFile yields null and getHeight throws. The catch
		// then shows a toast and finishes, and the return skips the view setup that depends on
		// mRgba.
		try {
			imagePath = getIntent().getStringExtra("imagePath");
			bitmap = BitmapFactory.decodeFile(imagePath);
			mRgba = new Mat(bitmap.getHeight(), bitmap.getWidth(), CvType.CV_8UC4);
			Utils.bitmapToMat(bitmap, mRgba);
			resultBitmap = bitmap;
		} catch (Exception e) {
			showToast("Image not supported ");
			finish();
			return;
		}

		zoomDrawable = getResources().getDrawable(R.drawable.zoom);
		activeColor = getResources().getColor(R.color.drawable_active);
		deactiveColor = getResources().getColor(R.color.drawable_deactive);
		mode = PorterDuff.Mode.MULTIPLY;
		sizeView1 = (CircleView) findViewById(R.id.sizeView1);
		sizeView2 = (CircleView) findViewById(R.id.sizeView2);
		sizeView3 = (CircleView) findViewById(R.id.sizeView3);
		sizeView4 = (CircleView) findViewById(R.id.sizeView4);
		sizeView1.paint.setColor(getResources().getColor(R.color.seperator));
		sizeView2.paint.setColor(getResources().getColor(R.color.seperator));
		sizeView3.paint.setColor(getResources().getColor(R.color.seperator));
		sizeView4.paint.setColor(getResources().getColor(R.color.seperator));

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		layout = (RelativeLayout) findViewById(R.id.layout);
		faceDetectionImageView = (ImageViewSpotSingleTap) findViewById(R.id.faceDetection);
		// Sizes the image view to the image's pixel dimensions.
		ViewGroup.LayoutParams para = faceDetectionImageView.getLayoutParams();
		para.width = mRgba.cols();
		para.height = mRgba.rows();
		faceDetectionImageView.setLayoutParams(para);
		faceDetectionImageView.setBrushSize(brushSize);
		faceDetectionImageView.setOnTapListener(this);
		faceDetectionImageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
		faceDetectionImageView.setImageBitmap(resultBitmap);
		zoomLayout = (RelativeLayout) findViewById(R.id.zoomLayout);
		sizeLayout = (LinearLayout) findViewById(R.id.sizeLayout);
		sizeLayout1 = (LinearLayout) findViewById(R.id.sizeLayou1);
		sizeLayout2 = (LinearLayout) findViewById(R.id.sizeLayou2);
		sizeLayout3 = (LinearLayout) findViewById(R.id.sizeLayou3);
		sizeLayout4 = (LinearLayout) findViewById(R.id.sizeLayou4);
		undoLayout = (LinearLayout) findViewById(R.id.undoLayout);
		beforeAfterLayout = (LinearLayout) findViewById(R.id.beforeAfterLayout);
		beforeAfterLayout.setOnTouchListener(this);
		blemishDone = (LinearLayout) findViewById(R.id.blemishDone);
		blemishDone.setOnClickListener(this);
		undoLayout.setOnClickListener(this);
		sizeLayout1.setOnClickListener(this);
		sizeLayout2.setOnClickListener(this);
		sizeLayout3.setOnClickListener(this);
		sizeLayout4.setOnClickListener(this);
		txtAuto = (TextView) findViewById(R.id.txtAuto);
		txtAuto.setOnClickListener(this);
		txtManual = (TextView) findViewById(R.id.txtManual);
		txtManual.setOnClickListener(this);
		txtBlmishDone = (TextView) findViewById(R.id.txt_blemishEdit);
		zoomView = (ImageView) findViewById(R.id.zoomView);
		zoomView.setOnClickListener(this);

		Typeface font = Typeface.createFromAsset(getAssets(), AppUtils.FONT_STYLE);
		txtAuto.setTypeface(font);
		txtManual.setTypeface(font);
		txtBlmishDone.setTypeface(font);
	}

	/**
	 * Empties all four spot lists together so they stay aligned. The auto task calls this, so
	 * earlier manual spots are discarded.
	 */
	private void clearBlemishFilrers() {
		paths.clear();
		coPoints.clear();
		blemishSpots.clear();
		brushSizes.clear();
	}

	/**
	 * Only acts in manual mode. Note that applyBlemish sizes the patch from the brushSize field,
	 * not from the argument passed here.
	 */
	@Override
	public void onTap(float[] data, float brushSize) {
		if (IsManual) {
			applyBlemish(data, brushSize);
		}
	}

	/**
	 * Takes data[0] and data[1] as image coordinates. A point outside the image returns before any
	 * list changes.
	 */
	private void applyBlemish(float[] data, float brushSize) {
		Mat gs = new Mat();
		int mRgbaWidth = mRgba.cols();
		int mRgbaHeight = mRgba.rows();
		Rect ROI = new Rect();
		int x = (int) data[0];
		int y = (int) data[1];
		path = new Path();
		path.reset();
		point = new Point();
		point.x = x;
		point.y = y;
		if (x < 0 || y < 0 || x > mRgbaWidth || y > mRgbaHeight)
			return;
		coPoints.add(point);
		// Builds a window of up to 8x8 pixels centred on the tap and clamped to the image. For
		// example, with width 100: x=50 gives x 46 and width 8; x=2 gives x 0 and width 6; x=98
		// gives x 94 and width 6.
		ROI.x = (x > 4 ? x - 4 : 0);
		ROI.y = (y > 4 ? y - 4 : 0);
		ROI.width = (x + 4 < mRgbaWidth ? x + 4 - ROI.x : mRgbaWidth - ROI.x);
		ROI.height = (y + 4 < mRgbaHeight ? y + 4 - ROI.y : mRgbaHeight - ROI.y);
		path.moveTo(x, y);
		paths.add(path);
		gs = mRgba.submat(ROI); // croping bitmap
		// Stretches the small window to brushSize x brushSize (8x8 to 20x20 at brush 20), then
		// blurs it heavily with sigma 10 horizontally and 15 vertically. Size(0,0) lets OpenCV
		// derive the kernel from the sigmas, so the patch becomes a smooth local skin tone.
		Imgproc.resize(gs, gs, new Size(this.brushSize, this.brushSize));
		Imgproc.GaussianBlur(gs, gs, new Size(0, 0), 10, 15);
		scaledBitmap = Bitmap.createBitmap(gs.cols(), gs.rows(), Bitmap.Config.ARGB_8888);
		Utils.matToBitmap(gs, scaledBitmap);
		gs.release();
		scaledBitmap = Bitmap.createScaledBitmap(scaledBitmap, scaledBitmap.getWidth(), scaledBitmap.getHeight(), false);
		// Clips the square patch to a disc so it blends as a round spot.
		scaledBitmap = getCroppedBitmap(scaledBitmap);
		brushSizes.add(this.brushSize);
		blemishSpots.add(scaledBitmap);
		// Hands the view the complete lists, so it redraws every spot, not just the new one.
		faceDetectionImageView.removeBlemish(IsDone, paths, coPoints, blemishSpots, brushSizes);
	}

	private class AutoBlemishAsync extends AsyncTask<Void, String, Bitmap> {
		/**
		 * A non-cancelable dialog blocks interaction while the slow denoise runs.
		 */
		AlertDialog dialog = new SpotsDialog(context, R.style.Custom);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			if (!IsBlemished) {
				clearBlemishFilrers();
				// Denoises mRgba in place with filter strength 5 for luminance and 5 for colour,
				// and 21-pixel template and search windows, then converts the result into a fresh
				// resultBitmap.
				Photo.fastNlMeansDenoisingColored(mRgba, mRgba, 5.f, 5.f, 21, 21);
				resultBitmap = Bitmap.createBitmap(mRgba.cols(), mRgba.rows(), Bitmap.Config.ARGB_8888);
				Utils.matToBitmap(mRgba, resultBitmap);
			}
			return resultBitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			super.onPostExecute(bitmap);
			dialog.dismiss();
			// Marks denoising as done so later Auto taps reuse this result.
			IsBlemished = true;
			faceDetectionImageView.setImageBitmap(bitmap);
			faceDetectionImageView.setBrushSize(resetBrushSize);

		}
	}

	/**
	 * Draws an anti-aliased white disc centred in the bitmap, then draws the bitmap with SRC_IN so
	 * only pixels inside the disc survive and the corners stay transparent. For a 20x20 patch, the
	 * disc is centred at 10.7,10.7 with radius 10.1.
	 */
	private Bitmap getCroppedBitmap(Bitmap bitmap) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		Paint paint = new Paint();
		android.graphics.Rect rect = new android.graphics.Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(bitmap.getWidth() / 2 + 0.7f, bitmap.getHeight() / 2 + 0.7f, bitmap.getWidth() / 2 + 0.1f, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(10);
		paint.setFilterBitmap(false);

		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// Each size button highlights its circle and sets the brush to 10, 15, 20 or 25 pixels,
		// both here and in the view.
		case R.id.sizeLayou1:
			activeSize1();
			brushSize = 10;
			faceDetectionImageView.setBrushSize(brushSize);
			break;
		case R.id.sizeLayou2:
			activeSize2();
			brushSize = 15;
			faceDetectionImageView.setBrushSize(brushSize);
			break;
		case R.id.sizeLayou3:
			activeSize3();
			brushSize = 20;
			faceDetectionImageView.setBrushSize(brushSize);
			break;
		case R.id.sizeLayou4:
			activeSize4();
			brushSize = 25;
			faceDetectionImageView.setBrushSize(brushSize);
			break;
		case R.id.blemishDone:
			// Done first redraws with IsDone set, then resets the view matrix so the layout is
			// captured at its base transform. It saves the layout's drawing cache through
			// ResizeImage and returns the saved file's URI under result code 300.
			IsDone = true;
			faceDetectionImageView.removeBlemish(IsDone, paths, coPoints, blemishSpots, brushSizes);
			faceDetectionImageView.resetMatrix();
			layout.setDrawingCacheEnabled(true);
			Bitmap bitmap = layout.getDrawingCache();
			String path = new ResizeImage().saveBitmap(context, AppUtils.TEMP_FOLDER_NAME, bitmap);
			layout.destroyDrawingCache();
			Intent intent = new Intent();
			intent.setData(Uri.fromFile(new File(path)));
			setResult(BLEMISH_RESULT_CODE, intent);
			finish();
			break;
		case R.id.undoLayout:
			undo();
			break;
		case R.id.zoomView:
			// Both branches toggle the view between IMAGE and DRAW modes. Count parity only
			// chooses the visuals: the first click (count 1) takes the else branch, which hides
			// the size bar and tints the icon active.
			count++;
			if (count % 2 == 0) {
				txtAuto.setTextColor(deactiveColor);
				txtManual.setTextColor(activeColor);
				zoomDrawable.setColorFilter(deactiveColor, mode);
				zoomView.setBackgroundDrawable(zoomDrawable);
				sizeLayout.setVisibility(View.VISIBLE);
				setSelectedTool(faceDetectionImageView.getDrawMode() == ImageViewSpotSingleTap.TouchMode.IMAGE
						? ImageViewSpotSingleTap.TouchMode.DRAW : ImageViewSpotSingleTap.TouchMode.IMAGE);
			} else {
				txtAuto.setTextColor(deactiveColor);
				txtManual.setTextColor(activeColor);
				zoomDrawable.setColorFilter(activeColor, mode);
				zoomView.setBackgroundDrawable(zoomDrawable);
				sizeLayout.setVisibility(View.INVISIBLE);
				setSelectedTool(faceDetectionImageView.getDrawMode() == ImageViewSpotSingleTap.TouchMode.DRAW
						? ImageViewSpotSingleTap.TouchMode.IMAGE : ImageViewSpotSingleTap.TouchMode.DRAW);
			}
			IsManual = true;
			break;

		case R.id.txtAuto:
			// Leaves manual mode and hides the zoom controls before the debounce check, so even a
			// dropped tap switches modes.
			txtAuto.setTextColor(activeColor);
			txtManual.setTextColor(deactiveColor);
			zoomDrawable.setColorFilter(deactiveColor, mode);
			zoomView.setBackgroundDrawable(zoomDrawable);
			zoomLayout.setVisibility(View.INVISIBLE);
			IsManual = false;
			if (IsClicked)
				return;
			IsClicked = true;
			v.postDelayed(new Runnable() {
				@Override
				public void run() {
					IsClicked = false;
				}
			}, 1000);
			// Runs on the thread pool executor, not the default serial one.
			new AutoBlemishAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[1]);
			break;

		case R.id.txtManual:
			txtAuto.setTextColor(deactiveColor);
			txtManual.setTextColor(activeColor);
			// When the zoom toggle was never used, each Manual tap resets the brush to 20,
			// overriding any size picked earlier, though the highlighted circle does not change.
			if (count == 0) {
				zoomDrawable.setColorFilter(deactiveColor, mode);
				zoomView.setBackgroundDrawable(zoomDrawable);
				brushSize = 20;
			}
			faceDetectionImageView.setBrushSize(brushSize);
			zoomLayout.setVisibility(View.VISIBLE);
			IsManual = true;
			break;

		default:
			break;
		}
	}

	/**
	 * Each activeSizeN highlights circle N, greys the other three, and redraws all four.
	 */
	private void activeSize1() {
		sizeView1.paint.setColor(getResources().getColor(R.color.drawable_active));
		sizeView2.paint.setColor(getResources().getColor(R.color.seperator));
		sizeView3.paint.setColor(getResources().getColor(R.color.seperator));
		sizeView4.paint.setColor(getResources().getColor(R.color.seperator));
		invalidate();
	}

	private void activeSize2() {
		sizeView1.paint.setColor(getResources().getColor(R.color.seperator));
		sizeView2.paint.setColor(getResources().getColor(R.color.drawable_active));
		sizeView3.paint.setColor(getResources().getColor(R.color.seperator));
		sizeView4.paint.setColor(getResources().getColor(R.color.seperator));
		invalidate();
	}

	private void activeSize3() {
		sizeView1.paint.setColor(getResources().getColor(R.color.seperator));
		sizeView2.paint.setColor(getResources().getColor(R.color.seperator));
		sizeView3.paint.setColor(getResources().getColor(R.color.drawable_active));
		sizeView4.paint.setColor(getResources().getColor(R.color.seperator));
		invalidate();
	}

	private void activeSize4() {
		sizeView1.paint.setColor(getResources().getColor(R.color.seperator));
		sizeView2.paint.setColor(getResources().getColor(R.color.seperator));
		sizeView3.paint.setColor(getResources().getColor(R.color.seperator));
		sizeView4.paint.setColor(getResources().getColor(R.color.drawable_active));
		invalidate();
	}

	/**
	 * Removes the most recent spot from all four lists at once and redraws. Does nothing when no
	 * spot exists.
	 */
	private void undo() {
		if (paths.size() > 0) {
			paths.remove(paths.size() - 1);
			coPoints.remove(coPoints.size() - 1);
			blemishSpots.remove(blemishSpots.size() - 1);
			brushSizes.remove(brushSizes.size() - 1);
			faceDetectionImageView.removeBlemish(IsDone, paths, coPoints, blemishSpots, brushSizes);
		}
	}

	private void invalidate() {
		sizeView1.invalidate();
		sizeView2.invalidate();
		sizeView3.invalidate();
		sizeView4.invalidate();
	}

	private void setSelectedTool(ImageViewSpotSingleTap.TouchMode mode) {
		faceDetectionImageView.setDrawMode(mode);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Pressing or dragging on the before/after button shows the original bitmap, and lifting
		// restores the edited view. Returning true consumes the event so the later MOVE and UP
		// events arrive here.
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			faceDetectionImageView.isBeforeAndAfter(true, bitmap);
			break;

		case MotionEvent.ACTION_UP:
			faceDetectionImageView.isBeforeAndAfter(false, bitmap);
			break;

		case MotionEvent.ACTION_MOVE:
			faceDetectionImageView.isBeforeAndAfter(true, bitmap);
			break;

		default:
			break;
		}
		return true;
	}

	private void showToast(String msg) {
		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
		toast.show();
	}
}
