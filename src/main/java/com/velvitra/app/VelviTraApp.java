/*
 * Application class that stores itself as a static singleton and reads the full-version flag from
 * resources in onCreate. Before onCreate runs, getInstance() returns null and isFullVersion()
 * returns false.
 */
package com.velvitra.app;

import android.app.Application;

import com.camera.cute.face.sticker.R;

public class VelviTraApp extends Application {
    public static int defaultFilterIndex = 0;
    static boolean fullVersion;
    private static VelviTraApp instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        fullVersion = getResources().getBoolean(R.bool.full_version);
    }

    public static VelviTraApp getInstance() { return instance; }

    public static boolean isFullVersion() { return fullVersion; }
}
