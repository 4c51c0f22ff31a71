/*
 * Decides whether cached sticker-category JSON can be reused. The JSON must be non-empty and yield
 * a non-null list of StickerCategoryEntity from JsonUtils. The time stored under
 * key_sticker_category_time must also be less than 86,400,000 ms (one day) old. With no time
 * stored, the default of 0 makes the cache count as expired.
 */
package com.velvitra.network;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.velvitra.network.entity.StickerCategoryEntity;
import com.velvitra.utils.JsonUtils;
import com.velvitra.utils.Prefs;

import java.util.List;

public class StickerCategoryStore {
    private static final StickerCategoryStore INSTANCE = new StickerCategoryStore();

    public static StickerCategoryStore getInstance() { return INSTANCE; }

    public boolean isCacheValid(String json) {
        return !TextUtils.isEmpty(json)
                && JsonUtils.fromJson(json, new TypeToken<List<StickerCategoryEntity>>(){}.getType()) != null
                && System.currentTimeMillis() - Prefs.get("key_sticker_category_time", 0L) < 86400000L;
    }
}
