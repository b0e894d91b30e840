package com.wh2007.welvotia.widget;

/**
 * One zoom or pan gesture on a share layout: where the fingers started and ended. A pan sets
 * mbScale false; a pinch, and a double tap (which sets only mbDoubleClick), zoom.
 */
public class ScrScale {
    public boolean mbDoubleClick = false;
    public boolean mbScale = true;
    public float mStartX0;
    public float mStartY0;
    public float mStartX1;
    public float mStartY1;
    public float mEndX0;
    public float mEndY0;
    public float mEndX1;
    public float mEndY1;
}
