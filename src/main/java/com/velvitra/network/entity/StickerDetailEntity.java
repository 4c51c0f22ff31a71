/*
 * Data holder for one sticker in a category. downStatus is transient, so Gson skips it and the
 * download state lives only in memory. A detail whose n is null is the "no sticker" entry that
 * none() builds and isNone detects.
 */
package com.velvitra.network.entity;

public class StickerDetailEntity {
    private String n;
    private String ic;
    private String u;
    private String v;
    private transient int downStatus;

    /** The "no sticker" cell: no name. */
    public static StickerDetailEntity none() { return new StickerDetailEntity(); }

    public String getN() { return n; }

    public String getIc() { return ic; }

    public String getU() { return u; }

    public String getV() { return v; }

    /** 0 none, 2 downloading, 3 on disk. */
    public int getDownStatus() { return downStatus; }

    public void setDownStatus(int downStatus) { this.downStatus = downStatus; }

    public boolean isNone() { return n == null; }
}
