/*
 * Reads display facts from the app's resources: navigation bar presence and height from Android
 * framework resources looked up by name, dp-to-pixel conversion by density, and screen width.
 */
package com.velvitra.utils;

import android.content.res.Resources;

import com.velvitra.app.VelviTraApp;

public class DisplayUtils {
    public static boolean hasNavigationBar() {
        int id = res().getIdentifier("config_showNavigationBar", "bool", "android");
        // getIdentifier returns 0 when the resource does not exist, and that case counts as no
        // navigation bar.
        return id != 0 && res().getBoolean(id);
    }

    public static int getNavigationBarHeight() {
        int id = res().getIdentifier("navigation_bar_height", "dimen", "android");
        return id == 0 ? 0 : res().getDimensionPixelSize(id);
    }

    /**
     * For example, 10 dp at density 2.625 gives 26.25, which rounds to 26.
     */
    public static int dpToPx(float dp) { return Math.round(dpToPxFloat(dp)); }

    public static float dpToPxFloat(float dp) { return dp * res().getDisplayMetrics().density; }

    public static int getScreenWidth() { return res().getDisplayMetrics().widthPixels; }

    private static Resources res() { return VelviTraApp.getInstance().getResources(); }
}
