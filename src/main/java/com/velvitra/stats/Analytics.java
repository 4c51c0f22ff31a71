/*
 * Sends analytics events to the Android log under the tag "Analytics". The three-argument form
 * appends the label to the action with a space and then forwards.
 */
package com.velvitra.stats;

import android.util.Log;

public class Analytics {
    public static void logEvent(String category, String action) { Log.i("Analytics", category + " " + action); }

    public static void logEvent(String category, String action, String label) { logEvent(category, action + " " + label); }
}
