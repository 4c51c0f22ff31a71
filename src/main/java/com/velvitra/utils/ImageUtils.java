/*
 * Draws a watermark into the bottom-right corner of a copied bitmap, and saves bitmaps as JPEG
 * files.
 */
package com.velvitra.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {
    public static Bitmap addWatermark(Bitmap src, Bitmap watermark, int marginRight, int marginBottom) {
        // Working on a mutable ARGB_8888 copy leaves src untouched, and Canvas needs a mutable
        // bitmap.
        Bitmap result = src.copy(Bitmap.Config.ARGB_8888, true);
        // For example, a 1080 × 1920 image with a 200 × 80 watermark and margins of 20 and 30
        // places the watermark at (860, 1810).
        new Canvas(result).drawBitmap(watermark, result.getWidth() - watermark.getWidth() - marginRight,
                result.getHeight() - watermark.getHeight() - marginBottom, null);
        return result;
    }

    public static boolean saveBitmap(Bitmap bitmap, String path) {
        // Parent folders are created first, so a fresh path can be written.
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            // JPEG at quality 90; the result is compress's own success flag.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return false;
        }
    }
}
