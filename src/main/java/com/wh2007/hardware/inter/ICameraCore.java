package com.wh2007.hardware.inter;

import com.wh2007.base.widget.WHSurfaceView;
import com.wh2007.hardware.impl.CameraInfo;
import com.wh2007.hardware.impl.ImageAdapter;

import java.util.ArrayList;

/**
 * Every camera is addressed by the pair cameraId and cameraType, and each operation returns an
 * int result code.
 */
public interface ICameraCore {
    ArrayList<CameraInfo> getCameraInfoList(); // 获取摄像机列表

    // 打开/关闭
    int getFps(int cameraId, int cameraType);//获取帧率
    /**
     * Stops all cameras at once, whereas stopCamera stops only the one camera named by its
     * arguments.
     */
    int stopAllCameras();//关闭所有摄像机

    // 启/停
    int setPreviewSurface(int cameraId, int cameraType, WHSurfaceView surfaceView);// 设置预览界面
    int stopCamera(int cameraId, int cameraType);//关闭摄像机

    // 功能集
    int setWhiteBalance(int cameraId, int cameraType);// 设置白平衡
    int getDataAngle(int cameraId, int cameraType); //获取数据角度
    int getVideoSize(int cameraId, int cameraType); //获取视频尺寸编号
    int setZoom(int cameraId, int cameraType, int zoomLevel); //设置缩放
    int setDataAngle(int cameraId, int cameraType, int angle);// 设置数据角度
    int setMirror(int cameraId, int cameraType, boolean mirror); //设置镜像
    int setPreviewRotation(int cameraId, int cameraType, int rotation); //设置预览旋转
    int setFps(int cameraId, int cameraType, int fps); //设置帧率
    int setVideoParams(int cameraId, int cameraType, int videoSize, int fps, int previewRotation); //设置视频参数

    // 逻辑出口
    int takePhoto(int cameraId, int cameraType, boolean once, long interval, ITakePhotoCallback callback);// 拍摄

    ArrayList<Integer> getSupportedSizes(int cameraId, int cameraType);// 获取分辨率集

    CameraInfo getCameraInfo(int cameraId, int cameraType);// 根据摄像机ID和类型获取指定摄像机

    ImageAdapter getCameraStream(int cameraId, int cameraType); // 根据摄像机ID和类型获取视频流数据

    int resetDataAngle(int cameraId, int cameraType);// 数据角度归零
}
