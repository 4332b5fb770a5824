/*
 * Each holder is an ImageView made in code rather than inflated, and binding loads the drawable id
 * at that position into it, so a recycled thumbnail only swaps its picture.
 */
package com.evnonex.beautyselfiecamera.beautylib;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Shows one thumbnail per drawable id. Taps are handled by a RecyclerItemClickListener on the
 * list.
 */
public class StickersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final int[] drawableIds;
    /**
     * Stored only; no caller reads it.
     */
    private final boolean flag;

    public StickersAdapter(Context context, int[] drawableIds, boolean flag) {
        this.context = context;
        this.drawableIds = drawableIds;
        this.flag = flag;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView thumb = new ImageView(context);
        // 64 dp is turned into pixels: at density 1.5 the cell is 96 px square and the margin is
        // 96 / 16 = 6 px on each side; the int cast drops any fraction.
        int size = (int) (64 * context.getResources().getDisplayMetrics().density);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        params.setMargins(size / 16, size / 16, size / 16, size / 16);
        thumb.setLayoutParams(params);
        // FIT_CENTER keeps each picture's proportions inside the square cell.
        thumb.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // ViewHolder is abstract, so an empty anonymous subclass wraps the thumbnail.
        return new RecyclerView.ViewHolder(thumb) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ImageView) holder.itemView).setImageResource(drawableIds[position]);
    }

    @Override
    public int getItemCount() {
        return drawableIds.length;
    }
}
