/*
 * Wraps a native scaling renderer: create builds a handle for a target and source size and
 * remembers the SurfaceView, convertData feeds frame data, and draw renders onto that view's
 * Surface with a position and a scale. A handle of 0 means nothing was created, and draw then
 * returns -1.
 */
package com.wh2007.media.stream;

import android.view.Surface;
import android.view.SurfaceView;

public class MSDrawScale {
    private int handle = 0;
    private SurfaceView surfaceView = null;

    static {
        System.loadLibrary("ms2");
    }

    public boolean create(SurfaceView view, int setW, int setH, int srcW, int srcH) {
        boolean isCreate = false;
        if (view != null && setW > 0 && setH > 0 && srcW > 0 && srcH > 0) {
            if (this.handle == 0) {
                // round the source size up to a multiple of 4
                srcW = srcW + 3 >> 2 << 2;
                // Adding 3 and clearing the low two bits rounds up, so 641 becomes 644 and 480
                // stays 480.
                srcH = srcH + 3 >> 2 << 2;
                this.handle = xCreate(setW, setH, srcW, srcH);
                if (this.handle == 0) {
                    isCreate = false;
                    return isCreate;
                }
                this.surfaceView = view;
                int vWidth;
                int vHeight;
                if (srcW * 100 / setW >= srcH * 100 / setH) {
                    vWidth = setW * srcH / setH;
                    vHeight = setH * srcH / setH;
                } else {
                    vWidth = setW * srcW / setW;
                    vHeight = setH * srcW / setW;
                }
            }
            // Also true when a handle already existed; that path keeps the earlier SurfaceView and
            // sizes.
            isCreate = true;
        }
        return isCreate;
    }


    public void convertData(byte[] data) {
        if (this.handle != 0)
            xConvertData(this.handle, data);
    }


    public int draw(int left, int right, float value) {
        if (this.handle == 0)
            return -1;
        // The float scale is sent as a fixed-point int, so 1.5 becomes 150000; this relies on
        // create having stored the view.
        return xDraw(this.handle, this.surfaceView.getHolder().getSurface(), left, right, (int) (100000.0F * value));
    }

    public void destroy() {
        if (this.handle != 0) {
            xDestroy(this.handle);
            this.handle = 0;
        }
    }

    public native int xCreate(int setW, int setH, int srcW, int srcH);

    public native int xDraw(int handle, Surface surface, int left, int right, int scale);

    public native void xConvertData(int handle, byte[] data);

    public native void xDestroy(int handle);
}
