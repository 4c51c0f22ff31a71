/*
 * Robolectric tests, with native graphics, of the live face-sticker pipeline. Synthetic NV21
 * frames go in through the camera's preview callback, and the drawn face-cover bitmap is sampled
 * at fixed pixels to show that the sticker sits over the detected face. feed builds the frames,
 * and until feeds one on each poll because each frame is detected only once. shows and
 * showsNothing check colours and landmark counts. Other tests cover quick-list sticker switching,
 * a switch to the back camera, callback buffer accounting and a frame that arrives during
 * detection.
 */
package com.velvitra.app;

import android.graphics.Bitmap;
import android.hardware.Camera;

import com.baidu.idl.facesdk.FaceInfo;
import com.camera.cute.face.sticker.R;
import com.velvitra.app.activity.MainActivity;
import com.velvitra.camera.CameraController;
import com.velvitra.camera.PeriodicTask;
import com.velvitra.sticker.core.StickerManager;
import com.velvitra.view.HorizontalListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LivePreviewTest {
    /**
     * Expected pixel colours: PINK for the bundled cat ears, BLUE for the glasses image the tests
     * copy in as a downloaded sticker.
     */
    private static final int PINK = 0xffff69b4, BLUE = 0xff1e50ff;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Size of the fed frames; the camera-switch test raises it to 1280x960.
     */
    private int frameWidth = 640, frameHeight = 480;

    @After
    public void destroy() {
        controller.pause().stop().destroy();
    }

    private void start() {
        Robo.addCameras();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        activity.onRetryCamera();
    }

    /** 640x480 unless set, bright at x 100..199, y 300..399: face box 80..179 x 440..539 (mirrored portrait). */
    private void feed(boolean bright) throws Exception {
        // NV21 holds a full-size Y plane followed by a half-size interleaved chroma plane, so
        // 640*480*3/2 is 460800 bytes; the all-zero buffer is a dark frame.
        byte[] nv21 = new byte[frameWidth * frameHeight * 3 / 2];
        for (int y = 300; bright && y < 400; y++) {
            // Sets Y bytes 100..199 of each row: at width 640, row 300 covers indices 192100 to
            // 192199.
            Arrays.fill(nv21, y * frameWidth + 100, y * frameWidth + 200, (byte) 255);
        }
        CameraController camera = Robo.get(activity, "cameraController");
        // Delivers the buffer as if the camera had produced it.
        shadowOf(camera.getCamera()).invokePreviewCallback(nv21);
    }

    /** A frame on each try: detection takes each frame once. */
    private void until(String what, boolean bright, Callable<Boolean> condition) throws Exception {
        Robo.until(what, () -> {
            feed(bright);
            return condition.call();
        });
    }

    /** The sticker's colour at (130, y), none at (130, clearY), and the aligner's point count. */
    private void shows(String what, int color, int y, int clearY, int points) throws Exception {
        until(what, true, () -> {
            Bitmap cover = Robo.get(activity, "faceCoverBitmap");
            FaceInfo[] faces = Robo.get(activity, "faceInfos");
            // Pixel value 0 is fully transparent, so clearY must lie outside the sticker.
            // landmarks holds two values per point, so 7 points give 14 and 13 give 26.
            return cover != null && cover.getPixel(130, y) == color && cover.getPixel(130, clearY) == 0
                    && faces != null && faces[0].landmarks.length == points;
        });
    }

    private void showsNothing(String what, boolean bright, Callable<Boolean> condition) throws Exception {
        until(what, bright, condition);
        Thread.sleep(100);  // let a running draw end
        Bitmap cover = Robo.get(activity, "faceCoverBitmap");
        // Samples x 130 every 10 px from y 420 to 530, starting just above the face box and
        // running down through it.
        for (int y = 420; y < 540; y += 10) {
            assertEquals(what, 0, cover.getPixel(130, y));
        }
    }

    private void tap(int position) {
        HorizontalListView list = activity.findViewById(R.id.hlv_sticker);
        // Clicks a cell of the row directly, without touch events, with the position as the id.
        list.performItemClick(list.getChildAt(position), position, position);
    }

    @Test
    public void stickerSitsOnTheFaceInEachFrame() throws Exception {
        start();
        // cat_ears, the first bundled sticker (sdm: 7 points), on the forehead: the box's top edge
        shows("cat ears on the forehead", PINK, 445, 490, 14);
        // A dark frame yields no face, so faceInfos becomes null and the cover must be clear.
        showsNothing("no face in a dark frame", false, () -> Robo.get(activity, "faceInfos") == null);
        controller.pause();
        // Pausing releases the camera.
        assertNull(((CameraController) Robo.get(activity, "cameraController")).getCamera());
        Robo.addCameras();  // the shadow's setDisplayOrientation overwrote it
        controller.resume();
        shows("sticker again after resume", PINK, 445, 490, 14);
    }

    @Test
    public void quickListPicksSwitchesAndClearsStickers() throws Exception {
        File heart = new File(AppConfig.getStickerDir(), "heart");
        heart.mkdirs();
        // The downloaded sticker anchors on the mouth at half scale and uses the glasses image as
        // its picture.
        Files.write(new File(heart, "config.json").toPath(), "{\"anchor\":\"mouth\",\"scale\":0.5}".getBytes());
        Files.copy(VelviTraApp.getInstance().getAssets().open("stickers/glasses/sticker.png"),
                new File(heart, "sticker.png").toPath());
        start();
        // downloaded first; no sdm: CDNN's 13 points
        shows("downloaded sticker on the mouth", BLUE, 520, 445, 26);
        // Row position 1 is the first bundled sticker, because the downloaded one sits at 0.
        tap(1);
        shows("bundled cat ears picked", PINK, 445, 520, 14);
        tap(0);
        shows("downloaded sticker picked", BLUE, 520, 445, 26);
        // Tapping the picked sticker again turns it off and leaves the none name.
        tap(0);
        StickerManager manager = Robo.get(activity, "stickerManager");
        showsNothing("tapped again: none", true, () -> manager.getStickerName().equals(activity.getString(R.string.sticker_none)));
    }

    @Test
    public void stickerStaysOnTheFaceAfterACameraSwitch() throws Exception {
        start();
        Camera back = Camera.open(0);  // Android camera 0 faces back: it offers 1280x960 alone
        shadowOf(back.getParameters()).initSupportedPreviewSizes();
        shadowOf(back.getParameters()).addSupportedPreviewSize(1280, 960);
        back.release();
        // After the switch the frames are 1280x960, and a cover width of 960 shows the bitmap has
        // followed the new frame size.
        activity.switchCamera(null);
        frameWidth = 1280;
        frameHeight = 960;
        until("cat ears on the back camera's face", true, () -> {
            Bitmap cover = Robo.get(activity, "faceCoverBitmap");
            FaceInfo[] faces = Robo.get(activity, "faceInfos");
            if (cover == null || cover.getWidth() != 960 || faces == null) {
                return false;
            }
            // Samples the detected box's horizontal centre: the ears must show 5 px below its top,
            // with nothing at its middle.
            int x = faces[0].left + faces[0].width / 2;
            return cover.getPixel(x, faces[0].top + 5) == PINK && cover.getPixel(x, faces[0].top + faces[0].height / 2) == 0;
        });
    }

    @Test
    public void framesDroppedUnreleasedCostTheCameraNoBuffer() throws Exception {
        start();
        ((PeriodicTask) Robo.get(activity, "cameraPreviewTask")).stop();
        // With the periodic detection stopped, nothing takes the fed frames, so each one is
        // dropped by this task.
        Runnable drop = Robo.get(activity, "clearFaceInfoTask");
        for (int i = 0; i < 3; i++) {
            feed(false);
            drop.run();  // as a pause drops a frame not yet taken
        }
        // Each dropped frame must still hand its buffer back to the camera.
        CameraController camera = Robo.get(activity, "cameraController");
        // three at the open, then one for each frame
        assertEquals(6, shadowOf(camera.getCamera()).getAddedCallbackBuffers().size());
    }

    @Test
    public void aFrameComeDuringDetectionIsDetectedNext() throws Exception {
        start();
        ((PeriodicTask) Robo.get(activity, "cameraPreviewTask")).stop();
        Thread.sleep(100);  // let a running pass end
        // A dark frame is detected first, on a thread of its own.
        feed(false);
        detectOnItsThread();
        feed(true);  // comes while the dark frame's detection ends
        // Idling runs the main-thread handling of the new frame before the second detection
        // starts.
        shadowOf(getMainLooper()).idle();
        detectOnItsThread();
        // A non-null faceInfos shows the second pass took the bright frame and did not drop it.
        assertNotNull("the bright frame detected", Robo.get(activity, "faceInfos"));
    }

    private void detectOnItsThread() throws Exception {
        // join waits for the detection thread, so detection is finished before the test goes on.
        Thread detect = new Thread(() -> activity.detectFaces(null));
        detect.start();
        detect.join();
    }
}
