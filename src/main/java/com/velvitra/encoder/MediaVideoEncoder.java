/*
 * H.264 encoder fed through an input Surface instead of buffers. The renderer draws into
 * getInputSurface and then calls frameAvailable, which wakes the blocked feed so the loop drains
 * output once per frame. The bit rate is width*height*4, so 1280x720 gives 3,686,400 bit/s, and a
 * key frame is requested every second.
 */
package com.velvitra.encoder;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.Surface;

import java.io.IOException;

public class MediaVideoEncoder extends VideoEncoder {
    private Surface inputSurface;
    private boolean frameReady;

    public MediaVideoEncoder(VideoRecorder recorder, Listener listener, int width, int height, int fps) {
        super(recorder, listener, MediaFormat.createVideoFormat("video/avc", width, height));
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, width * height * 4);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, fps);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
    }

    @Override
    void prepare() throws IOException {
        super.prepare();
        inputSurface = codec.createInputSurface();
    }

    public Surface getInputSurface() {
        return inputSurface;
    }

    public synchronized void frameAvailable() {
        frameReady = true;
        notifyAll();
    }

    @Override
    synchronized void stop() {
        super.stop();
        // Wakes a feed blocked in wait so the loop sees running false and finishes.
        notifyAll();
    }

    @Override
    synchronized void feed() {
        try {
            while (running && !frameReady) {
                wait();
            }
        } catch (InterruptedException e) {
            running = false;
        }
        // The flag is cleared after the wait, so several frameAvailable calls between passes count
        // as one.
        frameReady = false;
    }

    @Override
    void endOfStream() {
        codec.signalEndOfInputStream();
    }
}
