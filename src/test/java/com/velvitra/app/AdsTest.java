/*
 * Robolectric tests of the main screen's ad features. They cover the ad button that appears once
 * its ad loads, the watermark task that removes the watermark after an ad tap and later shows a
 * congratulations dialog, and the rate dialog shown on back after a saved result. dialog() reads
 * the latest dialog Robolectric recorded. back() sends a full back key press and reports whether
 * the activity is finishing. The main looper is driven by hand, so posted work runs only at
 * idle().
 */
package com.velvitra.app;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import com.camera.cute.face.sticker.R;
import com.velvitra.app.activity.MainActivity;
import com.velvitra.app.activity.feedback.FeedbackManager;
import com.velvitra.watermark.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import java.lang.reflect.Method;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    // true if back finishes the activity
    private static boolean back(MainActivity activity) {
        // Both down and up are sent because back handling acts on the key's up event.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        return activity.isFinishing();
    }

    @Test
    public void eggButtonShowsOnceItsAdLoadsAndOpensHomeDialog() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        View adLayout = activity.findViewById(R.id.ad_layout);
        assertEquals(View.GONE, adLayout.getVisibility());
        // The ad button stays hidden until posted work on the main looper has run.
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, adLayout.getVisibility());
        ImageView button = activity.findViewById(R.id.gv_ad);
        assertNotNull(button.getDrawable());
        button.performClick();
        assertTrue(dialog() instanceof WatermarkTaskDialog && dialog().isShowing());
        // Opened from this button, the dialog is not in task mode.
        assertEquals(View.GONE, dialog().findViewById(R.id.txt_task).getVisibility());
        dialog().findViewById(R.id.layout_ad).performClick();
        // The ad tap starts an activity with a link, and without task mode the watermark flag
        // stays false.
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().contains("snapfliter"));
        assertFalse(WatermarkManager.isWatermarkRemoved());
    }

    @Test
    public void watermarkTaskRemovesWatermarkWithCongratulations() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create().start();
        MainActivity activity = controller.get();
        Method preview = MainActivity.class.getDeclaredMethod("showPhotoPreview", Bitmap.class);
        preview.setAccessible(true);
        // showPhotoPreview is reached by reflection and given a small bitmap, which brings up the
        // preview that holds the watermark.
        preview.invoke(activity, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        View watermark = activity.findViewById(R.id.img_watermark);
        watermark.performClick();
        // Before resume no ad is ready, so the tap only shows the network error toast.
        assertEquals(activity.getString(R.string.network_unavailable), ShadowToast.getTextOfLatestToast());
        controller.resume();
        shadowOf(getMainLooper()).idle();
        watermark.performClick();
        Dialog task = dialog();
        task.findViewById(R.id.layout_ad).performClick();
        assertTrue(WatermarkManager.isWatermarkRemoved());
        // A full stop and restart brings the activity back to the foreground. There the removed
        // flag hides the watermark, the task dialog is closed and the congratulations dialog
        // appears.
        controller.pause().stop().restart().start().resume();
        assertEquals(View.INVISIBLE, watermark.getVisibility());
        assertFalse(task.isShowing());
        assertTrue(dialog() instanceof CongratulationsDialog && dialog().isShowing());
        dialog().findViewById(R.id.btn_ok).performClick();
        // After OK, another restart must not bring the dialog back.
        controller.pause().stop().restart().start().resume();
        assertFalse(dialog().isShowing());
    }

    @Test
    public void rateDialogOnceOnFirstBackAfterASave() throws Exception {
        // Without a saved result, back finishes at once and no dialog is ever created.
        assertTrue(back(Robo.start()));
        assertNull(dialog());
        FeedbackManager.getInstance().onResultSaved();
        MainActivity activity = Robo.start();
        // After a save, the first back is taken by the rate dialog and the second finishes; only
        // one dialog is ever shown.
        assertFalse(back(activity));
        assertTrue(dialog() instanceof AlertDialog && dialog().isShowing());
        assertTrue(back(activity));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}
