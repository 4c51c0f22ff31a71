/*
 * Process-wide singleton that hands out a brand-new Ad for every createAd call, with no caching.
 */
package com.velvitra.ad.core;

public class AdManager {
    private static final AdManager INSTANCE = new AdManager();

    public static AdManager getInstance() { return INSTANCE; }

    public Ad createAd(int placementId) { return new Ad(placementId); }
}
