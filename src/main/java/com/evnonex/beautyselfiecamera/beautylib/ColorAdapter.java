/*
 * Each holder is a plain View made in code rather than inflated from a layout, and binding only
 * sets its background to the colour at that position, so a recycled swatch just changes colour.
 */
package com.evnonex.beautyselfiecamera.beautylib;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows one square colour swatch per entry of colors. Taps are handled by a
 * RecyclerItemClickListener on the list.
 */
public class ColorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final int[] colors;
    /**
     * Stored only; no caller reads it.
     */
    private final boolean flag;

    public ColorAdapter(Context context, int[] colors, boolean flag) {
        this.context = context;
        this.colors = colors;
        this.flag = flag;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View swatch = new View(context);
        // 48 dp is turned into pixels: at density 2 the swatch is 96 px square, with a margin of
        // 96 / 8 = 12 px on every side.
        int size = (int) (48 * context.getResources().getDisplayMetrics().density);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        params.setMargins(size / 8, size / 8, size / 8, size / 8);
        swatch.setLayoutParams(params);
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the swatch.
        return new RecyclerView.ViewHolder(swatch) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        holder.itemView.setBackgroundColor(colors[position]);
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }
}
