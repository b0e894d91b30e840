/*
 * Transparent surface meant to sit above other surfaces. It always asks for media-overlay z-order
 * and, with overlay set, goes on top of the window. It clears its pixel format to transparent so
 * that only what is drawn on it shows.
 */
package com.wh2007.base.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;

import java.util.ArrayList;

public class WHTextView extends WHSurfaceView {

    public WHTextView(Context context) {
        super(context);
        initSurface(false);
    }

    public WHTextView(Context context, boolean overlay) {
        super(context);
        initSurface(overlay);
    }

    public WHTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSurface(false);
    }

    public WHTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSurface(false);
    }

    /**
     * Replaces the parent set-up entirely, so the parent's renderOverlay branch is never used.
     */
    @Override
    protected void initSurface(boolean overlay) {
        setZOrderMediaOverlay(true);
        if (overlay) {
            setZOrderOnTop(true);
        }

        holder = getHolder();
        holder.addCallback(this);
        // A transparent format lets the views beneath show through areas that are not drawn.
        holder.setFormat(PixelFormat.TRANSPARENT);
        callbacks = new ArrayList<>();
    }
}
