/*
 * Logs under the Usage category; for example, trackShow("store", pkg) records the event Show_store
 * with pkg as its value.
 */
package com.velvitra.analytics;

import com.velvitra.stats.Analytics;

public class UsageTracker {
    public static void trackShow(String place, String pkg) { Analytics.logEvent("Usage", "Show_" + place, pkg); }

    public static void trackClick(String place, String pkg) { Analytics.logEvent("Usage", "Click_" + place, pkg); }
}
