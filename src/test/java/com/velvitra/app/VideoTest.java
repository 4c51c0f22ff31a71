/*
 * Robolectric tests of video recording in MainActivity. record() ticks the shot-mode box, presses
 * record and checks that the view now holds an encoder and that the cancel button has replaced the
 * box. It then advances the looper clock by the given time and presses a stop control. Finally it
 * polls until the recorder counts two stopped encoders and the view's encoder is gone. The tests
 * then check what happened to the file: at 2001 ms it is previewed, saved and shared; 2000 ms is
 * rejected; cancel keeps it; the ratio switch deletes it.
 */
package com.velvitra.app;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.VideoView;

import com.camera.cute.face.sticker.R;
import com.velvitra.app.activity.MainActivity;
import com.velvitra.app.activity.ShareActivity;
import com.velvitra.encoder.VideoRecorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    private MainActivity activity;

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private String playing(Activity screen, int id) {
        // The shadow records the path the view was given, so playback is checked without decoding
        // video.
        return shadowOf((VideoView) screen.findViewById(id)).getVideoPath();
    }

    private Object encoderOfView() throws Exception {
        // Reads two private fields in turn: the activity's cameraView, then its videoEncoder,
        // which is set only while recording.
        return Robo.get(Robo.get(activity, "cameraView"), "videoEncoder");
    }

    // stopId: the record button or the ratio switch
    private File record(long millis, int stopId) throws Exception {
        Robo.addCameras();
        activity = Robo.start();
        activity.onRetryCamera();
        ((CheckBox) activity.findViewById(R.id.cb_shot_mode)).setChecked(true);
        activity.findViewById(R.id.btn_record).performClick();
        // Read after the click, and final so the anonymous Callable can poll its private
        // stoppedEncoders.
        final VideoRecorder recorder = Robo.get(activity, "videoRecorder");
        assertNotNull(encoderOfView());
        assertEquals(View.VISIBLE, visibility(R.id.btn_cancel_shot));
        assertEquals(View.INVISIBLE, visibility(R.id.cb_shot_mode));
        // idleFor moves Robolectric's clock, so the app sees millis of recording without real
        // waiting; 2000 is refused and 2001 accepted, so the limit needs more than 2000 ms.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
        activity.findViewById(stopId).performClick();
        Robo.until("encoders finish", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // The reflected Integer is unboxed for the comparison.
                return (int) Robo.get(recorder, "stoppedEncoders") == 2;
            }
        });
        assertNull(encoderOfView());
        return new File(recorder.getPath());
    }

    @Test
    public void longRecordingPreviewsSavesAndShares() throws Exception {
        final File video = record(2001, R.id.btn_record);
        assertTrue(video.length() > 0);
        // Half a second more lets the preview start playing the new file.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(video.getPath(), playing(activity, R.id.vv_preview));
        activity.findViewById(R.id.img_save_result).performClick();
        // The intent carries both the copy in the media folder and the original recording, which
        // is the one played.
        Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
        final File saved = new File(intent.getStringExtra("actual_file_path"));
        assertEquals(AppConfig.getMediaDir(), saved.getParent());
        assertEquals(video.getPath(), intent.getStringExtra("video_play_path"));
        // The extra defaults to true here, so false proves the app set it.
        assertFalse(intent.getBooleanExtra("rm_watermark", true));
        // The copy finishes in the background; equal lengths mark it done.
        Robo.until("copied", new Callable<Boolean>() {
            public Boolean call() {
                return saved.length() == video.length();
            }
        });
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        assertEquals(video.getPath(), playing(share, R.id.vv_video));
        // The watermark overlay stays visible because the watermark was not removed.
        assertEquals(View.VISIBLE, share.findViewById(R.id.img_watermark).getVisibility());
    }

    @Test
    public void recordingOfTwoSecondsIsTooShort() throws Exception {
        record(2000, R.id.btn_record);
        assertEquals(activity.getString(R.string.shooting_time_to_short), ShadowToast.getTextOfLatestToast());
        // After the refusal the shot-mode box is back.
        assertEquals(View.VISIBLE, visibility(R.id.cb_shot_mode));
    }

    @Test
    public void cancelStopsTheRecordingAndBringsTheControlsBack() throws Exception {
        // Cancelling right away still leaves the file on disk.
        assertTrue(record(0, R.id.btn_cancel_shot).exists());
        assertEquals(View.INVISIBLE, visibility(R.id.btn_cancel_shot));
        assertEquals(View.VISIBLE, visibility(R.id.cb_shot_mode));
    }

    @Test
    public void ratioSwitchWhileRecordingDiscardsTheFile() throws Exception {
        // Switching the ratio mid-recording removes the file.
        assertFalse(record(0, R.id.btn_aspect_ratio).exists());
    }
}
