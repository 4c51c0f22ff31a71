/*
 * Backs a ViewPager with one page per sticker category, chosen by category type. Type 2 gets a
 * single "get it" text that opens the pack's store page. Every other type gets a 5-column grid
 * backed by a Cells adapter. Only one cell is selected across all pages: a click stores it,
 * redraws every live grid and tells StickerSelectHelper. Tapping a detail that is not yet on disk
 * downloads its zip, unpacks it into the sticker dir and selects it again. Download status lives
 * on the detail entities themselves, so it survives pages being destroyed and rebuilt.
 */
package com.velvitra.app.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.camera.cute.face.sticker.R;
import com.velvitra.app.AppConfig;
import com.velvitra.network.entity.StickerCategoryEntity;
import com.velvitra.network.entity.StickerDetailEntity;
import com.velvitra.network.entity.ThemeStickerEntity;
import com.velvitra.network.manager.NetworkManager;
import com.velvitra.sticker.imageloader.ImageLoader;
import com.velvitra.utils.AppUtils;
import com.velvitra.utils.FileUtils;
import com.velvitra.utils.ToastUtils;

import java.io.File;
import java.util.List;

public class CategoryPagerAdapter extends PagerAdapter {
    private List<StickerCategoryEntity> categories;
    private StickerSelectHelper helper;
    /**
     * Live grid adapters keyed by page position. Entries are added in instantiateItem and removed
     * in destroyItem, so refreshPages only redraws pages the ViewPager still holds. Type 2 pages
     * are never stored here.
     */
    private SparseArray<Cells> pages = new SparseArray<>();
    // the selected cell's entity: one selection across all pages
    private Object selected;

    public CategoryPagerAdapter(List<StickerCategoryEntity> categories, StickerSelectHelper helper) {
        this.categories = categories;
        this.helper = helper;
        // The helper gets a reference back to this adapter before any page exists.
        helper.setPagerAdapter(this);
    }

    /** Drops the selection on every page. */
    void clearSelection() {
        selected = null;
        refreshPages();
    }

    private void refreshPages() {
        for (int i = 0; i < pages.size(); i++) {
            pages.valueAt(i).notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() { return categories.size(); }

    /**
     * instantiateItem returns the page view itself as its key, so a reference comparison is
     * enough.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) { return view == object; }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final StickerCategoryEntity category = categories.get(position);
        View page;
        if (category.getT() == 2) {
            TextView install = new TextView(container.getContext());
            install.setGravity(Gravity.CENTER);
            install.setText(R.string.get_it);
            install.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.openStore(category.getPkg(), AppUtils.getChannel());
                }
            });
            page = install;
        } else {
            Cells cells = new Cells(container.getContext(), category);
            GridView grid = new GridView(container.getContext());
            grid.setNumColumns(5);
            grid.setAdapter(cells);
            grid.setOnItemClickListener(cells);
            // The key is the position, so destroyItem for this position drops exactly this page's
            // adapter.
            pages.put(position, cells);
            page = grid;
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // For type 2 positions nothing was stored, and removing a missing key from a SparseArray
        // does nothing.
        pages.remove(position);
    }

    /** A grid page: a "none" cell, then the details (type 1) or the pack's stickers (type 3). */
    private class Cells extends ArrayAdapter<Object> implements AdapterView.OnItemClickListener {
        /**
         * Set only on type 3 pages, where getView reads the sticker icons from this package's
         * assets.
         */
        private Context packContext;

        Cells(Context context, StickerCategoryEntity category) {
            super(context, 0);
            // For type 3, each sticker is a subfolder of the installed pack's assets/stickers
            // folder. If the package is not installed or the folder cannot be listed, the
            // exception is printed and the page keeps only the none cell.
            if (category.getT() == 3) {
                add(ThemeStickerEntity.none());
                try {
                    packContext = context.createPackageContext(category.getPkg(), 0);
                    for (String name : packContext.getAssets().list("stickers")) {
                        add(new ThemeStickerEntity(category.getPkg(), name));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returning here keeps type 3 pages from also receiving the detail list below.
                return;
            }
            add(StickerDetailEntity.none());
            // A null detail list yields a page with only the none cell.
            for (int i = 0; category.getD() != null && i < category.getD().size(); i++) {
                StickerDetailEntity detail = category.getD().get(i);
                // Status values used here: 0 is not on disk, 2 is downloading, 3 is present. A
                // detail that is still downloading keeps its 2. Any other detail is re-checked
                // against the sticker dir, so a deleted sticker drops back to 0.
                if (detail.getDownStatus() != 2) {
                    detail.setDownStatus(new File(AppConfig.getStickerDir(), detail.getN()).exists() ? 3 : 0);
                }
                add(detail);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused when one is given, which is why alpha and icon are reset on
            // every call below.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(R.layout.face_item, parent, false);
            ImageView icon = view.findViewById(R.id.img_icon);
            Object cell = getItem(position);
            // Alpha is reset first because only the detail branch changes it; otherwise a recycled
            // dimmed row would stay dimmed.
            view.setAlpha(1f);
            if (cell instanceof StickerDetailEntity && !((StickerDetailEntity) cell).isNone()) {
                StickerDetailEntity detail = (StickerDetailEntity) cell;
                ImageLoader.with(getContext()).load(detail.getIc()).into(icon);
                // not on disk yet (status 0 or 2): dimmed
                view.setAlpha(detail.getDownStatus() == 3 ? 1f : 0.5f);
            } else if (cell instanceof ThemeStickerEntity && !((ThemeStickerEntity) cell).isNone()) {
                try {
                    // The icon is read from stickers/NAME/icon.png in the pack's assets. A missing
                    // or undecodable file clears the icon instead of keeping the recycled one.
                    icon.setImageBitmap(BitmapFactory.decodeStream(packContext.getAssets().open(
                            "stickers/" + ((ThemeStickerEntity) cell).getStickerName() + "/icon.png")));
                } catch (Exception e) {
                    icon.setImageBitmap(null);
                }
            } else {
                icon.setImageResource(R.drawable.sticker_cell_none);
            }
            // The match is by reference. A detail keeps its highlight when its page is rebuilt,
            // because the same entity from the category list is added again.
            view.setBackgroundResource(cell == selected ? R.drawable.item_selected : 0);
            return view;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
            // The selection is stored before redrawing so every live page drops its old highlight
            // in the same pass.
            selected = getItem(position);
            refreshPages();
            if (selected instanceof ThemeStickerEntity) {
                // Theme stickers already ship inside the pack, so they go straight to the helper
                // with no download.
                helper.selectTheme(view, (ThemeStickerEntity) selected);
                return;
            }
            final StickerDetailEntity detail = (StickerDetailEntity) selected;
            // The helper is told about the tap right away, even when the detail still has to be
            // downloaded.
            helper.selectDetail(view, detail);
            // Only status 0 starts a download. The none cell, a sticker already downloading (2)
            // and one already present (3) stop here, so a double tap never starts a second
            // download.
            if (detail.isNone() || detail.getDownStatus() != 0) {
                return;
            }
            // Status 2 is set before the request starts, so a page rebuilt meanwhile keeps the
            // detail as in progress instead of re-checking the disk, and it stays dimmed.
            detail.setDownStatus(2);
            // The archive goes into the cache dir under the detail's name; a detail named hat
            // downloads to hat.zip.
            File zip = new File(getContext().getCacheDir(), detail.getN() + ".zip");
            // The URL is the server URL with the detail's u value appended directly, with no
            // separator added between them.
            NetworkManager.getInstance().download(AppConfig.getServerUrl() + detail.getU(), zip, new NetworkManager.Callback() {
                @Override
                public void onSuccess(File file) {
                    try {
                        // The zip is unpacked into the sticker dir, where the constructor's
                        // existence check later looks for an entry named after the detail.
                        FileUtils.unzip(file, new File(AppConfig.getStickerDir()));
                    } catch (Exception e) {
                        // An unzip failure takes the same path as a network failure: status goes
                        // back to 0 and an error toast is shown.
                        onFailure(e);
                        return;
                    } finally {
                        // The zip is deleted whether unzipping worked or not; the finally block
                        // also runs after the return in the catch.
                        file.delete();
                    }
                    detail.setDownStatus(3);
                    refreshPages();
                    // Selecting again after the unzip lets the helper apply the sticker now that
                    // it is on disk.
                    helper.selectDetail(view, detail);
                }

                @Override
                public void onFailure(Exception e) {
                    // Resetting to 0 lets a later tap retry the download.
                    detail.setDownStatus(0);
                    refreshPages();
                    ToastUtils.showErrorToast(R.string.network_unavailable);
                }
            });
        }
    }
}
