/*
 * Process-wide cache of icon bitmaps keyed by file path. Both methods are synchronized, so
 * decoding and clearing from different threads never touch the HashMap at the same time.
 */
package com.velvitra.app.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashMap;
import java.util.Map;

public class AppCache {
    private static Map<String, Bitmap> icons = new HashMap<>();

    /** Decodes the icon file once and keeps it; null when it can't be read. */
    public static synchronized Bitmap getIcon(String path) {
        Bitmap icon = icons.get(path);
        // A failed decode is not stored, so the next call for that path tries the file again.
        if (icon == null && (icon = BitmapFactory.decodeFile(path)) != null) {
            icons.put(path, icon);
        }
        return icon;
    }

    public static synchronized void clearCache() { icons.clear(); }
}
