package com.evnonex.beautyselfiecamera.beautyeditor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evnonex.beautyselfiecamera.R;
import com.evnonex.beautyselfiecamera.beautylib.AppUtils;
import com.evnonex.beautyselfiecamera.beautylib.BeautyHelper;
import com.evnonex.beautyselfiecamera.beautylib.ColorAdapter;
import com.evnonex.beautyselfiecamera.beautylib.RecyclerItemClickListener;
import com.evnonex.beautyselfiecamera.utils.ResizeImage;

import java.io.File;

/**
 * The screen the lips, eyes, blur and teeth editors share: the photo of the "imagePath" extra, a
 * colour palette (when palette() gives one) or else a 0-100 strength bar, and done, which saves the
 * edited photo in the temp folder and returns its URI with resultCode(). Every choice edits the
 * photo as opened, so a new colour or strength replaces the last one. Back returns
 * RESULT_CANCELED.
 */
public abstract class FaceToolActivity extends Activity implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, RecyclerItemClickListener.OnItemClickListener {
    /**
     * Alpha of the colour laid over a region, so the skin shows through.
     */
    static final int TINT_ALPHA = 110;

    Bitmap bitmap;
    Bitmap result;
    /**
     * The 68 landmarks of FaceTuneEditor's detection, in this photo's pixels; null with no face.
     */
    PointF[] points;
    private int[] palette;
    private TextView txtDone;

    abstract int resultCode();

    /**
     * The palette colours, or null for a strength bar.
     */
    int[] palette() {
        return null;
    }

    /**
     * Makes a new result for a palette colour or a strength, see newResult.
     */
    abstract void edit(int value);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.face_tool_activity);
        bitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("imagePath"));
        result = bitmap;
        ((ImageView) findViewById(R.id.toolImage)).setImageBitmap(bitmap);
        findViewById(R.id.toolDone).setOnClickListener(this);
        txtDone = (TextView) findViewById(R.id.toolDoneText);
        txtDone.setTypeface(Typeface.createFromAsset(getAssets(), AppUtils.FONT_STYLE));
        txtDone.setTextColor(getResources().getColor(R.color.drawable_deactive));
        palette = palette();
        if (palette != null) {
            RecyclerView colors = (RecyclerView) findViewById(R.id.toolPalette);
            colors.setVisibility(View.VISIBLE);
            colors.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            colors.setAdapter(new ColorAdapter(this, palette, false));
            colors.addOnItemTouchListener(new RecyclerItemClickListener(this, this));
        } else {
            SeekBar strength = (SeekBar) findViewById(R.id.toolSeekBar);
            strength.setVisibility(View.VISIBLE);
            strength.setOnSeekBarChangeListener(this);
        }
        points = BeautyHelper.facePoints(FaceTuneEditor.faceLandmarks);
        if (points == null) {
            Toast.makeText(getApplicationContext(), "Could not find face...", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Makes result a fresh copy of the photo and gives a canvas on it clipped to the region.
     */
    Canvas newResult(Path region) {
        result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        canvas.clipPath(region);
        return canvas;
    }

    /**
     * The colour at TINT_ALPHA.
     */
    static Paint tint(int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setAlpha(TINT_ALPHA);
        return paint;
    }

    /**
     * Without a face the photo stays as it is.
     */
    private void show(int value) {
        if (points != null) {
            edit(value);
            ((ImageView) findViewById(R.id.toolImage)).setImageBitmap(result);
            txtDone.setTextColor(getResources().getColor(R.color.drawable_active));
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        show(palette[position]);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        show(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onClick(View v) {
        String path = new ResizeImage().saveBitmap(this, AppUtils.TEMP_FOLDER_NAME, result);
        Intent intent = new Intent();
        intent.setData(Uri.fromFile(new File(path)));
        setResult(resultCode(), intent);
        finish();
    }
}
