/*
 * A title-less dialog on its own layout whose OK button only dismisses it; the tests expect it to
 * appear once the watermark is removed.
 */
package com.velvitra.watermark;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.camera.cute.face.sticker.R;

public class CongratulationsDialog extends Dialog {
    public CongratulationsDialog(Context context) {
        super(context);
        // requestWindowFeature must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_congratulations);
        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
