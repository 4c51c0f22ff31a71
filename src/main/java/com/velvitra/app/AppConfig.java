/*
 * Resolves app paths. Media goes to a VelviTra folder under public Pictures and stickers to a
 * folder under the internal files dir; every lookup runs mkdirs, so a deleted folder is recreated.
 * The server URL is a string resource.
 */
package com.velvitra.app;

import android.os.Environment;

import com.camera.cute.face.sticker.R;

import java.io.File;

public class AppConfig {
    public static String getMediaDir() {
        return createDir(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "VelviTra"));
    }

    public static String getStickerDir() {
        return createDir(new File(VelviTraApp.getInstance().getFilesDir(), "stickers"));
    }

    public static String getServerUrl() {
        return VelviTraApp.getInstance().getString(R.string.server_url);
    }

    private static String createDir(File dir) {
        dir.mkdirs();
        return dir.getPath();
    }
}
