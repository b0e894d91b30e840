package com.wh2007.hardware.inter;

import com.serenegiant.usb.USBMonitor;
import com.wh2007.base.widget.WHSurfaceView;

import java.util.ArrayList;

/**
 * One preview source; startUsbPreview needs a USB control block, while startPreview and
 * stopPreview take no arguments.
 */
public interface IPreviewDevice {
    int open();// 打开

    int configure(int cameraType, int cameraIndex, int format);// 配置

    int startUsbPreview(int cameraType, int cameraIndex, int format, WHSurfaceView surfaceView, int fps, int width, USBMonitor.UsbControlBlock controlBlock, boolean flipUD);// 提交预览开始

    int setPreviewSurface(WHSurfaceView surfaceView);// 设置预览界面

    /**
     * Lets callers check a resolution before configuring the device with it.
     */
    boolean isSupported(int width, int height);// 判断当前摄像头是否支持传入分辨率

    void release();// 释放

    int getWidth();// 获取画面宽度

    int getHeight();// 获取画面高度

    ArrayList<Integer> getFormats();// 获取支持的数据格式

    void startPreview();// 启动预览

    void stopPreview();// 停止预览

    int getStatus();// 获取当前运行状态

    int getFrameCount();// 获取当前帧编号

    int getErrorCode();// 获取错误码

    void setPreviewCallback(IPreviewFrameCallback IPreviewFrameCallback);// 设置回调
}
