/*
 * A drawn capture button with two modes set by setRecordable. In photo mode a tap reports a photo;
 * in video mode taps alternate between starting and stopping a recording. performClick holds this
 * state machine and calls the RecordListener. onDraw picks the photo drawable, a stop square or a
 * record circle from the same flags, and the length of a stopped recording is measured from
 * uptime.
 */
package com.velvitra.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class RecordButton2 extends View {
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RecordListener listener;
    private Drawable takePhotoDrawable;
    /**
     * Set by setRecordable; changing it does not clear recording.
     */
    private boolean recordable;
    private boolean recording;
    /**
     * When false, taps are ignored and performClick reports them as not handled.
     */
    private boolean touchable = true;
    /**
     * Uptime when the current recording started; uptimeMillis does not advance in deep sleep.
     */
    private long startTime;

    public RecordButton2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        paint.setColor(Color.RED);
    }

    public void setListener(RecordListener listener) { this.listener = listener; }

    /** true: video mode. */
    public void setRecordable(boolean recordable) {
        this.recordable = recordable;
        invalidate();
    }

    public void setTouchable(boolean touchable) { this.touchable = touchable; }

    /** Back to idle, without a callback. */
    public void reset() {
        recording = false;
        invalidate();
    }

    public void setTakePhotoDrawable(Drawable drawable) {
        takePhotoDrawable = drawable;
        invalidate();
    }

    /** A tap (touch or accessibility). */
    @Override
    public boolean performClick() {
        // super runs first, so click listeners and the accessibility event fire even when
        // touchable is false.
        super.performClick();
        if (!touchable) {
            return false;
        }
        if (!recordable) {
            // The listener is called without a null check, so it must be set before the first
            // enabled tap.
            listener.onPhotoTaken();
        } else if (recording) {
            // reset clears the flag and redraws before the callback, so the listener already sees
            // the button idle.
            reset();
            // Example: a recording started at uptime 10000 and stopped at 13500 reports 3500 ms.
            listener.onRecordStopped(SystemClock.uptimeMillis() - startTime);
        } else {
            // Time and state are set before startRecording, so a listener that calls reset inside
            // it leaves the button idle.
            startTime = SystemClock.uptimeMillis();
            recording = true;
            invalidate();
            listener.startRecording();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Radius of the largest circle that fits the view: a 200x160 view gives r 80.
        float r = Math.min(cx, cy);
        if (!recordable && takePhotoDrawable != null) {
            takePhotoDrawable.setBounds(0, 0, getWidth(), getHeight());
            takePhotoDrawable.draw(canvas);
        } else if (recording) {
            // A centred stop square of side r: with r 80 it reaches 40 px each way from the
            // centre.
            canvas.drawRect(cx - r / 2, cy - r / 2, cx + r / 2, cy + r / 2, paint);
        } else if (recordable) {
            // Idle video mode draws a circle of radius 0.8r, which is 64 px for r 80. In photo
            // mode with no drawable and no recording, nothing is drawn.
            canvas.drawCircle(cx, cy, r * 0.8f, paint);
        }
    }

    public interface RecordListener {
        void startRecording();

        void onRecordStopped(long duration);

        void onPhotoTaken();
    }
}
