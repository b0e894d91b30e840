package com.wh2007.welvotia.mark;

import java.io.Serializable;

/**
 * One point of a stroke or of an eraser path; flag is 0 for the down point and 1 for the rest.
 */
public class MarkPoint implements Serializable {
    private int flag;
    private float x;
    private float y;

    public MarkPoint(int flag, float x, float y) {
        this.flag = flag;
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return this.x;
    }

    public float getY() {
        return this.y;
    }
}
