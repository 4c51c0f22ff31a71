package com.velvitra.frame;

import android.hardware.Camera;

public class FrameData {
    private final byte[] data;
    private Camera camera;

    public FrameData(byte[] data, Camera camera) {
        this.data = data;
        this.camera = camera;
    }

    public byte[] getData() { return data; }

    public synchronized void release() {
        if (camera != null) {
            try {
                camera.addCallbackBuffer(data);
            } catch (RuntimeException e) {
                // camera already released
            }
            camera = null;
        }
    }
}
