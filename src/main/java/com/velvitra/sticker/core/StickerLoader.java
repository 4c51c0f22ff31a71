/*
 * Loads stickers into a per-package in-memory cache. Each sticker is a folder holding config.json,
 * parsed by Gson into Sticker, and sticker.png, decoded into its bitmap. preload must run before
 * get can find anything; get returns null for a package that was never preloaded. Another
 * package's stickers come from its "stickers" assets through createPackageContext. The null
 * package reads this app's assets once and then rescans AppConfig.getStickerDir() on every
 * preload, adding folders that appeared since. All methods lock the singleton, and clear() drops
 * everything so the next preload reads afresh.
 */
package com.velvitra.sticker.core;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.gson.Gson;
import com.velvitra.app.AppConfig;
import com.velvitra.app.VelviTraApp;
import com.velvitra.utils.StickerPackUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class StickerLoader {
    private static final StickerLoader INSTANCE = new StickerLoader();
    /** By package (null: this app), once its assets are read. */
    private final Map<String, Map<String, Sticker>> cache = new HashMap<>();

    public static StickerLoader getInstance() {
        return INSTANCE;
    }

    public synchronized void preload(String packageName) {
        Map<String, Sticker> stickers = cache.get(packageName);
        if (stickers == null) {
            // The map is cached before reading, so a package that fails to load keeps an empty
            // entry. Its assets are not tried again until clear().
            stickers = new HashMap<>();
            cache.put(packageName, stickers);
            try {
                Context context = VelviTraApp.getInstance();
                if (packageName != null) {
                    // Flag 0 gives a plain context of the other package, used here only to reach
                    // its assets.
                    context = context.createPackageContext(packageName, 0);
                }
                load(stickers, context.getAssets().list("stickers"), context.getAssets(), "stickers/");
            } catch (Exception e) {
                // pack not installed
            }
        }
        // The sticker directory is scanned on every preload of the app's own stickers. Folders
        // already cached are skipped inside load, so only new ones are read.
        if (packageName == null) {
            String dir = AppConfig.getStickerDir();
            load(stickers, new File(dir).list(), null, dir + "/");
        }
    }

    /** A pack's sticker by its folder name as StickerPackUtils.formatName gives it. */
    public synchronized Sticker get(String packageName, String name) {
        Map<String, Sticker> stickers = cache.get(packageName);
        if (stickers == null) {
            return null;
        }
        for (String folder : stickers.keySet()) {
            // For a package, the name is matched against each folder's formatName form; the first
            // match in HashMap order wins. For the null package this test never passes.
            if (packageName != null && StickerPackUtils.formatName(folder).equals(name)) {
                return stickers.get(folder);
            }
        }
        // Otherwise the name is taken as the folder name itself. A null name finds nothing,
        // because load never stores a null key.
        return stickers.get(name);
    }

    public synchronized void clear() {
        cache.clear();
    }

    /** Folders not yet cached, from assets or else files. */
    private static void load(Map<String, Sticker> stickers, String[] entries, AssetManager assets, String root) {
        for (String entry : entries) {
            // a folder, or its file if listed recursively
            String name = entry.split("/")[0];
            // This skips folders cached earlier, as well as repeats of one folder when the listing
            // names its files one by one.
            if (stickers.containsKey(name)) {
                continue;
            }
            try {
                // With assets null, root is a directory path and the files are opened from disk.
                InputStream in = open(assets, root + name + "/config.json");
                Sticker sticker = new Gson().fromJson(new InputStreamReader(in), Sticker.class);
                in.close();
                in = open(assets, root + name + "/sticker.png");
                // decodeStream yields null for data it cannot decode; such a sticker is not
                // cached.
                sticker.bitmap = BitmapFactory.decodeStream(in);
                in.close();
                if (sticker.bitmap != null) {
                    // Only complete stickers are stored. A folder that failed, for example one
                    // still being unzipped, is tried again on the next preload.
                    stickers.put(name, sticker);
                }
            } catch (Exception e) {
                // not a sticker, or still being unzipped
            }
        }
    }

    private static InputStream open(AssetManager assets, String path) throws Exception {
        // A non-null AssetManager selects an asset path; otherwise the path is opened as a plain
        // file.
        return assets != null ? assets.open(path) : new FileInputStream(path);
    }

    /**
     * Gson fills anchor, scale and sdm from config.json. bitmap is transient, which Gson skips,
     * and it is set from sticker.png afterwards.
     */
    public static class Sticker {
        public String anchor;
        public float scale;
        public boolean sdm;
        public transient Bitmap bitmap;
    }
}
