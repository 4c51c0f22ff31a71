/*
 * Prepares camera frames for face detection and maps the detected faces back to preview
 * coordinates. detect takes the luminance bytes of an NV21 frame, optionally halves the
 * resolution, and turns the image to the device orientation, undoing sensor rotation and
 * front-camera mirroring. updateFaces maps face boxes and landmarks from that image back into the
 * preview space. Both rely on step and orientation, which are set by the latest detect call. setup
 * must come first, and updateFaces must follow the detect call whose image was searched.
 */
package com.velvitra.track;

import com.baidu.idl.facesdk.FaceInfo;
import com.velvitra.camera.face.OrientationHelper;

public class FaceTracker {
    private int previewWidth, previewHeight, sensorRotation, orientation, step;
    private boolean frontCamera;

    public synchronized void setup(int previewHeight, int previewWidth, int sensorRotation, int rotation, boolean frontCamera) {
        this.previewHeight = previewHeight;
        this.previewWidth = previewWidth;
        this.sensorRotation = sensorRotation;
        this.frontCamera = frontCamera;
    }

    public synchronized FaceDetectResult detect(byte[] nv21, boolean fullSize) {
        // A step of 2 halves each side; for example, a 720 × 1280 preview gives a 360 × 640 image.
        step = fullSize ? 1 : 2;
        orientation = OrientationHelper.getInstance().getOrientation();
        int width = previewWidth / step, height = previewHeight / step;
        // For 90 or 270 degrees the sides swap, so 360 × 640 becomes 640 × 360.
        if (orientation % 180 != 0) {
            width = height;
            height = previewWidth / step;
        }
        // Every mapping involved is a rotation, mirror or scaling, so the frame index is affine in
        // x and y. Three points give the origin and the strides, and the loop then walks the frame
        // by addition alone. With step 2 the strides skip every other pixel or row.
        int origin = frameIndex(0, 0), dx = frameIndex(1, 0) - origin, dy = frameIndex(0, 1) - origin;
        byte[] image = new byte[width * height];
        for (int y = 0, i = 0; y < height; y++) {
            for (int x = 0, src = origin + y * dy; x < width; x++, src += dx) {
                // Only the first width × height bytes of an NV21 frame hold luminance, and every
                // index read here falls within them.
                image[i++] = nv21[src];
            }
        }
        return new FaceDetectResult(image, width, height);
    }

    public synchronized void updateFaces(FaceInfo[] faces) {
        // A null array is treated as no faces.
        for (FaceInfo face : faces == null ? new FaceInfo[0] : faces) {
            // Rotation can move any corner to the top left, so both opposite corners are mapped
            // and then min and abs rebuild the box.
            int[] a = toPreview(face.left, face.top), b = toPreview(face.left + face.width, face.top + face.height);
            face.left = Math.min(a[0], b[0]);
            face.top = Math.min(a[1], b[1]);
            face.width = Math.abs(a[0] - b[0]);
            face.height = Math.abs(a[1] - b[1]);
            for (int i = 0; i < face.landmarks.length; i += 2) {
                // Landmark x, y pairs are overwritten in place with their preview coordinates.
                System.arraycopy(toPreview(face.landmarks[i], face.landmarks[i + 1]), 0, face.landmarks, i, 2);
            }
        }
    }

    private int[] toPreview(int x, int y) {
        // Multiplying by step undoes the downscaling before the device rotation is undone.
        return unrotate(x * step, y * step, previewWidth, previewHeight, orientation);
    }

    /** Index in the landscape frame of a point of the detection image. */
    private int frameIndex(int x, int y) {
        int[] p = toPreview(x, y);
        // The front camera mirrors x within the preview width before the sensor rotation is undone
        // in the landscape frame.
        p = unrotate(frontCamera ? previewWidth - 1 - p[0] : p[0], p[1], previewHeight, previewWidth, sensorRotation);
        // Row-major index in a frame whose rows are previewHeight bytes long.
        return p[1] * previewHeight + p[0];
    }

    /** Where x, y of a w x h image turned clockwise by degrees lies in it. */
    private static int[] unrotate(int x, int y, int w, int h, int degrees) {
        // For example, with degrees 90 and h = 3, point (0, 0) maps to (0, 2). Any value other
        // than 90, 180 or 270 is treated as no rotation.
        return degrees == 90 ? new int[]{y, h - 1 - x} : degrees == 180 ? new int[]{w - 1 - x, h - 1 - y}
                : degrees == 270 ? new int[]{w - 1 - y, x} : new int[]{x, y};
    }
}
