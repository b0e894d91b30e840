package com.wh2007.hardware.inter;

import com.serenegiant.usb.USBMonitor;
import com.wh2007.base.widget.WHSurfaceView;

import java.util.ArrayList;

/**
 * One preview source; start takes a USB control block, while startPreview and
 * stopPreview take no arguments.
 */
public interface IPreviewDevice {
    int getFps();// 获取帧率

    int configure(int videoSize, int fps, int rotation);// 配置

    int start(int videoSize, int fps, int rotation, WHSurfaceView surfaceView, int cameraId, int cameraType, USBMonitor.UsbControlBlock controlBlock, boolean useCameraData);// 打开摄像机并提交预览设置

    int setPreviewSurface(WHSurfaceView surfaceView);// 设置预览界面

    /**
     * Lets callers find the stream that belongs to a camera id and type.
     */
    boolean matches(int cameraId, int cameraType);// 判断是否为指定摄像机(ID和类型)

    void beginPreview();// 开始预览(预览界面创建后调用)

    int getVideoSize();// 获取视频尺寸编号

    int getCameraId();// 获取摄像机ID

    ArrayList<Integer> getSupportedVideoSizes();// 获取支持的视频尺寸编号集

    void startPreview();// 启动预览

    void stopPreview();// 停止预览

    int getCameraType();// 获取摄像机类型

    int getPreviewRotation();// 获取预览旋转(不支持时为0)

    int getFacing();// 获取摄像头朝向

    void setPreviewCallback(IPreviewFrameCallback callback);// 设置回调
}
