package com.serenegiant.usb;

/**
 * Stand-in for the USB camera library's preview size.
 */
public class Size {
    public int width;
    public int height;
}
