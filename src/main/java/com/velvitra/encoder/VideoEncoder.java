/*
 * Base for the recorder's encoders. Each wraps a MediaCodec and registers with a VideoRecorder
 * when constructed. On start it runs its own thread that alternates drain and the subclass's feed
 * until stopped. It then signals end of stream, drains what remains, releases the codec and
 * reports to the listener and the recorder. Encoded samples reach the muxer through the recorder's
 * synchronized methods, and the output-format event supplies each track.
 */
package com.velvitra.encoder;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.io.IOException;

public abstract class VideoEncoder {
    static final long TIMEOUT_US = 10000;
    private final VideoRecorder recorder;
    private final Listener listener;
    final MediaFormat format;
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    private int track;
    MediaCodec codec;
    /**
     * stop writes this on another thread and the loop thread reads it, hence volatile.
     */
    volatile boolean running;

    VideoEncoder(VideoRecorder recorder, Listener listener, MediaFormat format) {
        this.recorder = recorder;
        this.listener = listener;
        this.format = format;
        recorder.encoders.add(this);
    }

    void prepare() throws IOException {
        codec = MediaCodec.createEncoderByType(format.getString(MediaFormat.KEY_MIME));
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
    }

    abstract void feed();

    abstract void endOfStream();

    void start() {
        codec.start();
        running = true;
        new Thread() {
            @Override
            public void run() {
                while (running) {
                    drain(false);
                    feed();
                }
                endOfStream();
                drain(true);
                codec.stop();
                codec.release();
                listener.onEncoderStopped(VideoEncoder.this);
                recorder.encoderStopped();
            }
        }.start();
        // onEncoderStarted runs on the thread calling start, not on the loop thread.
        listener.onEncoderStarted(this);
    }

    void stop() {
        running = false;
    }

    private void drain(boolean end) {
        int polls = 0;
        while (true) {
            int index = codec.dequeueOutputBuffer(info, TIMEOUT_US);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // Outside the end phase a single empty poll returns to feeding. At the end, up to
                // 50 polls of 10 ms, about half a second, wait for the end-of-stream buffer.
                if (!end || ++polls > 50) {
                    return;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                track = recorder.addTrack(codec.getOutputFormat());
            } else if (index >= 0) {
                // Codec-config buffers are skipped, since MediaMuxer gets that data from the
                // format passed to addTrack.
                if (info.size > 0 && (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                    recorder.writeSample(track, codec.getOutputBuffers()[index], info);
                }
                // Every output buffer is released whether or not it was written, so the codec can
                // reuse it.
                codec.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }

    public interface Listener {
        void onEncoderStarted(VideoEncoder encoder);

        void onEncoderStopped(VideoEncoder encoder);
    }
}
