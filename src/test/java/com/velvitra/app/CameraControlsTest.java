/*
 * Robolectric tests that work the camera screen's controls and read camera and view state back
 * through fields. Filter picks and horizontal swipes change the preview view's filter. The beauty,
 * aspect ratio and switch buttons must reopen the camera with matching settings, and a tap must
 * set a focus area. start() gives the front camera two preview sizes and one focus area, then
 * opens the activity and runs the main looper for a second.
 */
package com.velvitra.app;

import android.graphics.Rect;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;

import com.camera.cute.face.sticker.R;
import com.velvitra.app.activity.MainActivity;
import com.velvitra.app.adapter.FilterAdapter;
import com.velvitra.camera.CameraController;
import com.velvitra.filter.gpu.FilterManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CameraControlsTest {
    private MainActivity activity;
    private View cameraView;
    private Object filter;

    private void start() throws Exception {
        Robo.addCameras();
        // Camera 1 is opened and released only to set the parameters its shadow will report when
        // the activity opens it.
        Camera front = Camera.open(1);
        ShadowCamera.ShadowParameters parameters = Shadow.extract(front.getParameters());
        parameters.addSupportedPreviewSize(1280, 960);
        parameters.addSupportedPreviewSize(1280, 720);
        parameters.setMaxNumFocusAreas(1);
        front.release();
        activity = Robo.start();
        cameraView = activity.findViewById(R.id.face_camera_preview);
        activity.onRetryCamera();
        idle(1000); // past the centre autofocus
    }

    private void idle(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // idle(0) runs work the click already posted without moving the clock on.
        idle(0);
    }

    private void touch(int action, float x, float y) {
        // Events carry time 0, since only the action and position matter here.
        cameraView.dispatchTouchEvent(obtain(0, 0, action, x, y, 0));
    }

    private Camera.Parameters parameters() throws Exception {
        return ((CameraController) Robo.get(activity, "cameraController")).getCamera().getParameters();
    }

    private void swipe(float dx, String name, int selected) throws Exception {
        // A swipe is one down and one up, 160 px from the left edge, with no move events between
        // them.
        touch(ACTION_DOWN, 160, 0);
        touch(ACTION_UP, 160 + dx, 0);
        assertEquals(name, FilterManager.getCurrentFilterName());
        assertEquals(selected, Robo.<FilterAdapter>get(activity, "filterAdapter").getSelected());
        // filter is read before the assignment, so each call compares against the object saved by
        // the test or by the previous swipe, and every swipe must replace it.
        assertNotSame(filter, filter = Robo.get(cameraView, "filter"));
    }

    @Test
    public void filterPickAndSwipeReachTheView() throws Exception {
        start();
        filter = Robo.get(cameraView, "filter");
        click(R.id.btn_filter);
        ((ViewGroup) activity.findViewById(R.id.filter_listview)).getChildAt(0).performClick();
        swipe(60, "original", 0); // too short: no change
        // 100 px to the right reaches vivid at adapter position 5, and 100 px to the left returns
        // to original at 0.
        swipe(100, "vivid", 5);
        swipe(-100, "original", 0);
        // A touch on the activity outside the panel hides the filter list.
        activity.dispatchTouchEvent(obtain(0, 0, ACTION_DOWN, 0, 0, 0));
        assertFalse(Robo.<Boolean>get(activity, "filterVisible"));
    }

    @Test
    public void ratioBeautyAndSwitchReopenTheCamera() throws Exception {
        start();
        assertTrue(Robo.<Boolean>get(cameraView, "beauty"));
        click(R.id.btn_beauty);
        assertFalse(Robo.<Boolean>get(cameraView, "beauty"));
        // Expected preview heights across four aspect ratio taps: 960, 960, 720 and back to 960.
        int[] heights = {960, 960, 720, 960};
        for (int i = 0; i < 4; i++) {
            assertEquals(heights[i], parameters().getPreviewSize().height);
            // The view height is 320 scaled by frame width over height: 1280*320/960 gives 426 in
            // integer arithmetic, and 1280*320/720 gives 568.
            assertEquals(1280 * 320 / heights[i], cameraView.getLayoutParams().height);
            click(R.id.btn_aspect_ratio);
        }
        // The switch goes from front camera 1 to back camera 0, and front must track which camera
        // is open.
        for (int id = 1; id >= 0; id--) {
            assertEquals(id, ShadowCamera.getLastOpenedCameraId());
            assertEquals(id == 1, Robo.get(cameraView, "front"));
            click(R.id.btn_camera_switch);
        }
    }

    @Test
    public void tapSetsTheFocusArea() throws Exception {
        start();
        touch(ACTION_DOWN, 0, 0);
        // The looper runs 100 ms so that the focus work posted by the tap takes effect.
        idle(100);
        // Focus areas use the camera's -1000..1000 space; a tap at the view's corner must give the
        // square 900..1000 on both axes.
        assertEquals(new Rect(900, 900, 1000, 1000), parameters().getFocusAreas().get(0).rect);
    }
}
