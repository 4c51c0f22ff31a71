/*
 * Lists sticker packs read from the bundled store.json asset in a vertical RecyclerView. Each row
 * shows the pack's image, its name and its score to one decimal place, for example 4.25 shown as
 * 4.3 (rounding and separator follow the default locale). Tapping a row opens
 * StickerDetailsActivity for that pack with "store" as the source. The list is parsed once in
 * onCreate, and nothing reloads it afterwards.
 */
package com.velvitra.app.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.camera.cute.face.sticker.R;
import com.google.gson.reflect.TypeToken;
import com.velvitra.app.adapter.BaseRecyclerAdapter;
import com.velvitra.network.entity.ThemeApkEntity;
import com.velvitra.sticker.imageloader.ImageLoader;
import com.velvitra.utils.FileUtils;
import com.velvitra.utils.JsonUtils;

import java.util.List;

public class StickerStoreActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_store);
        // The anonymous subclass uses a single row layout for every view type and builds a holder
        // that binds one ThemeApkEntity.
        BaseRecyclerAdapter<ThemeApkEntity> adapter = new BaseRecyclerAdapter<ThemeApkEntity>(this) {
            @Override
            public int getItemLayoutId(int viewType) {
                return R.layout.sticker_store_item;
            }

            @Override
            public BaseViewHolder createHolder(View view, int viewType) {
                return new BaseViewHolder<ThemeApkEntity>(view) {
                    @Override
                    public void bind(final ThemeApkEntity apk) {
                        // The placeholder shows until the image arrives. Rows are recycled, so
                        // each bind sets the image, both texts and the click listener again.
                        ImageLoader.with(StickerStoreActivity.this).load(apk.getImg())
                                .placeholder(R.drawable.model_placeholder).into((ImageView) itemView.findViewById(R.id.img_model));
                        ((TextView) itemView.findViewById(R.id.txt_name)).setText(apk.getN());
                        ((TextView) itemView.findViewById(R.id.txt_score)).setText(String.format("%.1f", apk.getS()));
                        // The listener captures this row's apk and is replaced on every bind, so a
                        // recycled row opens the pack it currently shows.
                        itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                StickerDetailsActivity.start(StickerStoreActivity.this, apk, "store");
                            }
                        });
                    }
                };
            }
        };
        // The TypeToken keeps the List element type for Gson at runtime. If the result is null,
        // getItemCount reports 0 and the list shows empty.
        adapter.setData(JsonUtils.<List<ThemeApkEntity>>fromJson(FileUtils.readAsset(this, "store.json"),
                new TypeToken<List<ThemeApkEntity>>(){}.getType()));
        RecyclerView storeRv = findViewById(R.id.store_rv);
        storeRv.setLayoutManager(new LinearLayoutManager(this));
        storeRv.setAdapter(adapter);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
