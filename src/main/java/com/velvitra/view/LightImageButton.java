/*
 * An ImageButton that shows its pressed state at half opacity and goes back to full opacity on
 * release.
 */
package com.velvitra.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class LightImageButton extends ImageButton {
    public LightImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        setAlpha(pressed ? 0.5f : 1f);
    }
}
