/*
 * Small working replacement for the ambilwarna colour picker dialog (short name a_2): a plain
 * AlertDialog with a hue bar and a swatch of the chosen colour. OK hands the colour to
 * a_3.onOk, Cancel (or backing out) calls a_3.onCancel.
 */
package yuku.ambilwarna;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

public class a_2 {
    private final AlertDialog dialog;
    private int color;

    public a_2(Context context, int initialColor, final a_3 listener) {
        color = initialColor;
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        final View swatch = new View(context);
        swatch.setBackgroundColor(color);
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        SeekBar hue = new SeekBar(context);
        hue.setMax(359);
        hue.setProgress((int) hsv[0]);
        hue.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                color = Color.HSVToColor(new float[]{progress, 1f, 1f});
                swatch.setBackgroundColor(color);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(swatch, LinearLayout.LayoutParams.MATCH_PARENT, pad * 4);
        layout.addView(hue, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog = new AlertDialog.Builder(context)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onOk(a_2.this, color);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onCancel(a_2.this);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        listener.onCancel(a_2.this);
                    }
                })
                .create();
    }

    /** Shows the dialog. */
    public void d() {
        dialog.show();
    }

    public interface a_3 {
        void onOk(a_2 dialog, int color);

        void onCancel(a_2 dialog);
    }
}
