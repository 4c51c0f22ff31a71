/*
 * Wraps Glide: getInstance keeps one process-wide loader whose clear empties Glide's memory cache,
 * and with starts a fresh Builder that chains placeholder, error image and listener onto one Glide
 * request, then into starts the load into an ImageView.
 */
package com.velvitra.sticker.imageloader;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestListener;

public class ImageLoader {
    private static ImageLoader instance;
    private final Context context;

    private ImageLoader(Context context) {
        this.context = context;
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    /**
     * Holds the application context so the shared instance outlives any Activity; the argument of
     * later calls is ignored.
     */
    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader(context.getApplicationContext());
        }
        return instance;
    }

    public void clear() {
        Glide.get(context).clearMemory();
    }

    public static class Builder {
        private final Context context;
        private RequestBuilder<Drawable> request;

        private Builder(Context context) {
            this.context = context;
        }

        /**
         * Call this first: the other methods extend the request made here, which is bound to the
         * lifecycle of the Context given to with.
         */
        public Builder load(String url) {
            request = Glide.with(context).load(url);
            return this;
        }

        public Builder placeholder(int resId) {
            request = request.placeholder(resId);
            return this;
        }

        public Builder error(int resId) {
            request = request.error(resId);
            return this;
        }

        public Builder listener(RequestListener<Drawable> listener) {
            request = request.listener(listener);
            return this;
        }

        public void into(ImageView view) {
            request.into(view);
        }
    }
}
