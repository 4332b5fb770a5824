/*
 * Lets the user place accessory stickers (glasses, hair, crowns, necklaces, hairbands, earrings)
 * on a photo, positioned from detected face landmarks, then flatten and share the result. onCreate
 * loads the intent's image through ResizeImage with the screen width, wires the views and starts
 * FaceDetectTask, which fills the static detection fields and the per-feature landmark lists off
 * the UI thread. A category tap in onClick picks the sticker set and calls one location method,
 * which writes the shared size and position fields; the gallery listener reads those fields to
 * build StickerImageView children in stickersContainer. Saving captures the container into
 * resultBitmap, and the done button writes it to a PNG and opens the share screen. A native ad
 * popup and an interstitial run alongside, and while the ad panel is open IsNativeAdVisible makes
 * onClick and gallery taps return at once.
 */
package com.evnonex.beautyselfiecamera.beautyeditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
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
import com.evnonex.beautyselfiecamera.beautylib.BeautyHelper;
import com.evnonex.beautyselfiecamera.beautylib.ColorAdapter;
import com.evnonex.beautyselfiecamera.beautylib.Face;
import com.evnonex.beautyselfiecamera.beautylib.Landmark;
import com.evnonex.beautyselfiecamera.beautylib.RecyclerItemClickListener;
import com.evnonex.beautyselfiecamera.beautylib.StickerImageView;
import com.evnonex.beautyselfiecamera.beautylib.StickersAdapter;
import com.evnonex.beautyselfiecamera.utils.ResizeImage;
import com.photo.sharekit.Photoshare;
import com.tzutalin.dlib.FaceDet;
import com.tzutalin.dlib.VisionDetRet;

import dmax.dialog.SpotsDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as the click listener for every category tab, the editing bar buttons, the sticker
 * container and the ad popup; onClick dispatches on the view id.
 */
public class AccessoriesActivity
  extends Activity
  implements View.OnClickListener
{
  /**
   * Landmarks of every detected face, appended by FaceDetectTask with indexes restarting at 0 for
   * each face; static, so onCreate replaces it with a fresh list before each detection run.
   */
  public static List<Landmark> faceLandmarks;
  /**
   * Left, top, right and bottom of the last detected face, mirrored into rect; both are static and
   * recreated in onCreate.
   */
  public static int[] faceRects;
  public static Rect rect;
  private static Toast toast;
  private LinearLayout accessoriesDone;
  private RelativeLayout accessoriesRelative;
  /**
   * Highlight color read from resources in init; each active* method paints the chosen tab with it
   * and every other tab with deactiveColor.
   */
  private int activeColor;
  AdRequest adRequest;
  private UnifiedNativeAd adviewNative;
  Animation animation;
  private RelativeLayout bottomLayout;
  private LinearLayout closeSticker;
  LinearLayout colorAndPattern;
  private Context context;
  private ImageView crownImageView;
  private LinearLayout crownLayout;
  private TextView crownTextView;
  String datFilePath;
  private int deactiveColor;
  private ImageView earRingsImageView;
  private LinearLayout earRingsLayout;
  private TextView earRingsTextView;
  /**
   * Padding handed to each new StickerImageView; the location methods set it to 120, except
   * gethairLocation, which sets 0.
   */
  int extraPaddingForStickers;
  /**
   * Top-left position for a single sticker, written by the eye, necklace, hair and hairband
   * location methods alike; the gallery listener reads it for every non-earring sticker.
   */
  private int eyePosX;
  private int eyePosY;
  private Rect faceRect;
  private ImageView glassesImageView;
  private LinearLayout glassesLayout;
  private TextView glassesTextView;
  LinearLayout hairColor;
  private TextView hairColorTextView;
  private ImageView hairImageView;
  private LinearLayout hairLayout;
  LinearLayout hairPattern;
  /**
   * Starts as null, becomes true after a hair or hair-pattern tab tap and false after the other
   * tabs and the editing buttons; the gallery copies it into hairstickerSelected when it places a
   * sticker.
   */
  Boolean hairPatternClicked;
  private TextView hairPatternTextView;
  private TextView hairTextView;
  private ImageView hairbandImageView;
  private LinearLayout hairbandLayout;
  private TextView hairbandTextView;
  private int height;
  private InterstitialAd interstitial;
  boolean isNativeInstall;
  /**
   * The single non-earring sticker on screen; a hair color pick redraws this same instance instead
   * of creating a new one.
   */
  StickerImageView iv_sticker;
  LinearLayout layoutContainer;
  
  private FrameLayout stickersContainer;
  private int leftEarPosX;
  private int leftEarPosY;
  private ColorAdapter mAdapter;
  private ImageView necklaceImageView;
  private LinearLayout necklaceLayout;
  private TextView necklaceTextView;
  ImageView popUpImageView;
  private LinearLayout requestPopup;
  private int rightEarPosX;
  private int rightEarPosY;
  private LinearLayout saveSticker;
  private Bitmap sourceBitmap;
  private ImageView srcImageView;
  /**
   * Size in pixels of the next sticker bitmap, set by whichever location method ran last.
   */
  private int stickerHeight;
  private int stickerWidth;
  /**
   * Drawable ids that gallery positions index into; the adapter's thumbnails are a separate array,
   * so the two must be in the same order and this one at least as long.
   */
  private int[] stickers;
  private StickersAdapter stickersAdapter;
  private RecyclerView stickersGallery;
  private HorizontalScrollView stickersScrollView;
  private TextView titleTextView;
  /**
   * Debounce flag for the done button, cleared one second after it is set.
   */
  private boolean isClicked = false;
  /**
   * Replaced by FaceDetectTask with lists from Face; until then, or if detection throws before
   * assigning them, they stay empty and any location method that indexes them throws, which
   * onClick reports with the face toast.
   */
  private List<Landmark> leftEyeLandmarks = new ArrayList();
  
  private List<Landmark> rightEyeLandmarks = new ArrayList();
  private List<Landmark> leftSlimLandmarks = new ArrayList();
  private List<Landmark> rightSlimLandmarks = new ArrayList();
  /**
   * Starts as the source image and is replaced by each saveSticker capture; saveBitmap writes
   * whatever it holds.
   */
  private Bitmap resultBitmap = null;
  /**
   * True while the earring tab is active; the gallery then places a pair of stickers instead of
   * one.
   */
  private boolean IsEarSelected = false;
  /**
   * True when gallery positions index sticker drawables, false when they index
   * BeautyHelper.colorPaletteHairColor after the Hair Color tab.
   */
  boolean isHairPattern = true;
  /**
   * Request code for the share screen; onActivityResult also accepts it as a result code before
   * showing the interstitial.
   */
  private int INTERSTITIAL_AD_RESULT = 700;
  /**
   * Bitmap of the last placed sticker; hair recoloring copies from it, and close, save and done
   * recycle it and reset it to null.
   */
  Bitmap bmp = null;
  /**
   * Gates the Hair Color tab; set from hairPatternClicked when a sticker is placed and cleared by
   * earrings, close, save and done.
   */
  Boolean hairstickerSelected = Boolean.valueOf(false);
  /**
   * True while the ad panel is open; onClick and the gallery listener return immediately while it
   * is set.
   */
  private boolean IsNativeAdVisible = false;
  
  /**
   * Highlights the earrings icon and label and dims the other five tabs; the other category
   * methods below follow the same pattern for their own tab.
   */
  private void activeEars()
  {
    this.glassesImageView.setColorFilter(this.deactiveColor);
    this.necklaceImageView.setColorFilter(this.deactiveColor);
    this.crownImageView.setColorFilter(this.deactiveColor);
    this.hairImageView.setColorFilter(this.deactiveColor);
    this.hairbandImageView.setColorFilter(this.deactiveColor);
    this.earRingsImageView.setColorFilter(this.activeColor);
    this.earRingsTextView.setTextColor(this.activeColor);
    this.hairbandTextView.setTextColor(this.deactiveColor);
    this.glassesTextView.setTextColor(this.deactiveColor);
    this.necklaceTextView.setTextColor(this.deactiveColor);
    this.crownTextView.setTextColor(this.deactiveColor);
    this.hairTextView.setTextColor(this.deactiveColor);
  }
  
  /**
   * Highlights the glasses tab and dims the rest.
   */
  private void activeGlasses()
  {
    this.glassesImageView.setColorFilter(this.activeColor);
    this.necklaceImageView.setColorFilter(this.deactiveColor);
    this.crownImageView.setColorFilter(this.deactiveColor);
    this.hairImageView.setColorFilter(this.deactiveColor);
    this.hairbandImageView.setColorFilter(this.deactiveColor);
    this.earRingsImageView.setColorFilter(this.deactiveColor);
    this.earRingsTextView.setTextColor(this.deactiveColor);
    this.glassesTextView.setTextColor(this.activeColor);
    this.necklaceTextView.setTextColor(this.deactiveColor);
    this.crownTextView.setTextColor(this.deactiveColor);
    this.hairTextView.setTextColor(this.deactiveColor);
    this.hairbandTextView.setTextColor(this.deactiveColor);
  }
  
  /**
   * Highlights the hair tab and dims the rest.
   */
  private void activeHair()
  {
    this.glassesImageView.setColorFilter(this.deactiveColor);
    this.necklaceImageView.setColorFilter(this.deactiveColor);
    this.crownImageView.setColorFilter(this.deactiveColor);
    this.hairImageView.setColorFilter(this.activeColor);
    this.hairbandImageView.setColorFilter(this.deactiveColor);
    this.earRingsImageView.setColorFilter(this.deactiveColor);
    this.earRingsTextView.setTextColor(this.deactiveColor);
    this.hairbandTextView.setTextColor(this.deactiveColor);
    this.glassesTextView.setTextColor(this.deactiveColor);
    this.necklaceTextView.setTextColor(this.deactiveColor);
    this.crownTextView.setTextColor(this.deactiveColor);
    this.hairTextView.setTextColor(this.activeColor);
  }
  
  /**
   * Moves the hair sub-tab highlight to Hair Color; activeHairPattern does the reverse.
   */
  private void activeHairColor()
  {
    this.hairColorTextView.setTextColor(this.activeColor);
    this.hairPatternTextView.setTextColor(this.deactiveColor);
  }
  
  private void activeHairPattern()
  {
    this.hairColorTextView.setTextColor(this.deactiveColor);
    this.hairPatternTextView.setTextColor(this.activeColor);
  }
  
  /**
   * Highlights the hairband tab and dims the rest.
   */
  private void activeHairband()
  {
    this.glassesImageView.setColorFilter(this.deactiveColor);
    this.necklaceImageView.setColorFilter(this.deactiveColor);
    this.crownImageView.setColorFilter(this.deactiveColor);
    this.hairImageView.setColorFilter(this.deactiveColor);
    this.hairbandImageView.setColorFilter(this.activeColor);
    this.earRingsImageView.setColorFilter(this.deactiveColor);
    this.earRingsTextView.setTextColor(this.deactiveColor);
    this.hairbandTextView.setTextColor(this.activeColor);
    this.glassesTextView.setTextColor(this.deactiveColor);
    this.necklaceTextView.setTextColor(this.deactiveColor);
    this.crownTextView.setTextColor(this.deactiveColor);
    this.hairTextView.setTextColor(this.deactiveColor);
  }
  
  /**
   * Highlights the necklace tab and dims the rest.
   */
  private void activenecklace()
  {
    this.glassesImageView.setColorFilter(this.deactiveColor);
    this.necklaceImageView.setColorFilter(this.activeColor);
    this.crownImageView.setColorFilter(this.deactiveColor);
    this.hairImageView.setColorFilter(this.deactiveColor);
    this.hairbandImageView.setColorFilter(this.deactiveColor);
    this.earRingsImageView.setColorFilter(this.deactiveColor);
    this.earRingsTextView.setTextColor(this.deactiveColor);
    this.hairbandTextView.setTextColor(this.deactiveColor);
    this.glassesTextView.setTextColor(this.deactiveColor);
    this.necklaceTextView.setTextColor(this.activeColor);
    this.crownTextView.setTextColor(this.deactiveColor);
    this.hairTextView.setTextColor(this.deactiveColor);
  }
  
  /**
   * Highlights the crown tab and dims the rest.
   */
  private void activewCrown()
  {
    this.glassesImageView.setColorFilter(this.deactiveColor);
    this.necklaceImageView.setColorFilter(this.deactiveColor);
    this.crownImageView.setColorFilter(this.activeColor);
    this.hairImageView.setColorFilter(this.deactiveColor);
    this.hairbandImageView.setColorFilter(this.deactiveColor);
    this.earRingsImageView.setColorFilter(this.deactiveColor);
    this.earRingsTextView.setTextColor(this.deactiveColor);
    this.hairbandTextView.setTextColor(this.deactiveColor);
    this.glassesTextView.setTextColor(this.deactiveColor);
    this.necklaceTextView.setTextColor(this.deactiveColor);
    this.crownTextView.setTextColor(this.activeColor);
    this.hairTextView.setTextColor(this.deactiveColor);
  }
  
  /**
   * Prepares the popup button that opens the native ad and requests the first ad; refreshAdPopUp
   * makes the popup visible and starts the pulse only once an ad loads.
   */
  private void admobNativeAdinit()
  {
    MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
    this.requestPopup = ((LinearLayout)findViewById(R.id.popupButton));
    this.layoutContainer = ((LinearLayout)findViewById(R.id.layoutContainer));
    this.animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale);
    this.popUpImageView = ((ImageView)findViewById(R.id.popUpImageView));
    LinearLayout.LayoutParams popupParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    Bitmap doneBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.done);
    popupParams.width = ((int)(doneBitmap.getWidth() * 1.2F));
    // Height also uses the drawable's width, so the icon is square: a 50-pixel-wide done drawable
    // gives a 60 by 60 view.
    popupParams.height = ((int)(doneBitmap.getWidth() * 1.2F));
    this.popUpImageView.setLayoutParams(popupParams);
    // Stays hidden until the popup is tapped; onClick then fills it with the inflated ad view.
    this.layoutContainer.setVisibility(View.INVISIBLE);
    this.requestPopup.setOnClickListener(this);
    // The pulse runs until the popup is tapped.
    this.animation.setRepeatCount(Animation.INFINITE);
    refreshAdPopUp();
  }
  
  // Copies the bundled face landmark model into datFilePath.
  private void copyDatToSdcard()
  {
    InputStream inputStream = getResources().openRawResource(R.raw.shape_predictor_68_face_landmarks);
    FileOutputStream outputStream = null;
    try
    {
      outputStream = new FileOutputStream(this.datFilePath);
      // Copies in 4096-byte chunks until read returns -1 at end of stream; the <= 0 test also
      // stops on a zero-length read.
      byte[] buffer = new byte[4096];
      for (;;)
      {
        int read = inputStream.read(buffer);
        if (read <= 0) {
          break;
        }
        outputStream.write(buffer, 0, read);
      }
    }
    catch (Exception exception)
    {
      // A failed copy is logged and its partly written file deleted, as FaceDetectTask copies
      // again only when the file is absent.
      exception.printStackTrace();
      new File(this.datFilePath).delete();
    }
    finally
    {
      // Both streams are closed whether or not the copy succeeded; a failure while closing is only
      // logged.
      try
      {
        if (inputStream != null) {
          inputStream.close();
        }
        if (outputStream != null) {
          outputStream.close();
        }
      }
      catch (IOException ioException)
      {
        ioException.printStackTrace();
      }
    }
  }
  
  /**
   * Sizes and places the earring stickers from the left jaw-side landmarks. Height is the vertical
   * distance between leftSlimLandmarks 0 and 1, and width is height times 0.71428573, which is
   * 5/7. With a height of 70 the width is 50 and each sticker is centred on slim point 1 (x minus
   * 25). Each top is y minus 70/3.5 = 20, so the two earrings sit at the same height. Both lists
   * need at least two entries, or the call throws.
   */
  private void getEarLocation()
  {
    this.extraPaddingForStickers = 120;
    this.stickerHeight = ((int)(this.leftSlimLandmarks.get(0).getPosition().y - this.leftSlimLandmarks.get(1).getPosition().y));
    this.stickerWidth = ((int)(this.stickerHeight * 0.71428573F));
    this.leftEarPosX = ((int)(this.leftSlimLandmarks.get(1).getPosition().x - this.stickerWidth / 2));
    this.leftEarPosY = ((int)((int)this.leftSlimLandmarks.get(1).getPosition().y - this.stickerHeight / 3.5F));
    this.rightEarPosX = ((int)(this.rightSlimLandmarks.get(1).getPosition().x - this.stickerWidth / 2));
    this.rightEarPosY = ((int)((int)this.rightSlimLandmarks.get(1).getPosition().y - this.stickerHeight / 3.5F));
  }
  
  /**
   * Sizes the glasses sticker to the horizontal distance between the two slim point 1 landmarks,
   * half as tall, centred horizontally on the midpoint of left eye point 3 and right eye point 0
   * and vertically on left eye point 0. With slim x at 100 and 300 and the eye midpoint at 200,
   * the sticker is 200 by 100 at x 100, its top 50 above the eye point.
   */
  private void getEyeLocation()
  {
    this.extraPaddingForStickers = 120;
    float centerX = (this.leftEyeLandmarks.get(3).getPosition().x + this.rightEyeLandmarks.get(0).getPosition().x) / 2.0F;
    this.stickerHeight = ((int)(this.leftEyeLandmarks.get(5).getPosition().y - this.leftEyeLandmarks.get(1).getPosition().y));
    this.stickerWidth = ((int)(this.rightSlimLandmarks.get(1).getPosition().x - this.leftSlimLandmarks.get(1).getPosition().x));
    this.stickerHeight = (this.stickerWidth / 2);
    this.eyePosX = ((int)(centerX - this.stickerWidth / 2));
    this.eyePosY = ((int)(this.leftEyeLandmarks.get(0).getPosition().y - this.stickerHeight / 2));
  }
  
  /**
   * Uses the same width as the glasses and 7/5 of it as height in integer math, with the left edge
   * at left slim point 1 and the top 2/5 of the height below that point. A 200-pixel width gives a
   * height of 280 and a top 112 below the point.
   */
  private void getNecklaceLocation()
  {
    this.extraPaddingForStickers = 120;
    this.stickerWidth = ((int)(this.rightSlimLandmarks.get(1).getPosition().x - this.leftSlimLandmarks.get(1).getPosition().x));
    this.stickerHeight = (this.stickerWidth * 7 / 5);
    this.eyePosX = ((int)this.leftSlimLandmarks.get(1).getPosition().x);
    this.eyePosY = ((int)((int)this.leftSlimLandmarks.get(1).getPosition().y + this.stickerHeight / 2.5F));
  }
  
  /**
   * Makes a square sticker twice the face box width, centred on the box, with its top two thirds
   * of the box height above the box top and no extra padding. A box from x 100 to 300 and 150 tall
   * gives a 400-pixel sticker at x 0 whose top sits 100 above the box.
   */
  private void gethairLocation()
  {
    this.extraPaddingForStickers = 0;
    this.stickerWidth = ((int)(this.faceRect.width() * 2.0F));
    this.stickerHeight = this.stickerWidth;
    this.eyePosX = (this.faceRect.left + this.faceRect.width() / 2 - this.stickerWidth / 2);
    this.eyePosY = ((int)(this.faceRect.top - this.faceRect.height() / 1.5F));
  }
  
  /**
   * Also used by the crown tab. Width is 1.2 times the face box width and height 17/40 of that;
   * the sticker starts an eighth of its width left of the box and its bottom meets the box top. A
   * 200-pixel box gives 240 by 102, shifted 30 left, with its top 102 above the box.
   */
  private void gethairbandLocation()
  {
    this.extraPaddingForStickers = 120;
    this.stickerWidth = ((int)(this.faceRect.width() * 1.2F));
    this.stickerHeight = (this.stickerWidth * 17 / 40);
    this.eyePosX = ((int)(this.faceRect.left - this.stickerWidth / 8.0F));
    this.eyePosY = (this.faceRect.top - this.stickerHeight);
  }
  
  /**
   * Looks up every view, sizes stickersContainer to the scaled source bitmap's pixel size, the
   * same space the landmarks come from, applies the asset font and fills the gallery with glasses
   * before any tab is chosen. Must run after setContentView and after sourceBitmap is set.
   */
  private void init()
  {
    this.stickersContainer = ((FrameLayout)findViewById(R.id.stickersView));
    this.stickersContainer.setOnClickListener(this);
    this.srcImageView = ((ImageView)findViewById(R.id.sourceImageView));
    this.srcImageView.setImageBitmap(this.sourceBitmap);
    ViewGroup.LayoutParams containerParams = this.stickersContainer.getLayoutParams();
    containerParams.width = this.sourceBitmap.getWidth();
    containerParams.height = this.sourceBitmap.getHeight();
    this.stickersContainer.setLayoutParams(containerParams);
    this.activeColor = getResources().getColor(R.color.drawable_active);
    this.deactiveColor = getResources().getColor(R.color.drawable_deactive);
    this.hairColor = ((LinearLayout)findViewById(R.id.HairColorLayout));
    this.hairPattern = ((LinearLayout)findViewById(R.id.HairPatternLayout));
    this.colorAndPattern = ((LinearLayout)findViewById(R.id.ColorPatternLayout));
    this.glassesLayout = ((LinearLayout)findViewById(R.id.gogglesLayout));
    this.hairLayout = ((LinearLayout)findViewById(R.id.hairLayout));
    this.crownLayout = ((LinearLayout)findViewById(R.id.crownLayout));
    this.necklaceLayout = ((LinearLayout)findViewById(R.id.necklaceLayout));
    this.hairbandLayout = ((LinearLayout)findViewById(R.id.hairbandLayout));
    this.accessoriesDone = ((LinearLayout)findViewById(R.id.accessoriesDone));
    this.earRingsLayout = ((LinearLayout)findViewById(R.id.earLayout));
    this.glassesLayout.setOnClickListener(this);
    this.hairLayout.setOnClickListener(this);
    this.crownLayout.setOnClickListener(this);
    this.necklaceLayout.setOnClickListener(this);
    this.hairbandLayout.setOnClickListener(this);
    this.accessoriesDone.setOnClickListener(this);
    this.earRingsLayout.setOnClickListener(this);
    this.hairColor.setOnClickListener(this);
    this.hairPattern.setOnClickListener(this);
    this.glassesImageView = ((ImageView)findViewById(R.id.img_goggles));
    this.hairImageView = ((ImageView)findViewById(R.id.img_hair));
    this.hairbandImageView = ((ImageView)findViewById(R.id.img_hairband));
    this.crownImageView = ((ImageView)findViewById(R.id.img_crown));
    this.necklaceImageView = ((ImageView)findViewById(R.id.img_necklace));
    this.earRingsImageView = ((ImageView)findViewById(R.id.img_ear));
    this.glassesTextView = ((TextView)findViewById(R.id.txt_goggles));
    this.hairTextView = ((TextView)findViewById(R.id.txt_hair));
    this.hairbandTextView = ((TextView)findViewById(R.id.txt_hairband));
    this.crownTextView = ((TextView)findViewById(R.id.txt_crown));
    this.necklaceTextView = ((TextView)findViewById(R.id.txt_necklace));
    this.titleTextView = ((TextView)findViewById(R.id.txt_Accessories));
    this.earRingsTextView = ((TextView)findViewById(R.id.txt_ear));
    this.hairColorTextView = ((TextView)findViewById(R.id.haircolortext));
    this.hairPatternTextView = ((TextView)findViewById(R.id.patterntext));
    Typeface typeface = Typeface.createFromAsset(getAssets(), AppUtils.FONT_STYLE);
    this.glassesTextView.setTypeface(typeface);
    this.hairTextView.setTypeface(typeface);
    this.crownTextView.setTypeface(typeface);
    this.necklaceTextView.setTypeface(typeface);
    this.titleTextView.setTypeface(typeface);
    this.hairbandTextView.setTypeface(typeface);
    this.earRingsTextView.setTypeface(typeface);
    this.hairColorTextView.setTypeface(typeface);
    this.hairPatternTextView.setTypeface(typeface);
    LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
    this.stickersGallery = ((RecyclerView)findViewById(R.id.stickersRecyclerView));
    this.stickersGallery.setLayoutManager(layoutManager);
    // The initial gallery shows the goggles drawables as their own thumbnails.
    this.stickers = AppUtils.goggles;
    this.stickersAdapter = new StickersAdapter(this.context, this.stickers, true);
    this.stickersGallery.setAdapter(this.stickersAdapter);
    // Handles a gallery tap according to the current tab: one sticker for single-sticker
    // categories, a palette color for Hair Color, or a pair for earrings. Each sticker bitmap is
    // the drawable scaled to stickerWidth by stickerHeight from the last location call.
    this.stickersGallery.addOnItemTouchListener(new RecyclerItemClickListener(this.context, new RecyclerItemClickListener.OnItemClickListener() {
      public void onItemClick(View view, int position) {
        if (IsNativeAdVisible) {
          return;
        }
        if (!IsEarSelected) {
          if (isHairPattern) {
            // Records whether this sticker came from the hair tabs, which later unlocks Hair Color
            // in onClick.
            hairstickerSelected = hairPatternClicked;
            bmp = convertToBitmap(getResources().getDrawable(stickers[position]), stickerWidth, stickerHeight);
            iv_sticker = new StickerImageView(context, eyePosX, eyePosY, bmp, extraPaddingForStickers);
            iv_sticker.setImageBitmap(bmp);
            // Runs before the new sticker is attached, so only stickers already in the container
            // receive disableAll.
            disableall();
          }
          else {
            // Recolor the current hair sticker with the chosen palette color
            Bitmap coloredBitmap = Bitmap.createBitmap(bmp, 0, 0, iv_sticker.getImageBitmap().getWidth(), iv_sticker.getImageBitmap().getHeight());

            // LightingColorFilter multiplies each channel of the copy by the matching channel of
            // the palette color, so light areas take on the color and dark areas stay dark;
            // position indexes BeautyHelper.colorPaletteHairColor here because isHairPattern is
            // false.
            Paint paint = new Paint();
            paint.setColorFilter(new LightingColorFilter(BeautyHelper.colorPaletteHairColor[position], 1));
            iv_sticker.setImageBitmap(coloredBitmap);
            new Canvas(coloredBitmap).drawBitmap(coloredBitmap, 0.0F, 0.0F, paint);
          }
          // Asks each sticker already in the container to remove itself before iv_sticker is added
          // back, so each tab shows one sticker at a time.
          removeSticker();
          stickersContainer.addView(iv_sticker);
          return;
        }
        // Earring stickers never unlock Hair Color.
        hairstickerSelected = Boolean.valueOf(false);
        removeSticker();
        removeSticker();
        // A single bitmap is shared by both earrings, placed at the two positions from
        // getEarLocation.
        bmp = convertToBitmap(getResources().getDrawable(stickers[position]), stickerWidth, stickerHeight);
        StickerImageView leftEarSticker = new StickerImageView(context, leftEarPosX, leftEarPosY, bmp, extraPaddingForStickers);
        StickerImageView rightEarSticker = new StickerImageView(context, rightEarPosX, rightEarPosY, bmp, extraPaddingForStickers);
        leftEarSticker.setImageBitmap(bmp);
        rightEarSticker.setImageBitmap(bmp);
        stickersContainer.addView(leftEarSticker);
        stickersContainer.addView(rightEarSticker);
      }
    }));
    this.closeSticker = ((LinearLayout)findViewById(R.id.closeSticker));
    this.closeSticker.setOnClickListener(this);
    this.saveSticker = ((LinearLayout)findViewById(R.id.saveSticker));
    this.saveSticker.setOnClickListener(this);
    findViewById(R.id.expandLayout).setOnClickListener(this);
    this.bottomLayout = ((RelativeLayout)findViewById(R.id.bottomLayout));
    this.accessoriesRelative = ((RelativeLayout)findViewById(R.id.accessoriesrelative));
    // A tap on this layout calls disableall on every placed sticker, outside the IsNativeAdVisible
    // check that onClick makes.
    this.accessoriesRelative.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        disableall();
      }
    });
    this.stickersScrollView = ((HorizontalScrollView)findViewById(R.id.horizontalStickerScrollView));
  }
  
  /**
   * Requests one unified native ad when any network is connected and does nothing when offline. On
   * success the ad's icon goes into the popup button, the previously held ad is destroyed and
   * replaced, and the popup is shown, enabled and pulsing. On failure it calls itself again at
   * once, so failed loads retry back to back until one succeeds or the device goes offline.
   */
  private void refreshAdPopUp()
  {
    if (!isConnectedToInternet()) {
      return;
    }
    AdLoader.Builder builder = new AdLoader.Builder(this.context, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
    builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener()
    {
      public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd)
      {
        // Tells the popup handler that adviewNative holds an ad it can inflate; nothing sets it
        // back to false.
        isNativeInstall = true;
        Bitmap iconBitmap;
        try
        {
          // A missing icon or drawable, or any exception such as a non-bitmap drawable, falls back
          // to the bundled ads icon.
          if (nativeAd.getIcon() != null && nativeAd.getIcon().getDrawable() != null) {
            iconBitmap = ((BitmapDrawable)nativeAd.getIcon().getDrawable()).getBitmap();
          } else {
            iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_ads);
          }
        }
        catch (Exception exception)
        {
          iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_ads);
        }
        popUpImageView.setImageBitmap(iconBitmap);
        if (adviewNative != null) {
          adviewNative.destroy();
        }
        adviewNative = nativeAd;
        requestPopup.setVisibility(View.VISIBLE);
        requestPopup.setEnabled(true);
        requestPopup.startAnimation(animation);
      }
    });
    // Video ads start muted.
    VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
    NativeAdOptions nativeAdOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
    builder.withNativeAdOptions(nativeAdOptions);
    builder.withAdListener(new AdListener()
    {
      public void onAdFailedToLoad(int errorCode)
      {
        refreshAdPopUp();
      }
    }).build().loadAd(new AdRequest.Builder().build());
  }
  
  /**
   * The file name is FOLDER_NAME plus the current millis, so FOLDER_NAME must end with a path
   * separator. A failed write deletes the file, so shareImage, which checks that the file exists,
   * asks to try again.
   */
  private String saveBitmap()
  {
    String path = AppUtils.FOLDER_NAME + String.valueOf(System.currentTimeMillis()) + ".png";
    // Creates the destination folder if needed; the mkdirs result is not checked, so a folder that
    // cannot be made shows up as a write failure below.
    new File(path).getParentFile().mkdirs();
    try (FileOutputStream outputStream = new FileOutputStream(path))
    {
      // PNG is lossless, so the quality argument of 100 has no effect.
      this.resultBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
      outputStream.flush();
      return path;
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
      new File(path).delete();
      return path;
    }
  }
  
  /**
   * Flattens the placed stickers into the preview: each sticker gets disableAll so the capture
   * shows that state, the drawing cache of stickersContainer becomes resultBitmap and the preview
   * image, and the stickers are then removed from the container.
   */
  private void saveSticker()
  {
    disableall();
    this.stickersContainer.refreshDrawableState();
    this.stickersContainer.setDrawingCacheEnabled(true);
    // Copies the cache bitmap, because destroyDrawingCache two lines below releases the original.
    this.resultBitmap = Bitmap.createBitmap(this.stickersContainer.getDrawingCache());
    this.srcImageView.setImageBitmap(this.resultBitmap);
    this.stickersContainer.destroyDrawingCache();
    removeSticker();
    removeSticker();
  }
  
  /**
   * Starts loading the interstitial before opening Photoshare with the file URI and a native ad
   * id, so the ad can be ready when onActivityResult runs; a missing file only shows a retry
   * toast.
   */
  private void shareImage(String path)
  {
    File file = new File(path);
    if (file.exists())
    {
      this.interstitial.loadAd(this.adRequest);
      Uri uri = Uri.fromFile(file);
      Intent intent = new Intent(this, Photoshare.class);
      intent.setData(uri);
      intent.putExtra("NativeAdId", AppUtils.NATIVE_AD_ID1);
      startActivityForResult(intent, this.INTERSTITIAL_AD_RESULT);
      return;
    }
    showToast("Please try again.");
  }
  
  /**
   * Cancels the previous toast first, so quick messages replace each other instead of queueing;
   * the toast field is static and shared across instances.
   */
  private void showToast(String message)
  {
    if (toast != null) {
      toast.cancel();
    }
    toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
    toast.show();
  }
  
  /**
   * Renders the drawable stretched to exactly width by height into a new ARGB_8888 bitmap; a width
   * or height of 0 makes createBitmap throw IllegalArgumentException.
   */
  public Bitmap convertToBitmap(Drawable drawable, int width, int height)
  {
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    drawable.setBounds(0, 0, width, height);
    drawable.draw(canvas);
    return bitmap;
  }
  
  /**
   * Calls disableAll on each StickerImageView child and leaves other children alone.
   */
  public void disableall()
  {
    for(int i=0;i<this.stickersContainer.getChildCount();i++){
      if ((this.stickersContainer.getChildAt(i) instanceof StickerImageView)) {
        ((StickerImageView)this.stickersContainer.getChildAt(i)).disableAll();
      }    }

  }
  
  /**
   * Returns true as soon as any network reported by getAllNetworkInfo is CONNECTED; a null
   * manager, a null array, no connected entry or any exception gives false.
   */
  public boolean isConnectedToInternet()
  {
    try
    {
      ConnectivityManager connectivityManager = (ConnectivityManager)this.context.getSystemService(CONNECTIVITY_SERVICE);
      if (connectivityManager != null)
      {
        NetworkInfo[] networkInfos = connectivityManager.getAllNetworkInfo();
        if (networkInfos != null)
        {
          for (int i = 0; i < networkInfos.length; i++) {
            if (networkInfos[i].getState() == NetworkInfo.State.CONNECTED) {
              return true;
            }
          }
        }
        return false;
      }
    }
    catch (Exception exception)
    {
    }
    return false;
  }
  
  /**
   * Shows the interstitial loaded in shareImage once the share screen returns and either code
   * equals 700; if the ad has not finished loading, nothing is shown.
   */
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    if ((requestCode == this.INTERSTITIAL_AD_RESULT) || (resultCode == this.INTERSTITIAL_AD_RESULT)) {
      if (this.interstitial.isLoaded()) {
        this.interstitial.show();
      }
    }
  }

  /**
   * Releases the held native ad when the activity ends.
   */
  protected void onDestroy()
  {
    super.onDestroy();
    if (this.adviewNative != null) {
      this.adviewNative.destroy();
    }
  }
  
  /**
   * While the ad panel is open, back closes it, clears its views, re-enables editing and requests
   * a fresh ad instead of leaving the activity.
   */
  public void onBackPressed()
  {
    if (this.layoutContainer.getVisibility() == View.VISIBLE)
    {
      refreshAdPopUp();
      this.layoutContainer.removeAllViews();
      this.layoutContainer.setVisibility(View.GONE);
      this.IsNativeAdVisible = false;
      return;
    }
    super.onBackPressed();
  }
  
  /**
   * Dispatches on the view id. Category tabs choose the sticker array and thumbnails, highlight
   * their tab, compute the sticker box with their location method and show bottomLayout in place
   * of stickersScrollView; close, save and done switch back. Any exception, such as a location
   * method hitting empty landmark lists when no face was found, ends in the face toast.
   */
  public void onClick(View view)
  {
    if (this.IsNativeAdVisible) {
      return;
    }
    try
    {
      switch (view.getId())
      {
      default: 
        return;
      case R.id.HairColorLayout: 
        // Hair Color opens only after a sticker has been placed from a hair tab; the gallery then
        // lists palette colors, and a tap recolors the current sticker.
        if (this.hairstickerSelected.booleanValue())
        {
          activeHairColor();
          this.isHairPattern = false;
          this.mAdapter = new ColorAdapter(this.context, BeautyHelper.colorPaletteHairColor, false);
          this.stickersGallery.setAdapter(this.mAdapter);
          return;
        }
        showToast("select hair pattern first");
        return;
      // Switches the gallery back to hair stickers without recomputing the hair position, which
      // the hair tab already set.
      case R.id.HairPatternLayout: 
        activeHairPattern();
        this.hairPatternClicked = Boolean.valueOf(true);
        this.isHairPattern = true;
        this.stickers = AppUtils.hairStyle;
        this.stickersAdapter = new StickersAdapter(this.context, AppUtils.hairThumb, true);
        this.stickersGallery.setAdapter(this.stickersAdapter);
        return;
      case R.id.hairLayout: 
        activeHairPattern();
        this.hairPatternClicked = Boolean.valueOf(true);
        this.colorAndPattern.setVisibility(View.VISIBLE);
        this.isHairPattern = true;
        this.stickers = AppUtils.hairStyle;
        this.stickersAdapter = new StickersAdapter(this.context, AppUtils.hairThumb, true);
        this.stickersGallery.setAdapter(this.stickersAdapter);
        activeHair();
        // Computes the hair box before bottomLayout is made visible, so if faceRect is unusable
        // the exception skips the rest and the category strip stays on screen.
        gethairLocation();
        this.IsEarSelected = false;
        this.bottomLayout.setVisibility(View.VISIBLE);
        // The editing bar replaces the category strip.
        this.stickersScrollView.setVisibility(View.INVISIBLE);
        return;
      case R.id.gogglesLayout: 
        this.hairPatternClicked = Boolean.valueOf(false);
        this.colorAndPattern.setVisibility(View.GONE);
        this.isHairPattern = true;
        this.stickers = AppUtils.goggles;
        this.stickersAdapter = new StickersAdapter(this.context, AppUtils.goggleThumb, true);
        this.stickersGallery.setAdapter(this.stickersAdapter);
        activeGlasses();
        getEyeLocation();
        this.IsEarSelected = false;
        this.bottomLayout.setVisibility(View.VISIBLE);
        this.stickersScrollView.setVisibility(View.INVISIBLE);
        return;
      case R.id.crownLayout: 
        this.hairPatternClicked = Boolean.valueOf(false);
        this.colorAndPattern.setVisibility(View.GONE);
        this.isHairPattern = true;
        this.stickers = AppUtils.crown;
        this.stickersAdapter = new StickersAdapter(this.context, AppUtils.crownThumb, true);
        this.stickersGallery.setAdapter(this.stickersAdapter);
        activewCrown();
        // The crown reuses the hairband box.
        gethairbandLocation();
        this.IsEarSelected = false;
        this.bottomLayout.setVisibility(View.VISIBLE);
        this.stickersScrollView.setVisibility(View.INVISIBLE);
        return;
      case R.id.necklaceLayout: 
        this.hairPatternClicked = Boolean.valueOf(false);
        this.colorAndPattern.setVisibility(View.GONE);
        this.isHairPattern = true;
        this.stickers = AppUtils.necklace;
        this.stickersAdapter = new StickersAdapter(this.context, AppUtils.neckThumb, true);
        this.stickersGallery.setAdapter(this.stickersAdapter);
        activenecklace();
        getNecklaceLocation();
        this.IsEarSelected = false;
        this.bottomLayout.setVisibility(View.VISIBLE);
        this.stickersScrollView.setVisibility(View.INVISIBLE);
        return;
      case R.id.hairbandLayout: 
        this.hairPatternClicked = Boolean.valueOf(false);
        this.colorAndPattern.setVisibility(View.GONE);
        this.isHairPattern = true;
        this.stickers = AppUtils.hairband;
        this.stickersAdapter = new StickersAdapter(this.context, AppUtils.hairBandThumb, true);
        this.stickersGallery.setAdapter(this.stickersAdapter);
        activeHairband();
        gethairbandLocation();
        this.IsEarSelected = false;
        this.bottomLayout.setVisibility(View.VISIBLE);
        this.stickersScrollView.setVisibility(View.INVISIBLE);
        return;
      case R.id.earLayout: 
        this.hairPatternClicked = Boolean.valueOf(false);
        this.colorAndPattern.setVisibility(View.GONE);
        this.isHairPattern = true;
        this.stickers = AppUtils.rings;
        this.stickersAdapter = new StickersAdapter(this.context, AppUtils.earthummb, true);
        this.stickersGallery.setAdapter(this.stickersAdapter);
        activeEars();
        // Makes the gallery place a pair of earrings instead of a single sticker.
        this.IsEarSelected = true;
        getEarLocation();
        this.bottomLayout.setVisibility(View.VISIBLE);
        this.stickersScrollView.setVisibility(View.INVISIBLE);
        return;
      // Returns to the category strip but leaves placed stickers in the container.
      case R.id.expandLayout: 
        this.hairPatternClicked = Boolean.valueOf(false);
        this.bottomLayout.setVisibility(View.GONE);
        this.stickersScrollView.setVisibility(View.VISIBLE);
        return;
      case R.id.closeSticker: 
        this.hairPatternClicked = Boolean.valueOf(false);
        this.hairstickerSelected = Boolean.valueOf(false);
        // Discards the placed stickers without capturing them.
        removeSticker();
        removeSticker();
        this.bottomLayout.setVisibility(View.GONE);
        this.stickersScrollView.setVisibility(View.VISIBLE);
        if (this.bmp != null)
        {
          // bmp is recycled only after the stickers drawn from it have been removed or captured.
          this.bmp.recycle();
          this.bmp = null;
        }
        return;
      case R.id.saveSticker: 
        this.hairPatternClicked = Boolean.valueOf(false);
        this.hairstickerSelected = Boolean.valueOf(false);
        // Unlike done, save only flattens the stickers into the preview and writes no file.
        saveSticker();
        this.bottomLayout.setVisibility(View.GONE);
        this.stickersScrollView.setVisibility(View.VISIBLE);
        if (this.bmp != null)
        {
          this.bmp.recycle();
          this.bmp = null;
        }
        return;
      case R.id.stickersView: 
        disableall();
        return;
      case R.id.accessoriesDone: 
        if (this.isClicked) {
          return;
        }
        this.hairstickerSelected = false;
        this.isClicked = true;
        // Ignore repeated taps for one second
        view.postDelayed(new Runnable()
        {
          public void run()
          {
            isClicked = false;
          }
        }, 1000L);
        this.hairPatternClicked = Boolean.valueOf(false);
        // Flattens the stickers, writes resultBitmap to a PNG and hands its path to shareImage;
        // saveSticker must come first so the file holds the latest stickers.
        saveSticker();
        this.bottomLayout.setVisibility(View.GONE);
        this.stickersScrollView.setVisibility(View.VISIBLE);
        shareImage(saveBitmap());
        if (this.bmp != null)
        {
          this.bmp.recycle();
          this.bmp = null;
        }
        return;
      case R.id.popupButton: 
        // Stops and hides the pulsing popup, opens the panel and blocks editing; the ad view is
        // inflated only if an ad has loaded, otherwise the panel opens empty.
        this.requestPopup.clearAnimation();
        this.animation.cancel();
        this.animation.reset();
        this.requestPopup.setVisibility(View.INVISIBLE);
        this.requestPopup.setEnabled(false);
        this.layoutContainer.setVisibility(View.VISIBLE);
        this.IsNativeAdVisible = true;
        if ((this.layoutContainer.getVisibility() == View.VISIBLE) && (this.isNativeInstall))
        {
          UnifiedNativeAdView adView = (UnifiedNativeAdView)getLayoutInflater().inflate(R.layout.ad_unified, null);
          populateUnifiedNativeAdView(this.adviewNative, adView);
          this.layoutContainer.removeAllViews();
          this.layoutContainer.addView(adView);
        }
        return;
      }
    }
    catch (Exception exception)
    {
      showToast("Could not find face...");
    }
  }
  
  /**
   * Order matters: the title feature is requested before any content is set, context is assigned
   * before refreshAdPopUp and FaceDetectTask use it, and init needs sourceBitmap. A failed image
   * load shows a toast and finishes before any view is created.
   */
  protected void onCreate(Bundle savedInstanceState)
  {
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    super.onCreate(savedInstanceState);
    this.context = this;
    DisplayMetrics displayMetrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    this.height = displayMetrics.heightPixels;
    ResizeImage resizeImage = new ResizeImage();
    String imagePath = getIntent().getStringExtra("imagePath");
    try
    {
      // resultBitmap starts as the same bitmap object until saveSticker replaces it.
      this.sourceBitmap = resizeImage.getScaledBitamp(imagePath, displayMetrics.widthPixels);
      this.resultBitmap = this.sourceBitmap;
    }
    catch (Exception exception)
    {
      showToast("unsupported image file");
      finish();
      return;
    }
    setContentView(R.layout.activity_accessories);
    admobNativeAdinit();
    init();
    this.adRequest = new AdRequest.Builder().build();
    this.interstitial = new InterstitialAd(this);
    this.interstitial.setAdUnitId(AppUtils.INTERSTITIAL_AD_ID);
    // The static detection results are reset here before the task fills them, so landmarks from an
    // earlier instance are not appended to.
    faceLandmarks = new ArrayList();
    faceRects = new int[4];
    rect = new Rect();
    // Detection runs in the background; tabs tapped before it finishes find empty landmark lists
    // and a null faceRect.
    new FaceDetectTask().execute(new Void[0]);
  }
  
  /**
   * Fills the inflated ad layout. The media and image views get a third of the screen height, 640
   * pixels on a 1920-pixel screen; a video ad uses the MediaView and hides the image, otherwise
   * the first ad image, if any, fills the ImageView. Text and icon assets are bound, the close
   * button restores editing and requests a new ad, and setNativeAd runs last, after every asset
   * view is registered.
   */
  public void populateUnifiedNativeAdView(UnifiedNativeAd nativeAd, final UnifiedNativeAdView adView)
  {
    VideoController videoController = nativeAd.getVideoController();
    videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks()
    {
      public void onVideoEnd()
      {
        super.onVideoEnd();
      }
    });
    int screenHeight = this.context.getResources().getDisplayMetrics().heightPixels;
    MediaView mediaView = (MediaView)adView.findViewById(R.id.popup_appinstall_image);
    ViewGroup.LayoutParams mediaParams = mediaView.getLayoutParams();
    int imageHeight = (int)(screenHeight / 3.0F);
    mediaParams.height = imageHeight;
    ImageView imageView = (ImageView)adView.findViewById(R.id.popup_content_image);
    ViewGroup.LayoutParams imageParams = imageView.getLayoutParams();
    imageParams.height = imageHeight;
    if (videoController.hasVideoContent())
    {
      mediaView.setLayoutParams(mediaParams);
      adView.setMediaView(mediaView);
      imageView.setVisibility(View.GONE);
    }
    else
    {
      imageView.setLayoutParams(imageParams);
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
    adView.findViewById(R.id.close_ad_popup).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        layoutContainer.removeAllViews();
        layoutContainer.setVisibility(View.GONE);
        IsNativeAdVisible = false;
        refreshAdPopUp();
      }
    });
    ((TextView)adView.getHeadlineView()).setText(nativeAd.getHeadline());
    ((TextView)adView.getBodyView()).setText(nativeAd.getBody());
    ((Button)adView.getCallToActionView()).setText(nativeAd.getCallToAction());
    if (nativeAd.getIcon() == null)
    {
      adView.getIconView().setVisibility(View.GONE);
    }
    else
    {
      ((ImageView)adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
      adView.getIconView().setVisibility(View.VISIBLE);
    }
    adView.setNativeAd(nativeAd);
  }
  
  /**
   * Walks the children from last to first, calling removeSticker on each StickerImageView, so a
   * child leaving the container during the loop does not shift the indexes still to visit.
   */
  public void removeSticker()
  {
    for(int i=this.stickersContainer.getChildCount()-1;i>=0;i--){
      if ((this.stickersContainer.getChildAt(i) instanceof StickerImageView)) {
        ((StickerImageView)this.stickersContainer.getChildAt(i)).removeSticker();
      }}

  }
  
  /**
   * Runs dlib landmark detection off the UI thread behind a progress dialog and stores the results
   * in the activity's landmark fields; onPostExecute only dismisses the dialog.
   */
  private class FaceDetectTask
    extends AsyncTask<Void, Void, Void>
  {
    /**
     * Built when the task is constructed, so context must already be set.
     */
    AlertDialog dialog = new SpotsDialog(context, R.style.DetectFace);
    
    private FaceDetectTask() {}
    
    protected Void doInBackground(Void... params)
    {
      try
      {
        // The model lives in the app's files directory and is copied from raw resources only when
        // that file is absent.
        datFilePath = new File(getFilesDir().getAbsolutePath() + "/shape_detector.dat").toString();
        if (!new File(datFilePath).exists()) {
          copyDatToSdcard();
        }
        Iterator<VisionDetRet> iterator = new FaceDet(datFilePath).detect(sourceBitmap).iterator();
        while (iterator.hasNext())
        {
          VisionDetRet detection = iterator.next();
          // Each detection overwrites faceRects and rect, so with several faces the last face's
          // box is kept while the landmarks of all faces accumulate in faceLandmarks.
          AccessoriesActivity.faceRects[0] = detection.getLeft();
          AccessoriesActivity.faceRects[1] = detection.getTop();
          AccessoriesActivity.faceRects[2] = detection.getRight();
          AccessoriesActivity.faceRects[3] = detection.getBottom();
          AccessoriesActivity.rect.left = AccessoriesActivity.faceRects[0];
          AccessoriesActivity.rect.top = AccessoriesActivity.faceRects[1];
          AccessoriesActivity.rect.right = AccessoriesActivity.faceRects[2];
          AccessoriesActivity.rect.bottom = AccessoriesActivity.faceRects[3];
          ArrayList<Point> landmarkPoints = detection.getFaceLandmarks();
          // Each point is converted to a PointF and tagged with its index within this face.
          for (int i = 0; i != landmarkPoints.size(); i++)
          {
            PointF point = new PointF();
            point.set(landmarkPoints.get(i).x, landmarkPoints.get(i).y);
            AccessoriesActivity.faceLandmarks.add(new Landmark(point, i));
          }
        }
        // Face is built even when nothing was detected, from an empty list and the rect left as it
        // was reset.
        Face face = new Face(AccessoriesActivity.faceLandmarks, AccessoriesActivity.faceRects);
        leftEyeLandmarks = face.getLeftEyeLandmarks();
        rightEyeLandmarks = face.getRightEyeLandmarks();
        leftSlimLandmarks = face.getLeftSlimLandmarks();
        rightSlimLandmarks = face.getRightSlimLandmarks();
        faceRect = face.getFaceRect();
        return null;
      }
      catch (Exception exception) {
        exception.printStackTrace();
        runOnUiThread(new Runnable()
        {
          public void run()
          {
            AccessoriesActivity.this.showToast("Could not find face...");
            dialog.dismiss();
          }
        });
      }
      return null;
    }
    
    protected void onPostExecute(Void result)
    {
      super.onPostExecute(result);
      this.dialog.dismiss();
    }
    
    /**
     * Shows the dialog on the UI thread before detection starts; neither a tap outside it nor the
     * back key can dismiss it.
     */
    protected void onPreExecute()
    {
      super.onPreExecute();
      this.dialog.setCanceledOnTouchOutside(false);
      this.dialog.setCancelable(false);
      this.dialog.show();
    }
  }
}
