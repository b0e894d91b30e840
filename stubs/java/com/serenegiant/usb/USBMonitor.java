/*
 * Stand-in for the USB camera library's device monitor (no registry serves it): it finds no USB
 * device, so it reports no attach, and a permission request is cancelled.
 */
package com.serenegiant.usb;

import android.content.Context;
import android.hardware.usb.UsbDevice;

public class USBMonitor {
    private final OnDeviceConnectListener listener;
    private boolean registered;

    public USBMonitor(Context context, OnDeviceConnectListener listener) {
        this.listener = listener;
    }

    public void register() {
        registered = true;
    }

    public void unregister() {
        registered = false;
    }

    public boolean isRegistered() {
        return registered;
    }

    public void destroy() {
        registered = false;
    }

    public void requestPermission(UsbDevice device) {
        listener.onCancel(device);
    }

    public static class UsbControlBlock {
    }

    public interface OnDeviceConnectListener {
        void onAttach(UsbDevice device);

        void onDetach(UsbDevice device);

        void onConnect(UsbDevice device, UsbControlBlock ctrlBlock, boolean createNew);

        void onDisconnect(UsbDevice device, UsbControlBlock ctrlBlock);

        void onCancel(UsbDevice device);
    }
}
