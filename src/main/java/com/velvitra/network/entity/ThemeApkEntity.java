/*
 * Serializable holder for one theme pack's fields pkg, n, d, s, img and a list of StickerIcon
 * entries, readable only through getters. Nothing in this class sets the fields. isDefaultImg is
 * the one derived value.
 */
package com.velvitra.network.entity;

import java.io.Serializable;
import java.util.List;

public class ThemeApkEntity implements Serializable {
    private String pkg;
    private String n;
    private String d;
    private float s;
    private String img;
    private List<StickerIcon> si;

    public String getPkg() { return pkg; }

    public String getN() { return n; }

    public String getD() { return d; }

    public float getS() { return s; }

    public String getImg() { return img; }

    /**
     * An absent img and an empty img both count as the default, so callers can test this instead
     * of checking img for null and for emptiness.
     */
    public boolean isDefaultImg() { return img == null || img.isEmpty(); }

    public List<StickerIcon> getSi() { return si; }

    /**
     * One icon of the pack, with img, bigImg and a lock flag. It is Serializable so it can travel
     * with the outer entity.
     */
    public static class StickerIcon implements Serializable {
        private String img;
        private String bigImg;
        private boolean lock;

        public String getImg() { return img; }

        public String getBigImg() { return bigImg; }

        public boolean isLock() { return lock; }
    }
}
