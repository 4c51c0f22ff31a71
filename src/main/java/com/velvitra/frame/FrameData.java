/*
 * Wraps one camera preview buffer with the pool it goes back to. release returns the array at most
 * once, even when called repeatedly or from several threads.
 */
package com.velvitra.frame;

import java.util.Queue;

public class FrameData {
    private final byte[] data;
    private Queue<byte[]> pool;

    public FrameData(byte[] data, Queue<byte[]> pool) {
        this.data = data;
        this.pool = pool;
    }

    public byte[] getData() { return data; }

    /** Hands the buffer back to the pool that the camera's next buffer comes from. */
    public synchronized void release() {
        if (pool != null) {
            pool.add(data);
            pool = null;
        }
    }
}
