/*
 * Stand-in for the USB camera library's UVC camera: no USB device is there, so open fails and
 * the camera has no sizes; the other calls do nothing.
 */
package com.serenegiant.usb;

import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.List;

public class UVCCamera {
    public void open(USBMonitor.UsbControlBlock ctrlBlock) {
        throw new UnsupportedOperationException("no USB camera");
    }

    public List<Size> getSupportedSizeList() {
        return new ArrayList<>();
    }

    public void setPreviewSize(int width, int height) {
    }

    public void resetFocus() {
    }

    public void setAutoFocus(boolean autoFocus) {
    }

    public void resetWhiteBlance() {
    }

    public void setAutoWhiteBlance(boolean autoWhiteBalance) {
    }

    public void updateCameraParams() {
    }

    public void setPreviewDisplay(SurfaceHolder holder) {
    }

    public void setFrameCallback(IFrameCallback callback, int pixelFormat) {
    }

    public void startPreview() {
    }

    public void stopPreview() {
    }

    public void close() {
    }

    public void destroy() {
    }
}
