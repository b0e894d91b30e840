package com.wh2007.hardware.inter;

import com.wh2007.hardware.impl.CameraInfo;

import java.util.ArrayList;

/**
 * Camera hardware manager; initial takes the local event sink and unInitial undoes it.
 */
public interface IHardWareManager {
    void unInitial(); //反初始化

    int initial(ILocalEventSink sink); //传入回调 初始化

    ArrayList<CameraInfo> getCameraList(); //获取摄像机列表

    int startCamera(CameraInfo cameraInfo); //开启摄像机

    int startCameraForPreview(CameraInfo cameraInfo); //开启摄像机(预览)

    ICameraCore getCameraCore(); //获取摄像机实体 本地

    void releaseCameraCore(); //释放摄像机
}
