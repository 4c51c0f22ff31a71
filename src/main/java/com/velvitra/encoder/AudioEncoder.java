/*
 * Records mono 16-bit PCM at 44.1 kHz from the microphone and encodes it to AAC-LC at 64 kbit/s,
 * using VideoEncoder's shared thread loop and recorder. prepare creates the codec and the
 * AudioRecord. start begins capture before the codec loop starts, and each pass of the loop queues
 * one input buffer read straight from the microphone.
 */
package com.velvitra.encoder;

import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;

import java.io.IOException;
import java.nio.ByteBuffer;

import static android.media.AudioFormat.*;

public class AudioEncoder extends VideoEncoder {
    private AudioRecord audioRecord;

    public AudioEncoder(VideoRecorder recorder, Listener listener) {
        super(recorder, listener, MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1));
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 64000);
    }

    @Override
    void prepare() throws IOException {
        super.prepare();
        // The buffer is four times the minimum, so captured audio can build up while the loop
        // thread drains output between reads.
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, CHANNEL_IN_MONO, ENCODING_PCM_16BIT,
                4 * AudioRecord.getMinBufferSize(44100, CHANNEL_IN_MONO, ENCODING_PCM_16BIT));
    }

    @Override
    void start() {
        audioRecord.startRecording();
        super.start();
    }

    @Override
    void feed() {
        queueInput(0);
    }

    @Override
    void endOfStream() {
        audioRecord.stop();
        audioRecord.release();
        // The end-of-stream buffer is queued empty; the recorder has already been released, so the
        // read path is skipped for it.
        queueInput(MediaCodec.BUFFER_FLAG_END_OF_STREAM);
    }

    private void queueInput(int flags) {
        int index = codec.dequeueInputBuffer(TIMEOUT_US);
        if (index >= 0) {
            ByteBuffer buffer = codec.getInputBuffers()[index];
            // A negative read result (an error code) is clamped to 0, so an empty buffer is
            // queued; timestamps are microseconds from System.nanoTime.
            int size = flags == 0 ? audioRecord.read(buffer, buffer.capacity()) : 0;
            codec.queueInputBuffer(index, 0, Math.max(size, 0), System.nanoTime() / 1000, flags);
        }
    }
}
