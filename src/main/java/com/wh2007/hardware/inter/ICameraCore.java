package com.wh2007.hardware.inter;

import com.wh2007.base.widget.WHSurfaceView;
import com.wh2007.hardware.impl.CameraInfo;
import com.wh2007.hardware.impl.ImageAdapter;

import java.util.ArrayList;

/**
 * Every camera is addressed by the pair cameraType and cameraIndex, and each operation returns an
 * int result code.
 */
public interface ICameraCore {
    ArrayList<CameraInfo> getCameraInfoList(); // 获取摄像机列表

    // 打开/关闭
    int openCamera(int cameraType, int cameraIndex);//打开摄像机
    /**
     * Closes all cameras at once, whereas openCamera opens only the one camera named by its
     * arguments.
     */
    int release2();//关闭所有摄像机

    // 启/停
    int startPreview(int cameraType, int cameraIndex, WHSurfaceView surfaceView);// 提交预览设置
    int stopPreview(int cameraType, int cameraIndex);//停止预览

    // 功能集
    int setWhiteBalance(int cameraType, int cameraIndex);// 设置白平衡
    int setBrightness(int cameraType, int cameraIndex); //设置亮度
    int setRotation(int cameraType, int cameraIndex); //设置旋转
    int setZoom(int cameraType, int cameraIndex, int zoomLevel); //设置缩放
    int setExposure(int cameraType, int cameraIndex, int exposureLevel);// 设置曝光
    int setAutoFocus(int cameraType, int cameraIndex, boolean enable); //设置自动聚焦
    int setFocusMode(int cameraType, int cameraIndex, int mode); //设置聚焦模式
    int setPreviewFormat(int cameraType, int cameraIndex, int format); //设置预览格式
    int setVideoParams(int cameraType, int cameraIndex, int format, int width, int height); //设置视频参数

    // 逻辑出口
    int takePhoto(int cameraType, int cameraIndex, boolean flash, long delay, ITakePhotoCallback callback);// 拍摄

    ArrayList<Integer> getSupportedSizes(int cameraType, int cameraIndex);// 获取分辨率集

    CameraInfo getCameraInfo(int cameraType, int cameraIndex);// 根据摄像机类型和序号获取指定摄像机

    ImageAdapter getCameraStream(int cameraType, int cameraIndex); // 根据摄像机类型和序号获取视频流数据

    int getExposure(int cameraType, int cameraIndex);// 获取曝光
}
