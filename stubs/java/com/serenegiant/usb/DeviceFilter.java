/*
 * Stand-in for the USB camera library's device filter: there is no USB camera to match, so the
 * list of filters is empty and no device matches.
 */
package com.serenegiant.usb;

import android.content.Context;
import android.hardware.usb.UsbDevice;

import java.util.ArrayList;
import java.util.List;

public class DeviceFilter {
    public boolean isExclude;

    public static List<DeviceFilter> getDeviceFilters(Context context, String path) {
        return new ArrayList<>();
    }

    public boolean matches(UsbDevice device) {
        return false;
    }
}
