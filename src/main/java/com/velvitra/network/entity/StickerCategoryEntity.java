/*
 * Plain data holder for one sticker category as read through Gson, with its short field names as
 * they stand and its sticker entries held in d.
 */
package com.velvitra.network.entity;

import java.util.List;

public class StickerCategoryEntity {
    private int t;
    private String pkg;
    private String ic;
    private String n;
    private List<StickerDetailEntity> d;

    public int getT() { return t; }

    public void setT(int t) { this.t = t; }

    public String getPkg() { return pkg; }

    public void setPkg(String pkg) { this.pkg = pkg; }

    public String getIc() { return ic; }

    public void setIc(String ic) { this.ic = ic; }

    public String getN() { return n; }

    public List<StickerDetailEntity> getD() { return d; }
}
