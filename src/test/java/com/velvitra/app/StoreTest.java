/*
 * Walks the sticker store flow. It checks the red dot on the store button, the pack list, and the
 * details screen with icon loading and a lock toast, then ends at the Play market link. layout()
 * forces a 480 by 800 measure and layout because RecyclerView creates its rows only during layout,
 * so getChildAt would find nothing before it runs. Each screen is built from the intent that the
 * previous one started.
 */
package com.velvitra.app;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.camera.cute.face.sticker.R;
import com.velvitra.app.activity.*;
import com.velvitra.utils.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static android.view.View.MeasureSpec.EXACTLY;
import static org.junit.Assert.*;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    private static View layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // makeMeasureSpec puts the mode in the top two bits, and EXACTLY is 1 << 30, so OR-ing it
        // with a small size builds the same spec.
        root.measure(480 | EXACTLY, 800 | EXACTLY);
        root.layout(0, 0, 480, 800);
        return root;
    }

    private static String text(View view, int id) {
        // Throws ClassCastException if the id is not a TextView.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void shopButtonLeadsThroughStoreAndPackDetailsToGooglePlay() throws Exception {
        MainActivity main = Robo.start();
        View redDot = main.findViewById(R.id.sticker_red_dot);
        // Visible on the first run; the click must hide it and store false so it stays hidden.
        assertEquals(View.VISIBLE, redDot.getVisibility());
        main.findViewById(R.id.btn_sticker_store).performClick();
        assertEquals(View.INVISIBLE, redDot.getVisibility());
        assertFalse(Prefs.get("key_show_red_dot", true));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(StickerStoreActivity.class.getName(), intent.getComponent().getClassName());

        Activity store = buildActivity(StickerStoreActivity.class, intent).setup().get();
        RecyclerView packs = layout(store).findViewById(R.id.store_rv);
        // Row 1 is checked for its texts, while row 0 is the one opened below.
        assertEquals(2, packs.getChildCount());
        assertEquals("Party Time", text(packs.getChildAt(1), R.id.txt_name));
        assertEquals("4.3", text(packs.getChildAt(1), R.id.txt_score));
        packs.getChildAt(0).performClick();
        intent = shadowOf(store).getNextStartedActivity();
        assertEquals(StickerDetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("store", intent.getStringExtra("source"));

        Activity details = buildActivity(StickerDetailsActivity.class, intent).setup().get();
        View root = layout(details);
        assertEquals("Cute Cats", text(root, R.id.txt_title));
        assertEquals("4.6", text(root, R.id.txt_score));
        ImageView big = root.findViewById(R.id.img_sticker);
        // The big image loads asynchronously, so the looper is polled until it is set.
        Robo.until("big image", () -> big.getDrawable() != null);
        RecyclerView icons = root.findViewById(R.id.icon_rv);
        // The loading mark turning invisible is the sign that the first icon's image arrived.
        Robo.until("icon loaded", () -> icons.getChildAt(0).findViewById(R.id.img_loading).getVisibility() == View.INVISIBLE);
        icons.getChildAt(0).findViewById(R.id.img_icon).performClick();  // rebinds it from the memory cache
        // The click rebinds the row; laying out again applies it before the check that the cached
        // image shows without the loading mark returning.
        layout(details);
        assertEquals(View.INVISIBLE, icons.getChildAt(0).findViewById(R.id.img_loading).getVisibility());
        // the locked first icon moved last, the other selected
        icons.getChildAt(1).findViewById(R.id.img_icon).performClick();
        // The second icon is the locked one; tapping it toasts the pack name and leaves the
        // selection on position 0.
        assertEquals("Get Cute Cats to unlock this sticker", getTextOfLatestToast());
        // The cast selects assertEquals(Object, Object), so the reflected Integer is compared with
        // equals.
        assertEquals((Object) 0, Robo.get(icons.getAdapter(), "selectedPosition"));
        root.findViewById(R.id.btn_install).performClick();
        // The referrer is URL-encoded: %3D is = and %26 is &, giving
        // utm_source=com.camera.cute.face.sticker&utm_medium=store.
        assertEquals("market://details?id=com.camera.cute.face.sticker.theme.cats"
                + "&referrer=utm_source%3Dcom.camera.cute.face.sticker%26utm_medium%3Dstore",
                shadowOf(getApplication()).getNextStartedActivity().getDataString());
    }
}
