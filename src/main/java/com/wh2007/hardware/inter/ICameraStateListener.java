/*
 * Callbacks for a camera's connect, start, stop and disconnect stages, each giving a short status
 * and CameraInfo.
 */
package com.wh2007.hardware.inter;

import com.wh2007.hardware.impl.CameraInfo;

public interface ICameraStateListener {
    void onCameraConnected(short status, CameraInfo cameraInfo);
    void onCameraStarted(short status, CameraInfo cameraInfo);
    void onCameraStopped(short status, CameraInfo cameraInfo);
    void onCameraDisconnected(short status, CameraInfo cameraInfo);
}
