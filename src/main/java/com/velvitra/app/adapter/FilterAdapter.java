/*
 * Backs the filter picker. Each cell is a centred white TextView named from the filter_tips_name
 * string array, square at 64dp or at 52dp in compact mode, with the selected index highlighted.
 * Clicks go to the registered listener with the holder's current adapter position.
 */
package com.velvitra.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.camera.cute.face.sticker.R;
import com.velvitra.utils.DisplayUtils;

public class FilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private String[] names;
    private OnItemClickListener listener;
    private int selected;
    private boolean compact;

    public FilterAdapter(Context context) {
        this.context = context;
        names = context.getResources().getStringArray(R.array.filter_tips_name);
    }

    public void setOnItemClickListener(OnItemClickListener listener) { this.listener = listener; }

    /**
     * Only the index is stored, and the highlight changes on the next bind, so callers notify the
     * adapter themselves.
     */
    public void setSelected(int position) { selected = position; }

    public int getSelected() { return selected; }

    /** Smaller cells for the 1:1 layout. */
    public void setCompact(boolean compact) {
        this.compact = compact;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView cell = new TextView(context);
        cell.setGravity(Gravity.CENTER);
        cell.setTextColor(Color.WHITE);
        // This is an empty anonymous subclass because RecyclerView.ViewHolder is abstract.
        final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(cell) { };
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time because a holder is rebound to different
                // positions; during a pending layout update it is NO_POSITION (-1).
                // setOnItemClickListener must run before any cell can be clicked.
                listener.onItemClick(view, holder.getAdapterPosition());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TextView cell = (TextView) holder.itemView;
        cell.setText(names[position]);
        cell.setBackgroundResource(position == selected ? R.drawable.item_selected : 0);
        // New layout params are set on every bind, so a call to setCompact resizes the cells
        // already on screen.
        int size = DisplayUtils.dpToPx(compact ? 52 : 64);
        cell.setLayoutParams(new RecyclerView.LayoutParams(size, size));
    }

    /**
     * The count comes from the resource array, so filter_tips_name alone sets how many filters
     * appear.
     */
    @Override
    public int getItemCount() { return names.length; }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public static class ItemDecoration extends RecyclerView.ItemDecoration {
        private int gap = DisplayUtils.dpToPx(6);

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Only a left gap of 6dp is added per cell, so the first cell is inset from the list
            // edge and the last cell has no gap on its right.
            outRect.left = gap;
        }
    }
}
