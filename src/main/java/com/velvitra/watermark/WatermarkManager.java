/*
 * Stores whether the watermark has been removed as one boolean preference, which defaults to not
 * removed.
 */
package com.velvitra.watermark;

import com.velvitra.utils.Prefs;

public class WatermarkManager {
    public static boolean isWatermarkRemoved() { return Prefs.get("key_watermark_removed", false); }

    public static void setWatermarkRemoved(boolean removed) { Prefs.put("key_watermark_removed", removed); }
}
