/*
 * Supplies the cells for a sticker picker. Each item is either a built-in icon resource or a
 * sticker folder on disk, and a folder's icon.png is loaded through AppCache. addPackItems fills
 * the list from folders that contain config.json. getView inflates a fresh cell, marks the
 * selected position with a background and sizes the cell square, at 52 or 64 dp by compact mode.
 * The selection is a plain index: setSelected needs a later notifyDataSetChanged before it shows,
 * while setCompact redraws by itself.
 */
package com.velvitra.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.camera.cute.face.sticker.R;
import com.velvitra.app.AppConfig;
import com.velvitra.utils.DisplayUtils;

import java.io.File;
import java.util.List;

public class StickerAdapter extends BaseAdapter {
    private Context context;
    private List<Item> items;
    private int layoutId;
    private int selected = 0;  // the sticker MainActivity starts on
    private boolean compact;

    public StickerAdapter(Context context, List<Item> items, int layoutId) {
        this.context = context;
        this.items = items;
        this.layoutId = layoutId;
    }

    /** Adds an item (isSticker = true) for each sticker folder under AppConfig.getStickerDir(). */
    public static void addPackItems(List<Item> items) {
        // listFiles returns null when the directory is missing or unreadable, and the loop guard
        // then adds nothing; folders are added in whatever order listFiles returns, which is not
        // sorted.
        File[] dirs = new File(AppConfig.getStickerDir()).listFiles();
        for (int i = 0; dirs != null && i < dirs.length; i++) {
            if (new File(dirs[i], "config.json").exists()) {
                Item item = new Item();
                item.isSticker = true;
                item.name = dirs[i].getName();
                items.add(item);
            }
        }
    }

    public void setSelected(int position) { selected = position; }

    public void setCompact(boolean compact) {
        this.compact = compact;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() { return items.size(); }

    @Override
    public Object getItem(int position) { return items.get(position); }

    @Override
    public long getItemId(int position) { return position; }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is never reused, so every call inflates a new cell. Passing parent with
        // attachToRoot false gives the cell layout params, which the sizing below writes into.
        View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        ImageView icon = view.findViewById(R.id.img_icon);
        Item item = items.get(position);
        if (item.isSticker) {
            icon.setImageBitmap(AppCache.getIcon(AppConfig.getStickerDir() + "/" + item.name + "/icon.png"));
        } else {
            icon.setImageResource(item.iconRes);
        }
        // A selected value of -1 matches no position, so every cell is cleared; resource 0 removes
        // any background.
        view.setBackgroundResource(position == selected ? R.drawable.item_selected : 0);
        view.getLayoutParams().width = view.getLayoutParams().height = DisplayUtils.dpToPx(compact ? 52 : 64);
        return view;
    }

    public static class Item {
        public boolean isSticker;
        public int iconRes;
        public String name;
    }
}
