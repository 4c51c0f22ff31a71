/*
 * Muxes the output of all registered encoders into one temp MP4 in the app's cache dir. prepare
 * must run after every encoder is constructed, because each one adds itself to encoders and that
 * count decides when the muxer starts. start and stop fan out to every encoder. The muxer starts
 * once every encoder has added its track, samples before then are dropped, and the muxer is
 * stopped and released when the last encoder thread reports in.
 */
package com.velvitra.encoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.velvitra.app.VelviTraApp;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class VideoRecorder {
    final List<VideoEncoder> encoders = new ArrayList<>();
    private String path;
    private MediaMuxer muxer;
    private int tracks, stoppedEncoders;
    private volatile boolean recording;

    public void prepare() throws IOException {
        path = File.createTempFile("video", ".mp4", VelviTraApp.getInstance().getCacheDir()).getPath();
        muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        for (VideoEncoder encoder : encoders) {
            encoder.prepare();
        }
    }

    public void start() {
        recording = true;
        for (VideoEncoder encoder : encoders) {
            encoder.start();
        }
    }

    public void stop() {
        recording = false;
        for (VideoEncoder encoder : encoders) {
            encoder.stop();
        }
    }

    public void discard() {
        stop();
        new File(path).delete();
    }

    public boolean isRecording() {
        return recording;
    }

    public String getPath() {
        return path;
    }

    synchronized int addTrack(MediaFormat format) {
        int track = muxer.addTrack(format);
        // Example with audio and video: the first format change adds track 0 without starting; the
        // second brings tracks to 2 and starts the muxer.
        if (++tracks == encoders.size()) {
            muxer.start();
        }
        return track;
    }

    synchronized void writeSample(int track, ByteBuffer data, MediaCodec.BufferInfo info) {
        if (tracks == encoders.size()) {
            muxer.writeSampleData(track, data, info);
        }
    }

    synchronized void encoderStopped() {
        if (++stoppedEncoders == encoders.size()) {
            // If some encoder never produced a format the muxer never started, so only release is
            // called.
            if (tracks == encoders.size()) {
                muxer.stop();
            }
            muxer.release();
        }
    }
}
