/*
 * Stream helpers built on copy: reading an asset as UTF-8 text, copying a file, unzipping an
 * archive, plus a media-scan request. On an I/O error, readAsset returns null, copyFile returns
 * false, and unzip throws.
 */
package com.velvitra.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtils {
    public static String readAsset(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean copyFile(String source, String target) {
        // Parent folders are created first. If that fails, opening the output throws and the
        // method returns false.
        new File(target).getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static void scanFile(Context context, String path) {
        // Asks the media scanner to index the file, with no MIME type given and no completion
        // callback.
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    public static void unzip(File zip, File targetDir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            // Each getNextEntry moves to the next entry; reads then return -1 at that entry's end,
            // which stops copy.
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                File file = new File(targetDir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Archives may omit directory entries, so parent folders are created for every
                // file.
                file.getParentFile().mkdirs();
                // Only the output is closed here; the zip stream must stay open for the following
                // entries.
                try (OutputStream out = new FileOutputStream(file)) {
                    copy(in, out);
                }
            }
        }
    }

    /**
     * Neither stream is closed; the caller owns both.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
    }
}
