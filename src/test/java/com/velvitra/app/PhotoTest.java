/*
 * Robolectric tests of the photo flow in MainActivity: the record button shoots, a preview with a
 * save button appears, and saving a white bitmap yields a JPEG whose pixels show whether a mark
 * was drawn near its bottom right. The saved file is then handed to ShareActivity, and a counter
 * and timestamp in Prefs are updated when a result comes back. ready() must run first, since it
 * registers cameras, starts the activity and shoots. savedCornerBlue() then fills the intent and
 * file fields that the first test reads afterwards. The native graphics mode lets the saved JPEG
 * decode to real pixels.
 */
package com.velvitra.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.camera.cute.face.sticker.R;
import com.velvitra.app.activity.MainActivity;
import com.velvitra.app.activity.ShareActivity;
import com.velvitra.utils.Prefs;
import com.velvitra.watermark.WatermarkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static android.graphics.Color.*;
import static android.os.Looper.getMainLooper;
import static com.velvitra.utils.DisplayUtils.dpToPx;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoTest {
    /**
     * An int counter and a long millisecond time in Prefs; the last test seeds both and checks how
     * a returned result changes them.
     */
    private static final String COUNT = "pref_result_quit_ad_count", TIME = "pref_result_quit_ad_time";
    private MainActivity activity;
    private Intent intent;
    private File file;

    /**
     * isShown() is also false when an ancestor is hidden, so this tracks whether the whole preview
     * panel is up, not just the button.
     */
    private boolean previewShown() {
        View save = activity.findViewById(R.id.img_save_result);
        return save != null && save.isShown();
    }

    private void shoot() throws Exception {
        activity.findViewById(R.id.btn_record).performClick();
        // Polls because the preview appears only after queued main-looper work has run; the test
        // fails with "preview" if it never does.
        Robo.until("preview", this::previewShown);
    }

    private int savedCornerBlue() {
        // An all-white image makes every non-white pixel in the saved JPEG come from what the app
        // draws on save.
        Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(WHITE);
        ((ImageView) activity.findViewById(R.id.img_photo_preview)).setImageBitmap(photo);
        activity.findViewById(R.id.img_save_result).performClick();
        // Stored in fields so the first test can reuse the intent and file; even a photo's path
        // travels under "video_play_path".
        intent = shadowOf(activity).getNextStartedActivity();
        file = new File(intent.getStringExtra("video_play_path"));
        assertEquals(AppConfig.getMediaDir(), file.getParent());
        Bitmap jpeg = BitmapFactory.decodeFile(file.getPath());
        // 16 px plus 4 dp above the bottom edge of 200; where 1 dp is 1 px, y is 180 and the
        // corner x below is 250.
        int y = 184 - dpToPx(4);
        // The middle of the same row must stay white, so a low blue value at the corner comes from
        // something drawn there, not from a tinted row.
        assertTrue(blue(jpeg.getPixel(150, y)) > 240);
        // Callers decide what the value means: below 100 with the mark, above 240 when the
        // watermark is removed.
        return blue(jpeg.getPixel(252 - dpToPx(2), y));
    }

    private void ready() throws Exception {
        Robo.addCameras();
        activity = Robo.start();
        activity.onRetryCamera();
        shoot();
    }

    @Test
    public void shutterPreviewSaveShareAndComeBack() throws Exception {
        ready();
        assertTrue(savedCornerBlue() < 100);
        // The extra defaults to 1 here, so reading 0 proves the app set it.
        assertTrue(intent.getIntExtra("ext_from", 1) == 0 && intent.hasExtra("ext_sticker"));
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        share.findViewById(R.id.btn_share).performClick();
        // The started activity is a chooser that wraps the real send intent in EXTRA_INTENT.
        Intent send = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("file://" + file, "" + send.getParcelableExtra(Intent.EXTRA_STREAM));
        share.findViewById(R.id.btn_back).performClick();
        // Robolectric does not route results by itself, so the share screen's result code is
        // delivered by hand; the idle then runs posted work, which takes the counter from 0 to 1.
        shadowOf(activity).receiveResult(intent, shadowOf(share).getResultCode(), null);
        shadowOf(getMainLooper()).idle();
        assertEquals(1, Prefs.get(COUNT, 0));
    }

    @Test
    public void removedWatermarkAndPreviewClosing() throws Exception {
        // Set before ready() so the save at the end of the test draws no mark.
        WatermarkManager.setWatermarkRemoved(true);
        ready();
        activity.findViewById(R.id.img_cancel_preview).performClick();
        assertFalse(previewShown());
        shoot();
        // ACTION_DOWN is 0 and ACTION_UP is 1, so this sends one full back-key press.
        for (int action = KeyEvent.ACTION_DOWN; action <= KeyEvent.ACTION_UP; action++) {
            activity.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
        }
        // Back must close the preview without finishing the activity.
        assertFalse(previewShown() || activity.isFinishing());
        shoot();
        assertTrue(savedCornerBlue() > 240);
    }

    @Test
    public void resultBackAdThreeADayTwentyMinutesApart() throws Exception {
        // Taken before any row runs, so a TIME of at least now can only have been written by the
        // app during the loop.
        long now = System.currentTimeMillis();
        // count, minutes since last show, count after
        for (long[] c : new long[][]{{0, 5, 1}, {1, 10, 1}, {1, 30, 2}, {2, 21, 3}, {3, 60, 3}, {3, 1500, 1}}) {
            // Row {0, 5, 1} shows even 5 minutes after the last show, while {1, 10, 1} is held
            // back. Row {3, 60, 3} is stopped at three, and in {3, 1500, 1}, 1500 minutes is 25
            // hours, so the count starts again at 1.
            Prefs.put(COUNT, (int) c[0]);
            // Minutes become milliseconds at 60000 each.
            Prefs.put(TIME, now - c[1] * 60000);
            // Each row gets a fresh activity, so only the seeded prefs carry over; the result uses
            // request code 1000 and result code 1001.
            shadowOf(Robo.start()).callOnActivityResult(1000, 1001, null);
            shadowOf(getMainLooper()).idle();
            assertEquals(c[2], Prefs.get(COUNT, 0));
            // The time must be rewritten exactly when the count changed.
            assertEquals(c[2] != c[0], Prefs.get(TIME, 0L) >= now);
        }
    }
}
