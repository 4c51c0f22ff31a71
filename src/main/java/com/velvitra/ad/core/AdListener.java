/*
 * Callbacks an Ad reports to its owner; Ad itself only calls onAdLoaded and onAdClicked.
 */
package com.velvitra.ad.core;

public interface AdListener {
    void onAdError(Ad ad, AdError error);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);
}
