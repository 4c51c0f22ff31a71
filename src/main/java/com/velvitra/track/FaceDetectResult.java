/*
 * Carries the one-byte-per-pixel image that FaceTracker.detect builds from a camera frame,
 * together with its width and height.
 */
package com.velvitra.track;

public class FaceDetectResult {
    private final byte[] image;
    private final int width, height;

    public FaceDetectResult(byte[] image, int width, int height) {
        this.image = image;
        this.width = width;
        this.height = height;
    }

    public byte[] getImage() { return image; }

    public int getWidth() { return width; }

    public int getHeight() { return height; }
}
