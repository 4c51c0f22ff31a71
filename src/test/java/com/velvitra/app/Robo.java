/*
 * Helpers shared by the activity tests. They seed two shadow cameras, start MainActivity with
 * ButterKnife's click guard open, and poll the main looper until a condition holds. They also read
 * private fields by reflection and set the app's fullVersion flag.
 */
package com.velvitra.app;

import android.hardware.Camera;

import com.velvitra.app.activity.MainActivity;

import butterknife.internal.DebouncingOnClickListener;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/** Shared set-up of the activity tests. */
public class Robo {
    /** Android camera 0 faces back (sensor 90), 1 front (sensor 270). */
    public static void addCameras() {
        // Clearing first leaves exactly ids 0 and 1, however often this is called.
        ShadowCamera.clearCameraInfo();
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            // CAMERA_FACING_BACK is 0 and CAMERA_FACING_FRONT is 1, so the id doubles as the
            // facing.
            info.facing = id;
            info.orientation = id == 0 ? 90 : 270;
            ShadowCamera.addCameraInfo(id, info);
        }
    }

    public static MainActivity start() throws Exception {
        // ButterKnife blocks clicks until a main-looper post, lost when a test ends right after one
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        // The flag is static, so one write opens every listener.
        enabled.set(null, true);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Runs the main looper until the condition holds (5 s at most). */
    public static void until(String what, Callable<Boolean> condition) throws Exception {
        // 250 rounds with 20 ms sleeps give the 5000 ms limit, plus the time spent idling.
        for (int i = 0; i < 250; i++) {
            shadowOf(getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // Sleeping lets work on other threads advance between idles.
            Thread.sleep(20);
        }
        fail(what);
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(Object target, String name) throws Exception {
        // getDeclaredField finds only fields of the runtime class itself, not of its superclasses;
        // a wrong T fails at the caller's cast.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(target);
    }

    public static void setFullVersion(boolean full) {
        VelviTraApp.fullVersion = full;
    }
}
