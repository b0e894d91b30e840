/*
 * Owns one native encoder handle and guards every native call with a per-instance lock, so close
 * cannot run while encode or a size query is using the handle. A handle of 0 means closed, and
 * queries and encode then return 0.
 */
package com.wh2007.media.stream;

import java.util.concurrent.locks.ReentrantLock;

public class H264Encoder {
    private int handle = 0;
    private ReentrantLock lock = new ReentrantLock();

    static {
        System.loadLibrary("ms2");
    }

    public int open(int width, int height, int bitrate, int frame_rate, int option) {
        this.lock.lock();
        try {
            // Reopening closes the previous handle first; the lock is reentrant, so the nested
            // close() does not block.
            if (this.handle != 0)
                close();
            this.handle = Open(width, height, bitrate, frame_rate, option);
            // A returned 0 leaves the encoder closed, so later encode calls return 0.
            return this.handle;
        } finally {
            this.lock.unlock();
        }
    }


    public int getHeight() {
        this.lock.lock();
        try {
            if (this.handle == 0)
                return 0;
            return GetHeight(this.handle);
        } finally {
            this.lock.unlock();
        }
    }


    public int getWidth() {
        this.lock.lock();
        try {
            if (this.handle == 0)
                return 0;
            return GetWidth(this.handle);
        } finally {
            this.lock.unlock();
        }
    }


    public void close() {
        this.lock.lock();
        try {
            if (this.handle == 0)
                return;
            Close(this.handle);
            this.handle = 0;
        } finally {
            this.lock.unlock();
        }
    }


    public int encode(byte[] src, byte[] dst, int key) {
        this.lock.lock();
        try {
            if (this.handle == 0)
                return 0;
            // EncodeTask reads the high byte of this result as a key flag and the low 24 bits as
            // the encoded length.
            return Encode(this.handle, src, dst, key);
        } finally {
            this.lock.unlock();
        }
    }


    public native int Open(int width, int height, int bitrate, int frameRate, int option);


    public native int GetWidth(int handle);


    public native int GetHeight(int handle);


    public native int Encode(int handle, byte[] src, byte[] dst, int key);


    public native int Close(int handle);
}
