/*
 * Robolectric tests of the main screen's start-up state in both flavours. The quick sticker row
 * must list downloaded stickers before the bundled ones named in R.array.sticker_name, with the
 * first cell shown as picked. The filter list must match its names array with entry 1 selected,
 * and key fields must be set. The full flavour also shows a back button, while the free one hides
 * it. The @After step switches back to the full flavour for the next test.
 */
package com.velvitra.app;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.camera.cute.face.sticker.R;
import com.velvitra.app.activity.MainActivity;
import com.velvitra.app.adapter.FilterAdapter;
import com.velvitra.app.adapter.StickerAdapter;
import com.velvitra.view.HorizontalListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @After
    public void fullAgain() {
        Robo.setFullVersion(true);
    }

    private StickerAdapter.Item item(MainActivity activity, int position) {
        HorizontalListView list = activity.findViewById(R.id.hlv_sticker);
        return (StickerAdapter.Item) list.getAdapter().getItem(position);
    }

    /**
     * firstBundled is the number of downloaded entries ahead of the bundled ones, which must
     * follow in the array's order.
     */
    private void assertStarted(MainActivity activity, int firstBundled) throws Exception {
        String[] names = activity.getResources().getStringArray(R.array.sticker_name);
        HorizontalListView list = activity.findViewById(R.id.hlv_sticker);
        assertEquals(firstBundled + names.length, list.getAdapter().getCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], item(activity, firstBundled + i).name);
        }
        // the first cell, whose sticker is on, shows as picked
        assertNotNull(list.getChildAt(0).getBackground());
        // Only the first cell has a background; the second must have none.
        assertNull(list.getChildAt(1).getBackground());
        RecyclerView filters = activity.findViewById(R.id.filter_listview);
        assertEquals(activity.getResources().getStringArray(R.array.filter_tips_name).length,
                filters.getAdapter().getItemCount());
        // Filter position 1 is the one selected at start-up.
        assertEquals(1, ((FilterAdapter) filters.getAdapter()).getSelected());
        assertNotNull(Robo.get(activity, "mBtnRecord"));
        assertNotNull(Robo.get(activity, "vpCategory"));
    }

    @Test
    public void fullFlavourListsDownloadedStickersFirst() throws Exception {
        // A heart folder holding an empty config.json under the sticker directory counts as one
        // downloaded sticker, so the bundled entries start at 1.
        File heart = new File(AppConfig.getStickerDir(), "heart");
        heart.mkdirs();
        new File(heart, "config.json").createNewFile();
        MainActivity activity = Robo.start();
        assertStarted(activity, 1);
        assertEquals("heart", item(activity, 0).name);
        assertTrue(item(activity, 0).isSticker);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_back).getVisibility());
    }

    @Test
    public void freeFlavourHasNoBackButton() throws Exception {
        // Set before the activity starts, so the free-flavour layout is in place from creation.
        Robo.setFullVersion(false);
        MainActivity activity = Robo.start();
        assertStarted(activity, 0);
        assertEquals(View.GONE, activity.findViewById(R.id.btn_back).getVisibility());
    }
}
