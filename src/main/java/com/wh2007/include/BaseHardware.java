package com.wh2007.include;

/**
 * Base of the hardware cores: the controls a core does not support answer errUnsupportedOpen.
 */
public abstract class BaseHardware {

    public int setWhiteBalance(int cameraId, int cameraType) {
        return WHError.errUnsupportedOpen;
    }

    public int setZoom(int cameraId, int cameraType, int zoomLevel) {
        return WHError.errUnsupportedOpen;
    }
}
