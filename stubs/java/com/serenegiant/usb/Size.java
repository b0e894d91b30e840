/*
 * Stand-in for the USB camera library's preview size.
 */
package com.serenegiant.usb;

public class Size {
    public int width;
    public int height;
}
