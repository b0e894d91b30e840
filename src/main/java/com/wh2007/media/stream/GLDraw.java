/*
 * Wraps a native renderer bound to a SurfaceView's Surface: setup creates one native handle,
 * feedYuv passes frame data to it, draw renders, and release destroys it. A handle of 0 means
 * nothing was created, and draw then returns -1.
 */
package com.wh2007.media.stream;

import android.view.Surface;
import android.view.SurfaceView;

import java.util.concurrent.locks.ReentrantLock;

public class GLDraw {
    /**
     * Static, so creation and destruction are serialised across all instances; feedYuv and draw do
     * not take it.
     */
    private static ReentrantLock lock;
    private int handle = 0;

    static {
        System.loadLibrary("ms2");
        lock = new ReentrantLock();
    }
    public boolean setup(SurfaceView view, int left, int top, int width, int height, int anim) {
        boolean isCreate = false;
        // left and top must be strictly positive, so a view placed at 0 is rejected and setup
        // returns false.
        if (view != null && left > 0 && top > 0 && width > 0 && height > 0) {
            if (this.handle == 0) {
                lock.lock();
                try {
                    this.handle = xCreate(view.getHolder().getSurface(), left, top, width, height, anim);
                } finally {
                    lock.unlock();
                }
            }
            // Also true when a handle already existed; a second call does not create another.
            isCreate = (this.handle != 0);
        }
        return isCreate;
    }

    public int draw() {
        if (this.handle == 0)
            return -1;
        return xDraw(this.handle);
    }


    public void feedYuv(byte[] data) {
        if (this.handle != 0)
            xConvertData(this.handle, data);
    }


    public void release() {
        if (this.handle != 0) {
            lock.lock();
            try {
                xDestroy(this.handle);
            } finally {
                lock.unlock();
                // Reset in finally, so the handle is cleared even if xDestroy throws.
                this.handle = 0;
            }
        }
    }


    public native int xCreate(Surface surface, int left, int top, int width, int height, int anim);


    public native int xDraw(int handle);


    public native void xDestroy(int handle);


    public native void xConvertData(int handle, byte[] data);
}
