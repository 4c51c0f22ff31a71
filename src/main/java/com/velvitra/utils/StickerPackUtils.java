/*
 * Finds installed theme-pack apps by their package-name prefix, and offers small helpers for a
 * pack's default icon and for turning display names into sticker names.
 */
package com.velvitra.utils;

import android.content.pm.PackageInfo;

import com.velvitra.app.VelviTraApp;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StickerPackUtils {
    /** Package name prefix of installed theme packs. */
    public static final String PREFIX = "com.camera.cute.face.sticker.theme.";

    public static List<String> getInstalledPackages() {
        List<String> packages = new ArrayList<>();
        // Flag 0 asks for no extra package details, since only names are read; the list keeps the
        // package manager's order and is empty when nothing matches.
        for (PackageInfo info : VelviTraApp.getInstance().getPackageManager().getInstalledPackages(0)) {
            if (info.packageName.startsWith(PREFIX)) {
                packages.add(info.packageName);
            }
        }
        return packages;
    }

    public static String getDefaultIcon() { return "file:///android_asset/icons/pack.png"; }

    /**
     * Example: " Big Heart " becomes "big_heart". Locale.US keeps the lower-casing independent of
     * the device language, and only plain spaces are replaced.
     */
    public static String formatName(String name) { return name.trim().toLowerCase(Locale.US).replace(' ', '_'); }
}
