/*
 * Process-wide listener that tracks the device's tilt and keeps it snapped to 0, 90, 180 or 270
 * degrees, in a volatile field for readers on other threads. Like any OrientationEventListener it
 * reports only after enable() is called.
 */
package com.velvitra.camera.face;

import android.view.OrientationEventListener;

import com.velvitra.app.VelviTraApp;

public class OrientationHelper extends OrientationEventListener {
    private static final OrientationHelper INSTANCE = new OrientationHelper();
    private volatile int orientation;

    private OrientationHelper() {
        super(VelviTraApp.getInstance());
    }

    public static OrientationHelper getInstance() {
        return INSTANCE;
    }

    @Override
    public void onOrientationChanged(int degrees) {
        if (degrees != ORIENTATION_UNKNOWN) {
            // Rounds to the nearest quarter turn: 44 gives 0, 46 gives 90, and 350 gives 395 / 90
            // = 4, then 4 % 4 = 0.
            orientation = (degrees + 45) / 90 % 4 * 90;
        }
    }

    public int getOrientation() { return orientation; }
}
