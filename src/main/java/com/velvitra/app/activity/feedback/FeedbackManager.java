/*
 * Asks for a rating at most once. onResultSaved counts saved results in Prefs. handleBackPress
 * shows the rate dialog only after at least one save and only if the dialog has never been shown.
 */
package com.velvitra.app.activity.feedback;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.camera.cute.face.sticker.R;
import com.velvitra.utils.AppUtils;
import com.velvitra.utils.Prefs;

public class FeedbackManager {
    private static final FeedbackManager INSTANCE = new FeedbackManager();

    public static FeedbackManager getInstance() { return INSTANCE; }

    public void onResultSaved() { Prefs.put("key_saved_count", Prefs.get("key_saved_count", 0) + 1); }

    public boolean handleBackPress(final Activity activity) {
        // Returning false tells the caller to go on with normal back handling; true means the
        // dialog took the press.
        if (Prefs.get("key_saved_count", 0) == 0 || Prefs.get("key_rate_shown", false)) {
            return false;
        }
        new AlertDialog.Builder(activity).setMessage(R.string.rate_us_msg)
                .setPositiveButton(R.string.rate_us, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppUtils.openStore(activity.getPackageName(), null);
                    }
                })
                .setNegativeButton(R.string.rate_later, null).show();
        // The flag is set as soon as the dialog appears, so it never shows again, whichever button
        // is pressed or if it is dismissed.
        Prefs.put("key_rate_shown", true);
        return true;
    }
}
