/*
 * Keeps the selected sticker as a package name plus sticker name, and draws that sticker over each
 * detected face into an overlay bitmap. The sticker is looked up lazily: current() asks
 * StickerLoader until the sticker is found, keeps it, and tells the init listener at that moment.
 * Changing the selection or pausing drops the kept sticker, so the next frame or isLoaded call
 * looks it up again and can report init again.
 */
package com.velvitra.sticker.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;

import com.baidu.idl.facesdk.FaceInfo;
import com.velvitra.sticker.view.CameraGLSurfaceView;

public class StickerManager {
    private String packageName, stickerName;
    private StickerLoader.Sticker sticker;
    private StickerInitListener initListener;

    public StickerManager(Context context, String packageName, int width, String stickerName,
                          CameraGLSurfaceView view, int previewHeight, int previewWidth, boolean isSticker) {
        this.packageName = packageName;
        this.stickerName = stickerName;
    }

    public synchronized void setInitListener(StickerInitListener listener) {
        initListener = listener;
    }

    public void setPreviewSize(int previewHeight, int previewWidth) {
        // updateFaces is given the preview size with each frame
    }

    public void updateFaces(FaceInfo[] faces, Bitmap bitmap, int width, int height, boolean clear) {
        if (clear) {
            // Erasing happens even when nothing is drawn afterwards, so a cleared overlay stays
            // empty until a sticker is found.
            bitmap.eraseColor(Color.TRANSPARENT);
        }
        StickerLoader.Sticker loaded = current();
        if (loaded == null || faces == null) {
            return;
        }
        // between landmarks first and last; faces in the coordinates of the preview size given
        String anchor = loaded.anchor;
        // eyes uses landmarks 0 and 1, nose uses 2, and mouth uses 3 and 4. Any other anchor,
        // including a missing one, uses landmark 6.
        int first = "eyes".equals(anchor) ? 0 : "nose".equals(anchor) ? 2 : "mouth".equals(anchor) ? 3 : 6;
        // For nose and the default, last equals first, so the midpoint below is that single
        // landmark.
        int last = first == 0 ? 1 : first == 3 ? 4 : first;
        // These map face coordinates, given in a width × height space, onto bitmap pixels. For
        // example, a 720-wide bitmap with width 480 gives a factor of 1.5.
        float scaleX = (float) bitmap.getWidth() / width;
        float scaleY = (float) bitmap.getHeight() / height;
        Canvas canvas = new Canvas(bitmap);
        for (FaceInfo face : faces) {
            int[] points = face.landmarks;
            // Landmarks are stored as x, y pairs, so landmark k lives at indices 2k and 2k + 1.
            float x = (points[2 * first] + points[2 * last]) * scaleX / 2;
            float y = (points[2 * first + 1] + points[2 * last + 1]) * scaleY / 2;
            // Half the drawn width. For example, face width 200, scaleX 1.5 and sticker scale 1.2
            // give w = 180, so the sticker is drawn 360 pixels wide.
            float w = face.width * scaleX * loaded.scale / 2;
            // The half-height keeps the sticker bitmap's aspect ratio. For a 200 × 100 bitmap and
            // w = 180, h is 90.
            float h = w * loaded.bitmap.getHeight() / loaded.bitmap.getWidth();
            // The sticker is centred on the anchor point.
            canvas.drawBitmap(loaded.bitmap, null, new RectF(x - w, y - h, x + w, y + h), null);
        }
    }

    public boolean isLoaded() {
        // This triggers a lookup too, so it can be the call that fires onInit.
        return current() != null;
    }

    public synchronized String getPackageName() {
        return packageName;
    }

    public synchronized String getStickerName() {
        return stickerName;
    }

    public void applySticker(String name) {
        // A null package selects this app's own stickers.
        applyPackage(null, name);
    }

    public synchronized void applyPackage(String packageName, String name) {
        this.packageName = packageName;
        stickerName = name;
        // Dropping the kept sticker forces the next current() call to look up the new selection.
        sticker = null;
    }

    public void clearSticker() {
        // get(null, null) finds nothing, so no sticker is drawn afterwards.
        applyPackage(null, null);
    }

    public void onResume() {
        // the sticker is found again once preloaded
    }

    public synchronized void onPause() {
        // The next current() call looks the sticker up again and fires onInit once more.
        sticker = null;
    }

    public synchronized void release() {
        // With the listener gone, later lookups report nothing.
        initListener = null;
        clearSticker();
    }

    /** Reports sdm when first found. */
    private synchronized StickerLoader.Sticker current() {
        // While the sticker is not found, every frame asks the loader again, so a sticker
        // preloaded later is picked up without further calls.
        if (sticker == null) {
            sticker = StickerLoader.getInstance().get(packageName, stickerName);
            if (sticker != null && initListener != null) {
                initListener.onInit(sticker.sdm);
            }
        }
        return sticker;
    }
}
