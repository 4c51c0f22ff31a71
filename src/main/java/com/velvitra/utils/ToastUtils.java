/*
 * Shows a toast from a string resource from any thread, short for ordinary messages and long for
 * errors.
 */
package com.velvitra.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.velvitra.app.VelviTraApp;

public class ToastUtils {
    public static void showToast(int resId) { show(resId, Toast.LENGTH_SHORT); }

    public static void showErrorToast(int resId) { show(resId, Toast.LENGTH_LONG); }

    private static void show(final int resId, final int duration) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(VelviTraApp.getInstance(), resId, duration).show();
            }
        };
        // On the main thread the toast shows at once; from another thread it is posted to the main
        // looper, because toasts need a running Looper, so the call returns before the toast
        // appears.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }
}
