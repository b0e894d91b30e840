/*
 * Surface lifecycle events, each tagged with the id of the view that raised them.
 */
package com.wh2007.base.widget;

import android.view.SurfaceHolder;

/**
 * Listeners receive the view's getId() as nSurfaceID, so several views can share one listener.
 */
public interface ISurfaceViewCallback {

    void surfaceChanged(int nSurfaceID, SurfaceHolder holder, int format, int width, int height);

    void surfaceCreated(int nSurfaceID, SurfaceHolder holder);

    void surfaceDestroyed(int nSurfaceID, SurfaceHolder holder);
}
