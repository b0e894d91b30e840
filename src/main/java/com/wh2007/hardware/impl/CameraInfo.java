/*
 * Describes one camera: its identity (id, type, facing), its capture and preview settings, and,
 * for USB cameras, the device and control block. Public callers build instances through Builder,
 * whose build validates every field with check. Package code uses create and Builder.getCamera,
 * which skip validation. copyFrom copies every field from another instance, sharing its object
 * references.
 */
package com.wh2007.hardware.impl;

import android.hardware.usb.UsbDevice;

import app.runtime.AppContextHolder;
import com.serenegiant.usb.USBMonitor;
import com.wh2007.base.widget.WHSurfaceView;
import com.wh2007.include.WHVideoSize;

import java.util.ArrayList;

/** 存储camera和usb camera的数据结构 */
public final class CameraInfo{
    /** type 0:本地摄像头 1:usbcamera 2:网络摄像头（网络摄像头目前不支持）*/
    private int cameraId = -1, cameraType = CAMERA_TYPE_LOCAL;
    /** 摄像头朝向  见CAMERA_FACING_...系列 */
    private int facing = CAMERA_FACING_FRONT;
    /** 摄像头的显示分辨率 WHVideoSize */
    private int videoSize = -1;
    /** 是否用来取摄像头数据 默认true */
    private boolean useData = true;
    /** 是否强制所有显示窗口使用同一个对象进行数据处理 默认为true */
    private boolean forceOne = true;
    /** 摄像头显示窗口 */
    private WHSurfaceView preSurfaceView = null;
    /** 取摄像头数据帧率 */
    private int fps = 11;
    /** 摄像头所需数据的旋转角度 0/90/180/270 */
    private int dataAngle = 0;

    /** 预览的旋转角度 0/1/2/3 */
    private int previewRotation = 0;
    /** 对取出的图片做镜像处理 */
    private boolean mirror = false;
    /** 可用分辨率列表 */
    private ArrayList<WHVideoSize> videoSizeList = null;
    /** usb摄像头设备 */
    private UsbDevice device = null;
    /** usb摄像头的ControlBlock */
    private USBMonitor.UsbControlBlock controlBlock = null;


    /**
     * Facing values. EXTERNAL is used for Camera1 or Camera2 cameras that are neither front nor
     * back, and USB for USB-attached devices.
     */
    public static final int CAMERA_FACING_FRONT = 0;
    public static final int CAMERA_FACING_BACK = 1;
    public static final int CAMERA_FACING_EXTERNAL = 2;
    public static final int CAMERA_FACING_USB = 3;
    public static final int CAMERA_FACING_NET = 4;
    /**
     * Type values. checkType accepts only these three.
     */
    public static final int CAMERA_TYPE_LOCAL = 0;
    public static final int CAMERA_TYPE_USB = 1;
    public static final int CAMERA_TYPE_NET = 2;

    /**
     * Package-private, so code outside the package must go through Builder.
     */
    CameraInfo(){}

    void setFacing(int facing){
        this.facing = facing;
    }
    void setUseData2(boolean bUseData2){
        this.useData = bUseData2;
    }
    void setDevice(UsbDevice device){
        this.device = device;
    }
    void setControlBlock(USBMonitor.UsbControlBlock ctrlBlock){
        this.controlBlock = ctrlBlock;
    }

    /**
     * Throws IllegalArgumentException for any type other than 0, 1 or 2.
     */
    public static void checkType(int type){
        if(type == CAMERA_TYPE_LOCAL
                || type == CAMERA_TYPE_USB
                || type == CAMERA_TYPE_NET){
        }else {
            throw new IllegalArgumentException("Unknown camera type: " + type);
        }
    }

    /**
     * Accepts -1 through 7, so the default of -1 passes.
     */
    public static void checkVideoSize(int size) {
        if (-1 <= size && size <= 7) {
            //nothing
        } else {
            throw new IllegalArgumentException("Unknown camera resolution: " + size);
        }
    }

    /**
     * Accepts 10 through 60 inclusive, so the default of 11 passes.
     */
    public static void checkFps(int fps) {
        if (10 <= fps && fps <= 60) {
            //nothing
        } else {
            throw new IllegalArgumentException("Unknown camera fps: " + fps);
        }
    }

    public static void checkAngle(int angle) {
        if (angle == 0
                || angle == 90
                || angle == 180
                || angle == 270) {
            //nothing
        } else {
            throw new IllegalArgumentException("Unknown camera data angle: " + angle);
        }
    }

    /**
     * Accepts only the values 0 to 3, unlike checkAngle, which takes degrees.
     */
    public static void checkRotation(int rotation) {
        if (rotation == 0
                || rotation == 1
                || rotation == 2
                || rotation == 3) {
            //nothing
        } else {
            throw new IllegalArgumentException("Unknown camera page rotation: " + rotation);
        }
    }

    public static void checkPreView(WHSurfaceView preSurfaceView){
        if(preSurfaceView == null){
            throw new IllegalArgumentException("The preSurfaceView of camera can't be null!");
        }
    }

    /**
     * Runs the checks in order and stops at the first IllegalArgumentException. A preview view is
     * required only while CameraManager2.isSdkReady() returns false.
     */
    public void check(){
        checkType(cameraType);
        checkVideoSize(videoSize);
        checkFps(fps);
        checkAngle(dataAngle);
        checkRotation(previewRotation);
        if(!CameraManager2.isSdkReady()){
            checkPreView(preSurfaceView);
        }
    }

    public int getCameraID(){
        return cameraId;
    }
    public int getCameraType() {
        return cameraType;
    }
    public int getFacing() {
        return facing;
    }
    boolean isUseData() {
        return useData;
    }
    boolean isForceOne() {
        return forceOne;
    }
    public int getCameraVideoSize() {
        return videoSize;
    }
    public int getCameraFps() {
        return fps;
    }
    public int getCameraDataAngle() {
        return dataAngle;
    }
    public int getPreviewRotation() {
        return previewRotation;
    }
    public boolean isMirror() {
        return mirror;
    }
    public WHSurfaceView getPreSurfaceView() {
        return preSurfaceView;
    }
    UsbDevice getDevice() {
        return device;
    }
    USBMonitor.UsbControlBlock getControlBlock() {
        return controlBlock;
    }
    /**
     * Returns the stored list itself, not a copy. It stays null unless copyFrom brought in another
     * instance's list.
     */
    public ArrayList<WHVideoSize> getCameraVideoSizeList() {
        return videoSizeList;
    }

    /**
     * A shallow copy: the surface view, size list, device and control block are shared with the
     * source. Returns this so calls can chain.
     */
    CameraInfo copyFrom(CameraInfo cameraInfo){
        cameraId = cameraInfo.cameraId;
        cameraType = cameraInfo.cameraType;
        facing = cameraInfo.facing;
        videoSize = cameraInfo.videoSize;
        fps = cameraInfo.fps;
        dataAngle = cameraInfo.dataAngle;
        previewRotation = cameraInfo.previewRotation;
        mirror = cameraInfo.mirror;
        useData = cameraInfo.useData;
        forceOne = cameraInfo.forceOne;
        preSurfaceView = cameraInfo.preSurfaceView;
        videoSizeList = cameraInfo.videoSizeList;
        device = cameraInfo.device;
        controlBlock = cameraInfo.controlBlock;
        return this;
    }

    /**
     * Uses getCamera rather than build, so no validation runs. This allows values such as the USB
     * facing or a device id as the camera id.
     */
    static CameraInfo create(int cameraId, int cameraType, int facing){
        CameraInfo camera = new Builder().setCameraID(cameraId)
                .setCameraType(cameraType).getCamera();
        camera.setFacing(facing);
        return camera;
    }

    /**
     * Holds one CameraInfo instance. Every build or getCamera returns that same object, so setters
     * called afterwards still change it.
     */
    public static final class Builder{
        CameraInfo camera = new CameraInfo();

        Builder setFacing(int facing){
            camera.setFacing(facing);
            return this;
        }
        /** 此方法已经调用check进行了合法检测 */
        public CameraInfo build() {
            camera.check();
            return camera;
        }
        /** type 0:本地摄像头 1:usbcamera 2:网络摄像头（网络摄像头目前不支持）*/
        public Builder setCameraID(int cameraId) {
            // No range check happens here; ids and types are validated only when build calls
            // check.
            camera.cameraId = cameraId;
            return this;
        }
        /** type 0:本地摄像头 1:usbcamera 2:网络摄像头（网络摄像头目前不支持）*/
        public Builder setCameraType(int cameraType) {
            camera.cameraType = cameraType;
            return this;
        }
        /** 是否强制所有显示窗口使用同一个对象进行数据处理 默认为true */
        public Builder setForceOne(boolean forceOne) {
            // When AppContextHolder.isAvailable() is true, the argument is ignored and forceOne
            // stays true.
            if(AppContextHolder.isAvailable()){
                camera.forceOne = true;
            }else{
                camera.forceOne = forceOne;
            }
            return this;
        }
        /** 摄像头的显示分辨率 WHVideoSize */
        public Builder setVideoSize(int width) {
            // The value is stored as the video size code, which checkVideoSize limits to -1..7.
            camera.videoSize = width;
            return this;
        }
        /** 取摄像头数据帧率 */
        public Builder setFps(int fps) {
            camera.fps = fps;
            return this;
        }
        /** 摄像头所需数据的旋转角度 0/90/180/270 */
        public Builder setDataAngle(int dataAngle){
            camera.dataAngle = dataAngle;
            return this;
        }
        /** 预览的旋转角度 0/1/2/3 */
        public Builder setPreviewRotation(int previewRotation){
            camera.previewRotation = previewRotation;
            return this;
        }
        /** 对取出的图片做镜像处理 */
        public Builder setMirror(boolean mirror) {
            camera.mirror = mirror;
            return this;
        }
        /** 是否用来取摄像头数据 默认true */
        public Builder setUseData(boolean useData) {
            camera.useData = useData;
            return this;
        }
        /** 摄像头显示窗口 */
        public Builder setPreSurfaceView(WHSurfaceView preSurfaceView) {
            camera.preSurfaceView = preSurfaceView;
            return this;
        }
        /**
         * Returns the instance without calling check, for package-internal construction.
         */
        CameraInfo getCamera(){
            return camera;
        }
    }
}
