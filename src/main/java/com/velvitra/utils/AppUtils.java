/*
 * Helpers around app packages: opening a store listing with an optional referrer, building
 * utm_source strings, checking whether a package is installed, reading the version code, and
 * joining labels. All except getVersionCode use VelviTraApp's application context.
 */
package com.velvitra.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.velvitra.app.VelviTraApp;

public class AppUtils {
    public static void openStore(String packageName, String referrer) {
        // Uri.encode keeps any & or = inside the referrer from splitting the query.
        String query = "details?id=" + packageName
                + (TextUtils.isEmpty(referrer) ? "" : "&referrer=" + Uri.encode(referrer));
        try {
            view("market://" + query);
        } catch (ActivityNotFoundException e) {
            view("https://play.google.com/store/apps/" + query);
        }
    }

    private static void view(String url) {
        // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
        VelviTraApp.getInstance().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static void openGooglePlay(String packageName, String referrer) { openStore(packageName, referrer); }

    public static String getMarketUrl(String appName) { return "utm_source=" + appName; }

    public static String getMarketReferrer() {
        return "utm_source=" + VelviTraApp.getInstance().getPackageName() + "&utm_medium=store";
    }

    public static String getChannel() { return "utm_source=sticker_panel"; }

    public static boolean isInstalled(String packageName) {
        // NameNotFoundException becomes null here, which means "not installed".
        return packageInfo(VelviTraApp.getInstance(), packageName) != null;
    }

    public static int getVersionCode(Context context) {
        // The app's own package is always installed, so this lookup does not come back null.
        return packageInfo(context, context.getPackageName()).versionCode;
    }

    private static PackageInfo packageInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * For example, {"a", "b"} gives "a|b".
     */
    public static String buildLabel(String[] parts) { return TextUtils.join("|", parts); }
}
