/*
 * Serves one built-in ad with no network request. load() posts a callback to the main looper that
 * reports onAdLoaded, so the listener always hears back asynchronously and on the UI thread, even
 * when load() is called from another thread. Title, text and icon come from app resources through
 * the application singleton, and click() opens a store page before notifying the listener.
 */
package com.velvitra.ad.core;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.camera.cute.face.sticker.R;
import com.velvitra.app.VelviTraApp;
import com.velvitra.utils.AppUtils;

/** House ad standing in for the ad network; a click opens the main pack's store page. */
public class Ad {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener listener;

    private final Runnable fetched = new Runnable() {
        @Override
        public void run() {
            // The field is read when the post runs, so a listener set after load() but before the
            // post executes still receives the call.
            if (listener != null) {
                listener.onAdLoaded(Ad.this);
            }
        }
    };

    public Ad(int placementId) { }

    public void setListener(AdListener listener) { this.listener = listener; }

    public void load() { handler.post(fetched); }

    /** Fetches again, so every show is answered with onAdLoaded. */
    public void show() { load(); }

    public String getTitle() { return VelviTraApp.getInstance().getString(R.string.ad_title); }

    public String getText() { return VelviTraApp.getInstance().getString(R.string.ad_text); }

    public Drawable getIcon() { return VelviTraApp.getInstance().getResources().getDrawable(R.drawable.ad_icon); }

    public void click() {
        AppUtils.openStore("com.camera.snapfliter",
                AppUtils.getMarketUrl(VelviTraApp.getInstance().getString(R.string.app_name)));
        if (listener != null) {
            listener.onAdClicked(this);
        }
    }

    public void destroy() {
        listener = null;
        // Passing null removes every pending post, so a load() queued just before destroy() never
        // fires.
        handler.removeCallbacksAndMessages(null);
    }
}
