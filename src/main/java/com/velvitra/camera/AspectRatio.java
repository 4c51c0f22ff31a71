/*
 * Maps the three preview ratios to display names by position, so NAMES must keep the order of the
 * constants; fromName returns null for a name not in the list.
 */
package com.velvitra.camera;

import java.util.Arrays;

public enum AspectRatio {
    RATIO_1_1, RATIO_4_3, RATIO_16_9;

    private static final String[] NAMES = {"1:1", "4:3", "16:9"};

    public static String[] getRatioNames() {
        return NAMES;
    }

    public static AspectRatio fromName(String name) {
        int index = Arrays.asList(NAMES).indexOf(name);
        return index < 0 ? null : values()[index];
    }
}
