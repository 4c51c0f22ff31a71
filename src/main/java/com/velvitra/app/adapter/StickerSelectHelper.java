/*
 * Keeps the quick sticker list and the category pages from both showing a selection, since a pick
 * in one clears the other. Detail and theme picks clear the quick list's highlight and pass the
 * pick to the listener, and a quick-list pick clears the pager's selection. The adapter and
 * listener must be set before any page picks, because both are used without a null check.
 */
package com.velvitra.app.adapter;

import android.view.View;

import com.velvitra.network.entity.StickerDetailEntity;
import com.velvitra.network.entity.ThemeStickerEntity;

public class StickerSelectHelper {
    private StickerAdapter adapter;
    private OnStickerSelectListener listener;
    private CategoryPagerAdapter pagerAdapter;

    public void setAdapter(StickerAdapter adapter) { this.adapter = adapter; }

    public void setListener(OnStickerSelectListener listener) { this.listener = listener; }

    void setPagerAdapter(CategoryPagerAdapter pagerAdapter) { this.pagerAdapter = pagerAdapter; }

    /** The quick list picked a sticker. */
    public void select(View view, String name) {
        if (pagerAdapter != null) {
            pagerAdapter.clearSelection();
        }
    }

    /** A page picked a detail (again with status 3 once its download ends). */
    void selectDetail(View view, StickerDetailEntity detail) {
        clearQuickList();
        listener.onStickerSelected(view, detail);
    }

    void selectTheme(View view, ThemeStickerEntity sticker) {
        clearQuickList();
        listener.onThemeStickerSelected(view, sticker);
    }

    private void clearQuickList() {
        // -1 matches no adapter position, so no cell gets the selected background.
        adapter.setSelected(-1);
        adapter.notifyDataSetChanged();
    }

    public interface OnStickerSelectListener {
        void onStickerSelected(View v, StickerDetailEntity stickerDetailEntity);

        void onStickerSelected(View v, String packageName);

        void onThemeStickerSelected(View v, ThemeStickerEntity themeStickerEntity);
    }
}
