package com.a.a;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.a.a.c.a_2;
import com.a.a.c.b.o;
import com.a.a.g.a.h;
import com.a.a.g.e;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/** Stand-in for the image library's request manager, over Glide 4.9.0. */
public class e_2 {
    private final RequestManager manager;

    private e_2(RequestManager manager) {
        this.manager = manager;
    }

    public static e_2 a(Context context) {
        return new e_2(Glide.with(context));
    }

    public Request a(String url) {
        Request request = new Request();
        request.builder = manager.load(url);
        return request;
    }

    public static class Request {
        private RequestBuilder<Drawable> builder;

        public Request placeholder(int resId) {
            builder = builder.placeholder(resId);
            return this;
        }

        public Request error(int resId) {
            builder = builder.error(resId);
            return this;
        }

        public Request listener(final e<Drawable> listener) {
            builder = builder.listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    return listener.a(new o("Failed to load " + model, e), model, new h<>(target), isFirstResource);
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                               DataSource dataSource, boolean isFirstResource) {
                    return listener.a(resource, model, new h<>(target), a_2.valueOf(dataSource.name()), isFirstResource);
                }
            });
            return this;
        }

        public void a(ImageView view) {
            builder.into(view);
        }
    }
}
