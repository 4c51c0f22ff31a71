package com.velvitra.sticker.imageloader;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.a.a.e_2;
import com.a.a.g.e;
import com.bumptech.glide.Glide;

public class ImageLoader {
    private static ImageLoader instance;
    private final Context context;

    private ImageLoader(Context context) {
        this.context = context;
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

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
        private e_2.Request request;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder load(String url) {
            request = e_2.a(context).a(url);
            return this;
        }

        public Builder placeholder(int resId) {
            request.placeholder(resId);
            return this;
        }

        public Builder error(int resId) {
            request.error(resId);
            return this;
        }

        public Builder listener(e<Drawable> listener) {
            request.listener(listener);
            return this;
        }

        public void into(ImageView view) {
            request.a(view);
        }
    }
}
