/*
 * Receives local camera frames with size, facing and rotation, plus event and error notices keyed
 * by camera index.
 */
package com.wh2007.hardware.inter;

public interface ILocalDataListener {
    void onLocalData(int cameraType, int cameraIndex, byte[] data, int length, int width, int height, boolean frontCamera, int rotation);
    void onLocalEvent(int eventType, int errorCode, int cameraIndex);
    void onLocalError(int cameraType, int cameraIndex, int errorCode);
}
