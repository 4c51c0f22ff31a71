/*
 * Shows a focus marker centred on a tap point at full opacity, then fades it out after a 500 ms
 * delay; afterwards the view stays VISIBLE at alpha 0.
 */
package com.velvitra.camera;

import android.view.View;

public class FocusController {
    private final View focusView;

    public FocusController(View focusView) {
        this.focusView = focusView;
    }

    public void focusAt(float x, float y) {
        focusView.setX(x - focusView.getWidth() / 2f);
        focusView.setY(y - focusView.getHeight() / 2f);
        focusView.setAlpha(1f);
        focusView.setVisibility(View.VISIBLE);
        focusView.animate().alpha(0f).setStartDelay(500).start();
    }
}
