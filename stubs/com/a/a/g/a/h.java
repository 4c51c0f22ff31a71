package com.a.a.g.a;

import com.bumptech.glide.request.target.Target;

/** Stand-in for the image library's load target (Glide's Target). */
public class h<R> {
    private final Target<R> target;

    public h(Target<R> target) {
        this.target = target;
    }
}
