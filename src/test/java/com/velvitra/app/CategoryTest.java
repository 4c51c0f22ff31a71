/*
 * Robolectric tests of the sticker category panel opened by the more button. In the full flavour,
 * picked stickers download and apply, and a failed download keeps the current sticker. The pages
 * follow version ranges and add a page for an installed theme pack, whose sticker loads from the
 * pack's APK. The free flavour leads to a store page instead. open() starts the activity with
 * cameras and waits for its sticker manager before opening the panel. page() builds pager pages
 * directly, and pick() clicks grid cells on them.
 */
package com.velvitra.app;

import android.app.Dialog;
import android.content.pm.*;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.camera.cute.face.sticker.R;
import com.sun.net.httpserver.HttpServer;
import com.velvitra.app.activity.MainActivity;
import com.velvitra.network.entity.StickerDetailEntity;
import com.velvitra.sticker.core.StickerManager;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.io.*;
import java.time.Duration;
import java.util.zip.*;

import server.StickerServer;

import static android.os.Looper.getMainLooper;
import static com.velvitra.utils.StickerPackUtils.PREFIX;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CategoryTest {
    private MainActivity activity;
    private StickerManager manager;

    @After
    public void fullAgain() {
        Robo.setFullVersion(true);
    }

    /**
     * Registers a package whose publicSourceDir points at an APK file; the version-range test
     * reads the pack's stickers from that path.
     */
    private void install(String pkg, String apk) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.publicSourceDir = apk;
        shadowOf(VelviTraApp.getInstance().getPackageManager()).installPackage(info);
    }

    private void open() throws Exception {
        Robo.addCameras();
        activity = Robo.start();
        activity.onRetryCamera();
        // The manager field is set later, so the test polls until it is non-null and keeps it.
        Robo.until("sticker manager", () -> (manager = Robo.get(activity, "stickerManager")) != null);
        activity.findViewById(R.id.sticker_more).performClick();
    }

    private View page(int position) {
        ViewPager pager = activity.findViewById(R.id.vp_category);
        // instantiateItem builds the page view for a position without the pager having to show it.
        return (View) pager.getAdapter().instantiateItem(pager, position);
    }

    private void pick(int page, int position) {
        GridView grid = (GridView) page(page);
        // Fires an item click with the grid itself as the view and the position as the id.
        grid.performItemClick(grid, position, position);
    }

    private void assertStore(String pkg) {
        // The looper runs first, so posted store launches have happened before the started
        // activity is read.
        shadowOf(getMainLooper()).idle();
        assertTrue(shadowOf(VelviTraApp.getInstance()).getNextStartedActivity().getDataString()
                .startsWith("market://details?id=" + pkg + "&"));
    }

    @Test
    public void pickedStickerDownloadsAndApplies() throws Exception {
        open();
        // A local server on port 8808 serves files from stubs/server and is stopped even if the
        // wait fails.
        HttpServer server = StickerServer.start(8808, new File("stubs/server"));
        try {
            pick(0, 1);
            Robo.until("heart applied", () -> "heart".equals(manager.getStickerName()));
        } finally {
            server.stop(0);
        }
        // The download leaves heart/config.json in the sticker directory.
        assertTrue(new File(AppConfig.getStickerDir(), "heart/config.json").isFile());
        pick(0, 0);
        // Cell 0 of page 0 clears the sticker.
        assertNull(manager.getStickerName());
        // Clicking page 2 opens the store entry for the cute theme pack.
        page(2).performClick();
        assertStore(PREFIX + "cute");
        View panel = activity.findViewById(R.id.layout_category);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        // After 100 ms of clock, a down 1 px above the panel's top lands outside it and must hide
        // the panel.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 9, panel.getTop() - 1, 0));
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void failedDownloadKeepsSticker() throws Exception {
        open();
        String current = manager.getStickerName();
        // No server runs in this test, so the download fails, the error toast appears and the
        // sticker stays unchanged.
        pick(0, 2);
        Robo.until("error toast", () -> activity.getString(R.string.network_unavailable)
                .equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(current, manager.getStickerName());
    }

    @Test
    public void panelFollowsVersionRangesAndInstalledPacks() throws Exception {
        File apk = new File(VelviTraApp.getInstance().getCacheDir(), "pack.apk");
        // Builds a small theme-pack APK: a zip with a Big Heart folder under assets/stickers
        // holding a config and a PNG copied from the bundled glasses sticker.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/stickers/Big Heart/"));
            zip.putNextEntry(new ZipEntry("assets/stickers/Big Heart/config.json"));
            zip.write("{\"anchor\":\"eyes\",\"scale\":1}".getBytes());
            zip.putNextEntry(new ZipEntry("assets/stickers/Big Heart/sticker.png"));
            VelviTraApp.getInstance().getAssets().open("stickers/glasses/sticker.png").transferTo(zip);
        }
        install(PREFIX + "cute", apk.getPath());
        open();
        String names = "";
        for (int page = 0; page < 2; page++) {
            GridView grid = (GridView) page(page);
            // Starts at 1, skipping each grid's first cell.
            for (int i = 1; i < grid.getCount(); i++) {
                names += ((StickerDetailEntity) grid.getItemAtPosition(i)).getN() + " ";
            }
        }
        // Only heart, star and bunny_ears pass the version ranges across the first two pages.
        assertEquals("heart star bunny_ears ", names);
        // Page 2 is the installed pack. Its first sticker cell applies Big Heart under the
        // formatted name big_heart and the pack's package name.
        pick(2, 1);
        assertEquals(PREFIX + "cute", manager.getPackageName());
        assertEquals("big_heart", manager.getStickerName());
        Robo.until("pack sticker loaded", manager::isLoaded);
    }

    @Test
    public void freeFlavourMoreLeadsToMainPack() throws Exception {
        Robo.setFullVersion(false);
        activity = Robo.start();
        activity.findViewById(R.id.sticker_more).performClick();
        Dialog guide = ShadowDialog.getLatestDialog();
        // With the main app not installed, more opens a guide dialog whose button goes to the
        // store.
        guide.findViewById(R.id.imgbtn_gotogp).performClick();
        assertStore("com.camera.snapfliter");
        guide.findViewById(R.id.view_close).performClick();
        assertFalse(guide.isShowing());
        // Once the main app's package is installed, more shows an AlertDialog instead, and its
        // positive button also leads to the store.
        install("com.camera.snapfliter", null);
        activity.findViewById(R.id.sticker_more).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertStore("com.camera.snapfliter");
    }
}
