/*
 * A title-less dialog that shows one ad's icon, title and text. Tapping the ad calls ad.click and,
 * in task mode, also marks the watermark removed; the dialog then closes. The task line is visible
 * only in task mode, and the close button just dismisses the dialog.
 */
package com.velvitra.watermark;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.camera.cute.face.sticker.R;
import com.velvitra.ad.core.Ad;

public class WatermarkTaskDialog extends Dialog {
    /** Task mode: tapping the ad opens it and removes the watermark. */
    public WatermarkTaskDialog(Activity activity, Ad ad) { this(activity, true, ad); }

    public WatermarkTaskDialog(Activity activity, final boolean taskMode, final Ad ad) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_watermark_task);
        ((ImageView) findViewById(R.id.img_ad_icon)).setImageDrawable(ad.getIcon());
        ((TextView) findViewById(R.id.txt_ad_title)).setText(ad.getTitle());
        ((TextView) findViewById(R.id.txt_ad_text)).setText(ad.getText());
        // Outside task mode the task line is GONE, so it takes no space in the layout.
        findViewById(R.id.txt_task).setVisibility(taskMode ? View.VISIBLE : View.GONE);
        findViewById(R.id.layout_ad).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.click();
                // Only task mode writes the removed flag, and the ad tap alone is enough to set
                // it.
                if (taskMode) {
                    WatermarkManager.setWatermarkRemoved(true);
                }
                dismiss();
            }
        });
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
