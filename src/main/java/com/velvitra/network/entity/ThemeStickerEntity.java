/*
 * Pairs a package name with a sticker name; none() stands for "no sticker selected".
 */
package com.velvitra.network.entity;

public class ThemeStickerEntity {
    private String pkgName;
    private String stickerName;

    public ThemeStickerEntity(String pkgName, String stickerName) {
        this.pkgName = pkgName;
        this.stickerName = stickerName;
    }

    public static ThemeStickerEntity none() { return new ThemeStickerEntity(null, null); }

    /**
     * Only stickerName is checked, so an entity that has a package but a null sticker name also
     * counts as none.
     */
    public boolean isNone() { return stickerName == null; }

    public String getPkgName() { return pkgName; }

    public String getStickerName() { return stickerName; }
}
