/*
 * Runs a callback on its own thread about every interval milliseconds while started. The thread
 * starts at construction and keeps polling while stopped, until release.
 */
package com.velvitra.camera;

public class PeriodicTask {
    /**
     * Defaults to 30 ms; the sleep comes after the callback, so the real period is the callback's
     * run time plus the interval.
     */
    private volatile long interval = 30;
    private volatile boolean started, released;

    public PeriodicTask(final Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (!released) {
                        if (started) {
                            callback.detectFaces(PeriodicTask.this);
                        }
                        // A new interval takes effect at the next sleep, and release ends the loop
                        // only once the current sleep finishes.
                        Thread.sleep(interval);
                    }
                } catch (InterruptedException e) {
                    // ends the task
                }
            }
        }).start();
    }

    public void setInterval(long intervalMs) {
        interval = intervalMs;
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public void release() {
        released = true;
    }

    public interface Callback {
        void detectFaces(PeriodicTask task);
    }
}
