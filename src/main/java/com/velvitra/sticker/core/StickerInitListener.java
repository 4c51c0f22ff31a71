/*
 * StickerManager calls this once it first finds its selected sticker, passing that sticker's sdm
 * flag.
 */
package com.velvitra.sticker.core;

public interface StickerInitListener {
    void onInit(boolean isSdmUsed);
}
