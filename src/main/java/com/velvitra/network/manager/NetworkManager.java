/*
 * Downloads a URL into a file on a ThreadPool worker and reports the result on the main thread
 * through a Callback. Bytes go first to a ".tmp" file beside the target, which is then renamed, so
 * the target only ever appears complete. A shared generation counter is read when a download
 * starts and checked again on the main thread. This lets clear() silence every download begun
 * before it, although the transfer itself still runs to the end.
 */
package com.velvitra.network.manager;

import android.os.Handler;
import android.os.Looper;

import com.velvitra.utils.FileUtils;
import com.velvitra.utils.ThreadPool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkManager {
    private static final NetworkManager INSTANCE = new NetworkManager();
    // clear() bumps it; a download answers only while it is unchanged
    private int generation;

    public static NetworkManager getInstance() { return INSTANCE; }

    public void download(final String url, final File target, final Callback callback) {
        // The generation at call time; the posted result is compared against it later.
        final int started = generation;
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final Exception error = fetch(url, target);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // This check runs on the main thread just before delivery, so a clear()
                        // made any time before then drops the callback entirely. Neither onSuccess
                        // nor onFailure is called.
                        if (started != generation) {
                            return;
                        }
                        // fetch returns null on success and the failure as a value, so exactly one
                        // callback method runs.
                        if (error == null) {
                            callback.onSuccess(target);
                        } else {
                            callback.onFailure(error);
                        }
                    }
                });
            }
        });
    }

    private static Exception fetch(String url, File target) {
        // Writing beside the target means a half-finished download never sits under the final
        // name.
        File temp = new File(target + ".tmp");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Any status outside 200–299 fails before any body is read. For example, 404 / 100 = 4
            // and 304 / 100 = 3 both produce an "HTTP" IOException.
            if (connection.getResponseCode() / 100 != 2) {
                return new IOException("HTTP " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                FileUtils.copy(in, out);
            }
            // renameTo reports failure with false rather than throwing, so false is turned into an
            // IOException here.
            return temp.renameTo(target) ? null : new IOException("rename failed: " + target);
        } catch (IOException e) {
            // The IOException is returned rather than thrown, so the worker still posts a result
            // to the main thread.
            return e;
        }
    }

    /**
     * Only downloads started before this call are silenced; later downloads compare against the
     * new value.
     */
    public void clear() { generation++; }

    public interface Callback {
        void onSuccess(File file);

        void onFailure(Exception e);
    }
}
