/*
 * Opens a legacy Camera by facing, picks a preview size that fits the chosen aspect ratio, and
 * streams NV21 frames to ready listeners through recycled buffers; it also handles tap-to-focus
 * and stop notices. open first stops any running camera. It then writes the portrait size and the
 * display and sensor rotation into a fresh CameraInfo, which every frame callback and focusAt
 * read. Listeners are called in the order they were added. open, focusAt and stop are synchronized
 * against each other. release stops the camera and drops all listeners.
 */
package com.velvitra.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.WindowManager;

import com.velvitra.frame.FrameData;
import com.velvitra.sticker.view.CameraGLSurfaceView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class CameraController {
    private final CameraGLSurfaceView view;
    private final List<CameraInfo.CameraReadyListener> readyListeners = new ArrayList<>();
    private final List<CameraInfo.CameraStopListener> stopListeners = new ArrayList<>();
    private Camera camera;
    private CameraInfo info;
    /**
     * 0 selects the front-facing camera and any other value the back one.
     */
    private int cameraId;
    /**
     * Only score reads this during open, so a change takes effect at the next open.
     */
    private AspectRatio aspectRatio = AspectRatio.RATIO_1_1;

    public CameraController(Context context, CameraGLSurfaceView view) {
        this.view = view;
    }

    public void addListener(CameraInfo.CameraReadyListener listener) {
        readyListeners.add(listener);
    }

    public void addListener(CameraInfo.CameraStopListener listener) {
        stopListeners.add(listener);
    }

    public synchronized void open(int cameraId) {
        stop();
        this.cameraId = cameraId;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        // Walks camera ids from 0 until one reports the wanted facing, and open then uses that id.
        int id = -1;
        do {
            Camera.getCameraInfo(++id, cameraInfo);
        } while (cameraInfo.facing != (cameraId == 0 ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK));
        camera = Camera.open(id);
        Camera.Parameters parameters = camera.getParameters();
        // Starts from the first supported size and keeps whichever scores strictly lower, so on a
        // tie the earlier size wins.
        Camera.Size size = parameters.getSupportedPreviewSizes().get(0);
        for (Camera.Size candidate : parameters.getSupportedPreviewSizes()) {
            if (score(candidate) < score(size)) {
                size = candidate;
            }
        }
        final int width = size.width, height = size.height;
        parameters.setPreviewSize(width, height);
        parameters.setPreviewFormat(ImageFormat.NV21);
        camera.setParameters(parameters);
        info = new CameraInfo();
        // Width and height are swapped so that CameraInfo holds the upright portrait size: a
        // 1280x960 preview gives previewWidth 960 and previewHeight 1280.
        info.previewWidth = height;
        info.previewHeight = width;
        // getRotation returns a quarter-turn count from 0 to 3, so multiplying by 90 gives
        // degrees.
        info.rotation = ((WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation() * 90;
        // The setDisplayOrientation call below uses this. A front camera with orientation 270 at
        // rotation 0 gives (720 - 270 - 0) % 360 = 90, and a back camera with 90 gives (90 - 0 +
        // 360) % 360 = 90.
        info.sensorRotation = cameraInfo.orientation;
        // the preview texture's transform then turns (and for the front camera mirrors) the image upright
        camera.setDisplayOrientation(cameraId == 0 ? (720 - cameraInfo.orientation - info.rotation) % 360
                : (cameraInfo.orientation - info.rotation + 360) % 360);
        info.cameraId = cameraId;
        info.aspectRatio = aspectRatio;
        try {
            // The view's SurfaceTexture must already exist. The checked IOException from attaching
            // it is rethrown as a RuntimeException, so callers see it unchecked.
            camera.setPreviewTexture(view.getSurfaceTexture());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        // Three NV21 buffers of width*height*3/2 bytes (12 bits per pixel) prime the camera;
        // 1280x720 gives 1,382,400 bytes each.
        for (int i = 0; i < 3; i++) {
            camera.addCallbackBuffer(new byte[width * height * 3 / 2]);
        }
        // FrameData.release may add to this from any thread, hence the concurrent queue; a new
        // pool is made per open, so buffers never carry over to a later session.
        final Queue<byte[]> pool = new ConcurrentLinkedQueue<>();
        camera.setPreviewCallbackWithBuffer(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                // the camera gets a buffer at once, from those released or a new one, so a frame
                // dropped without release() costs it none
                byte[] buffer = pool.poll();
                camera.addCallbackBuffer(buffer != null ? buffer : new byte[data.length]);
                // Every listener gets the same frame object, and its buffer returns to the pool on
                // the first release, so all listeners must be done with the data before any of
                // them releases it.
                FrameData frame = new FrameData(data, pool);
                for (CameraInfo.CameraReadyListener listener : readyListeners) {
                    listener.onFrameReceived(frame, width, height, info);
                }
            }
        });
        camera.startPreview();
        // onCameraReady is called after startPreview, on the thread that called open.
        for (CameraInfo.CameraReadyListener listener : readyListeners) {
            listener.onCameraReady(info);
        }
    }

    /** Lower is better: nearest the ratio, then the largest up to 1280 wide. */
    private int score(Camera.Size size) {
        // Example with a 4:3 target: 1280x960 has distance 0 and scores -1280; 1920x1440 also has
        // distance 0 but scores +1920; 1280x720 has distance 0.444, which rounds to 44 and scores
        // 4,400,000 - 1280. The ratio dominates, then the widest size up to 1280, and above 1280
        // the narrowest. Any target other than 16:9, 1:1 included, is scored against 4:3.
        float distance = Math.abs((float) size.width / size.height - (aspectRatio == AspectRatio.RATIO_16_9 ? 16f / 9 : 4f / 3));
        return Math.round(distance * 100) * 100000 + (size.width <= 1280 ? -size.width : size.width);
    }

    public int getCameraId() { return cameraId; }

    public Camera getCamera() { return camera; }

    public AspectRatio getAspectRatio() { return aspectRatio; }

    public void setAspectRatio(AspectRatio ratio) {
        aspectRatio = ratio;
    }

    public boolean isFocusSupported() {
        // Only area-based focus counts as support, and the check reads the camera's parameters on
        // every call.
        return camera != null && camera.getParameters().getMaxNumFocusAreas() > 0;
    }

    public synchronized void focusAt(float x, float y, int viewWidth, int viewHeight) {
        if (camera == null) {
            return;
        }
        // view -> area space (-1000..1000 as the sensor sees): undo the portrait turn and mirror
        Matrix matrix = new Matrix();
        // Example: a tap at the centre of a 1080x1920 view scales to 1000,1000 and shifts to 0,0,
        // and the rotation and mirror leave the centre in place.
        matrix.setScale(2000f / viewWidth, 2000f / viewHeight);
        matrix.postTranslate(-1000, -1000);
        // The front camera rotates by the sensor angle and then mirrors x, and the back camera
        // rotates the opposite way without a mirror.
        matrix.postRotate(cameraId == 0 ? info.getSensorRotation() : -info.getSensorRotation());
        matrix.postScale(cameraId == 0 ? -1 : 1, 1);
        float[] point = {x, y - view.getTop()}; // y comes in the parent's space
        matrix.mapPoints(point);
        // A 200x200 box around the mapped point, clipped to the valid -1000..1000 range, so near
        // an edge the box shrinks rather than moves.
        Rect rect = new Rect(-100, -100, 100, 100);
        rect.offset(Math.round(point[0]), Math.round(point[1]));
        rect.intersect(-1000, -1000, 1000, 1000);
        // 1000 is the top of Camera.Area's allowed weight range of 1..1000.
        List<Camera.Area> areas = Collections.singletonList(new Camera.Area(rect, 1000));
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFocusAreas(areas);
        if (parameters.getMaxNumMeteringAreas() > 0) {
            parameters.setMeteringAreas(areas);
        }
        if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        camera.setParameters(parameters);
        // A null callback starts a focus run without waiting for its result.
        camera.autoFocus(null);
    }

    /**
     * Stop listeners get code 0 and null, and info still holds the values from the last open.
     */
    public synchronized void stop() {
        if (camera == null) {
            return;
        }
        camera.stopPreview();
        // The frame callback is cleared before release, so no frame is delivered for a released
        // camera.
        camera.setPreviewCallbackWithBuffer(null);
        camera.release();
        camera = null;
        for (CameraInfo.CameraStopListener listener : stopListeners) {
            listener.onCameraStopped(info, 0, null);
        }
    }

    public void release() {
        stop();
        readyListeners.clear();
        stopListeners.clear();
    }
}
