/*
 * Supplies the category tab strip: one 48dp-wide, full-height ImageView per category showing its
 * icon, with the selected position highlighted.
 */
package com.velvitra.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.camera.cute.face.sticker.R;
import com.velvitra.network.entity.StickerCategoryEntity;
import com.velvitra.sticker.imageloader.ImageLoader;
import com.velvitra.utils.DisplayUtils;

import java.util.List;

public class CategoryTabAdapter extends BaseAdapter {
    private Context context;
    private List<StickerCategoryEntity> categories;
    /**
     * It starts at 0, so the first tab is highlighted before any setSelected call.
     */
    private int selected;

    public CategoryTabAdapter(Context context, List<StickerCategoryEntity> categories) {
        this.context = context;
        this.categories = categories;
    }

    public void setSelected(int position) {
        selected = position;
        // Every tab is redrawn so the previous tab loses its highlight.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() { return categories.size(); }

    @Override
    public Object getItem(int position) { return categories.get(position); }

    @Override
    public long getItemId(int position) { return position; }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh ImageView is built on every call and convertView is not used, so each redraw
        // requests the icon through ImageLoader again.
        ImageView tab = new ImageView(context);
        tab.setLayoutParams(new ViewGroup.LayoutParams(DisplayUtils.dpToPx(48), ViewGroup.LayoutParams.MATCH_PARENT));
        ImageLoader.with(context).load(categories.get(position).getIc()).into(tab);
        tab.setBackgroundResource(position == selected ? R.drawable.item_selected : 0);
        return tab;
    }
}
