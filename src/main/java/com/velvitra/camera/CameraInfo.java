/*
 * Holds one camera session's geometry: the portrait preview size, the display and sensor rotation
 * in degrees, the facing id and the ratio. CameraController in the same package writes it, and
 * everything else reads it through getters. It also defines the callbacks for readiness, for each
 * preview frame and for stop.
 */
package com.velvitra.camera;

import com.velvitra.frame.FrameData;

public class CameraInfo {
    // filled by CameraController
    int previewWidth, previewHeight, rotation, sensorRotation, cameraId;
    AspectRatio aspectRatio;

    public int getPreviewWidth() { return previewWidth; }

    public int getPreviewHeight() { return previewHeight; }

    public int getRotation() { return rotation; }

    public int getSensorRotation() { return sensorRotation; }

    public int getCameraId() { return cameraId; }

    public AspectRatio getAspectRatio() { return aspectRatio; }

    public interface CameraReadyListener {
        void onCameraReady(CameraInfo info);

        /** width and height are the frame's own (landscape) size. */
        void onFrameReceived(FrameData frame, int width, int height, CameraInfo info);
    }

    public interface CameraStopListener {
        void onCameraStopped(CameraInfo cameraInfo, int code, Object any);
    }
}
