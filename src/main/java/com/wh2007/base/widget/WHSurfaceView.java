/*
 * SurfaceView that turns the holder's lifecycle events into ISurfaceViewCallback calls. Listeners
 * register through addCallback and are stored in a list guarded by a ReentrantLock. The same lock
 * also guards surfaceReady, and getLock exposes it to callers. Each lifecycle event copies the
 * list under the lock and calls the listeners after releasing it. This lets a listener add or
 * remove callbacks during dispatch without deadlocking or changing the list mid-loop. setRadius
 * can also clip the view to a rounded outline on Lollipop and later.
 */
package com.wh2007.base.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Outline;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.wh2007.open.utils.DeviceUtil;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

public class WHSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Set true by surfaceCreated and false by surfaceDestroyed, always under the lock.
     */
    protected boolean surfaceReady = false;
    /**
     * Nothing shown here sets this, but isAbleToDraw already treats it as a veto.
     */
    protected boolean suspended = false;
    protected SurfaceHolder holder;
    /**
     * Guards callbacks and surfaceReady; exposed by getLock so drawing code can hold it across a
     * draw.
     */
    protected ReentrantLock lock = new ReentrantLock();
    protected ArrayList<ISurfaceViewCallback> callbacks;

    public WHSurfaceView(Context context) {
        super(context);
        initSurface(false);
    }

    public WHSurfaceView(Context context, boolean renderOverlay) {
        super(context);
        initSurface(renderOverlay);
    }

    public WHSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSurface(false);
    }

    public WHSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSurface(false);
    }

    /**
     * Subclasses override this. The constructors call it, so it runs before any subclass field
     * initialisers.
     */
    protected void initSurface(boolean renderOverlay) {
        if (renderOverlay) {
            setZOrderMediaOverlay(true);
        }

        holder = getHolder();
        // Registers this view for holder events, which the surface methods below pass on to
        // listeners.
        holder.addCallback(this);
        callbacks = new ArrayList<>();
    }

    /**
     * Duplicates are ignored, so each listener is told once per event.
     */
    public void addCallback(ISurfaceViewCallback callback) {
        lock.lock();
        if (callbacks != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
        lock.unlock();
    }

    public ReentrantLock getLock() {
        return lock;
    }

    /**
     * True only between surfaceCreated and surfaceDestroyed while not suspended.
     */
    public boolean isAbleToDraw() {
        lock.lock();
        try {
            return surfaceReady && !suspended;
        } finally {
            lock.unlock();
        }
    }

    public void removeCallback(ISurfaceViewCallback callback) {
        lock.lock();
        if (callbacks != null) {
            callbacks.remove(callback);
        }
        lock.unlock();
    }

    /**
     * Does nothing before Lollipop.
     */
    @TargetApi(21)
    public void setRadius(int r) {
        if (!DeviceUtil.isAndroidLOLLIPOP()) {
            return;
        }

        ViewOutlineProvider provider = null;

        // A radius of 0 or less installs a null provider, so there is no rounded outline, but
        // clipping stays on.
        if (r > 0)
            provider = new RoundOutlineProvider(r);

        setOutlineProvider(provider);
        setClipToOutline(true);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        ArrayList<ISurfaceViewCallback> list;
        lock.lock();
        try {
            // Copying the list under the lock means listeners run without holding it.
            list = new ArrayList<>(callbacks);
        } finally {
            lock.unlock();
        }
        for (ISurfaceViewCallback callback : list)
            callback.surfaceChanged(getId(), holder, format, width, height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        ArrayList<ISurfaceViewCallback> list;
        lock.lock();
        try {
            surfaceReady = true;
            // Keeps the screen on for as long as the surface exists; surfaceDestroyed turns this
            // off again.
            setKeepScreenOn(true);
            list = new ArrayList<>(callbacks);
        } finally {
            lock.unlock();
        }
        for (ISurfaceViewCallback callback : list) {
            callback.surfaceCreated(getId(), holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        ArrayList<ISurfaceViewCallback> list;
        lock.lock();
        try {
            surfaceReady = false;
            setKeepScreenOn(false);
            list = new ArrayList<>(callbacks);
        } finally {
            lock.unlock();
        }
        for (ISurfaceViewCallback callback : list)
            callback.surfaceDestroyed(getId(), holder);
    }

    /**
     * Rounds the corners of a rectangle the size of the view's visible area.
     */
    @TargetApi(21)
    private class RoundOutlineProvider extends ViewOutlineProvider {
        private float radius;

        RoundOutlineProvider(float radius) {
            this.radius = radius;
        }

        @Override
        public void getOutline(View view, Outline outline) {
            Rect rect = new Rect();
            view.getGlobalVisibleRect(rect);
            // Shifts the global rect to the origin: a visible rect of (100,200)-(400,500) gives
            // (0,0)-(300,300).
            Rect alpha = new Rect(0, 0, rect.right - rect.left, rect.bottom - rect.top);
            outline.setRoundRect(alpha, radius);
        }
    }
}
