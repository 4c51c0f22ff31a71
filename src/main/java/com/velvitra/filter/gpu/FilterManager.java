/*
 * Builds GPU colour filters by display name: it finds the name's position in R.array.filter_name
 * and uses the matrix at that position. It remembers the last choice process-wide in static
 * fields. Before any filter is created, getCurrentIndex falls back to the app's default filter
 * index.
 */
package com.velvitra.filter.gpu;

import android.content.Context;

import com.camera.cute.face.sticker.R;
import com.velvitra.app.VelviTraApp;

import java.util.Arrays;

public class FilterManager {
    // in the order of R.array.filter_name
    private static final float[][] MATRICES = {
            {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1},
            {1.1f, 0, 0, .02f, 0, 1, 0, .01f, 0, 0, .85f, 0, 0, 0, 0, 1},
            {.9f, 0, 0, 0, 0, 1, 0, .01f, 0, 0, 1.15f, .03f, 0, 0, 0, 1},
            {.3f, .59f, .11f, 0, .3f, .59f, .11f, 0, .3f, .59f, .11f, 0, 0, 0, 0, 1},
            {.393f, .769f, .189f, 0, .349f, .686f, .168f, 0, .272f, .534f, .131f, 0, 0, 0, 0, 1},
            {1.315f, -.286f, -.029f, 0, -.085f, 1.114f, -.029f, 0, -.085f, -.286f, 1.371f, 0, 0, 0, 0, 1}};
    private static String currentName;
    private static int currentIndex;

    public static GpuFilter createFilter(Context context, String name) {
        // The name must appear in the array, since indexOf returns -1 otherwise and MATRICES[-1]
        // throws.
        currentIndex = Arrays.asList(context.getResources().getStringArray(R.array.filter_name)).indexOf(name);
        currentName = name;
        return new GpuFilter(MATRICES[currentIndex]);
    }

    public static String getCurrentFilterName() {
        return currentName;
    }

    public static int getCurrentIndex() {
        return currentName == null ? VelviTraApp.defaultFilterIndex : currentIndex;
    }
}
