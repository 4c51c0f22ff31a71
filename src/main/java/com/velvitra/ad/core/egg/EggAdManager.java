/*
 * Shows a single house ad inside a layout the caller supplies. The layout starts hidden, and the
 * ad loads once at construction and again on every resume(). Each onAdLoaded puts the ad's icon
 * into the layout's gv_ad GifImageView and makes the layout visible. The listener holds adLayout,
 * so callers call destroy() to drop it and any pending post.
 */
package com.velvitra.ad.core.egg;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.camera.cute.face.sticker.R;
import com.velvitra.ad.core.Ad;
import com.velvitra.ad.core.AdError;
import com.velvitra.ad.core.AdListener;
import com.velvitra.ad.core.AdManager;

import pl.droidsonroids.gif.GifImageView;

public class EggAdManager {
    private Ad ad = AdManager.getInstance().createAd(139830);

    public EggAdManager(Activity activity, final ViewGroup adLayout) {
        adLayout.setVisibility(View.GONE);
        ad.setListener(new AdListener() {
            @Override
            public void onAdError(Ad ad, AdError error) {
                adLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                ((GifImageView) adLayout.findViewById(R.id.gv_ad)).setImageDrawable(ad.getIcon());
                adLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdClicked(Ad ad) {
            }
        });
        ad.load();
    }

    public void resume() { ad.load(); }

    public void destroy() { ad.destroy(); }
}
