/*
 * Keeps the list of available cameras and reports camera events to one ICameraStateListener. init
 * fills the list from Camera2 or Camera1 and, when USB monitoring is enabled, registers a
 * USBMonitor whose attach and detach callbacks add and remove USB cameras. connect on a USB camera
 * stores a pendingCamera copy and asks for USB permission; the later onConnect callback completes
 * that copy with the device and control block and hands it to the listener. listenerLock guards
 * the listener and cameraLock guards the camera list, and release undoes init. Static helpers look
 * up facing, check permission, build keys and manage frame buffer pools.
 */
package com.wh2007.hardware.impl;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.usb.UsbDevice;
import android.os.Build;

import app.device.TimeUtil;
import app.runtime.AppContextHolder;
import com.serenegiant.usb.DeviceFilter;
import com.serenegiant.usb.USBMonitor;
import com.wh2007.base.log.WHLog;
import com.wh2007.base.memory.ByteArrayPoolManager;
import com.wh2007.hardware.inter.ICameraStateListener;
import com.wh2007.include.WHVideoSize;
import com.wh2007.open.utils.DeviceUtil;
import com.wh2007.open.utils.PermissionUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;
import com.wh2007.include.WHError;

public class CameraHardwareManager implements USBMonitor.OnDeviceConnectListener{

    /**
     * init overwrites this. release reads it to decide whether a USBMonitor exists to tear down.
     */
    private boolean usbEnabled = true;
    private USBMonitor usbMonitor = null;
    /**
     * Only the first filter from the asset file is kept. While it is null, onAttach and onDetach
     * ignore every device.
     */
    private DeviceFilter deviceFilter = null;

    /**
     * Guarded by cameraLock. Entries are told apart by the camera id and type pair, not by facing.
     */
    private ArrayList<CameraInfo> cameras = new ArrayList<>();
    /**
     * Holds at most one camera waiting for USB permission. A second connect before onConnect
     * replaces the first copy.
     */
    private CameraInfo pendingCamera = null;
    private ICameraStateListener listener = null;
    private ReentrantLock listenerLock = new ReentrantLock();

    /**
     * A ReentrantLock, so the same thread may take it again, as init does when it calls
     * loadCamera2Cameras.
     */
    private ReentrantLock cameraLock = new ReentrantLock();

    /**
     * Adds the camera only if no entry has the same id and type.
     */
    private void addCamera(CameraInfo camera){
        cameraLock.lock();
        try{
            if(-1 == indexOf(camera)){
                cameras.add(camera);
            }
        }finally {
            cameraLock.unlock();
        }
        // The listener is called outside cameraLock and gets a fresh copy holding only id, type
        // and facing. It is called even when the camera was already listed.
        ICameraStateListener listener = getListener();
        if(listener != null){
            listener.onCameraConnected((short)0,
                    CameraInfo.create(camera.getCameraID(),camera.getCameraType(),camera.getFacing()));
        }
    }

    /**
     * Only the id and type of the argument matter for the match, so onDetach can pass a newly
     * created object.
     */
    private void removeCamera(CameraInfo camera){
        cameraLock.lock();
        try{
            int index = indexOf(camera);
            if(-1 != index){
                cameras.remove(index);
            }
        }finally {
            cameraLock.unlock();
        }
        // The listener is called after the lock is released, whether or not an entry was removed.
        ICameraStateListener listener = getListener();
        if(listener != null){
            listener.onCameraStarted((short)0,
                    CameraInfo.create(camera.getCameraID(),camera.getCameraType(),camera.getFacing()));
        }
    }

    /**
     * Returns errFailed and changes nothing when the listener is null. Otherwise it returns 0 or
     * the error code from the camera loader.
     */
    int init(ICameraStateListener listener, boolean isCamera2){
        if(listener == null){
            return WHError.errFailed;
        }
        setListener(listener);
        //按运行环境决定是否监听usb插拔
        usbEnabled = !AppContextHolder.isAvailable();
        Context context = AppContextHolder.getContext();
        if(usbEnabled){
            List<DeviceFilter> filterList = DeviceFilter.getDeviceFilters(context, "assets/device_filter.xml");
            if (filterList.size() > 0) {
                deviceFilter = filterList.get(0);
            }
            usbMonitor = new USBMonitor(context,this);
            // The monitor must be registered before it delivers attach, connect and detach
            // callbacks to this object.
            usbMonitor.register();
        }

        // The list is filled under cameraLock. Entries are appended as they are found, without a
        // duplicate check.
        cameraLock.lock();
        int ret = 0;
        try{
            if (isCamera2) {
                ret = loadCamera2Cameras(context);
            } else {
                ret = loadLocalCameras();
            }
        }finally {
            cameraLock.unlock();
        }
        return ret;
    }

    void release(){
        // The monitor is unregistered first when still registered, then destroyed.
        if(usbEnabled && usbMonitor != null){
            if(usbMonitor.isRegistered()){
                usbMonitor.unregister();
            }
            usbMonitor.destroy();
        }
        listenerLock.lock();
        try{
            // With the listener cleared, any later callback finds null and reports nothing.
            this.listener = null;
        }finally {
            listenerLock.unlock();
        }
        cameraLock.lock();
        try{
            this.cameras.clear();
        }finally {
            cameraLock.unlock();
        }
    }

    @Override
    public void onAttach(UsbDevice device) {
        // A device is accepted only when the first filter matches it and that filter is not an
        // exclude filter.
        if(deviceFilter != null && deviceFilter.matches(device) && !deviceFilter.isExclude){
            // The USB device id becomes the camera id with type USB. Because indexOf also compares
            // type, a USB device with id 0 and local camera 0 stay separate entries.
            CameraInfo info = CameraInfo.create(device.getDeviceId(),
                    CameraInfo.CAMERA_TYPE_USB,
                    CameraInfo.CAMERA_FACING_USB);
            info.setDevice(device);
            addCamera(info);
        }
    }

    @Override
    public void onCancel(UsbDevice device) {
        // USBMonitor reports that permission for the device was refused. This is passed on as a
        // disconnect with errUserCancel.
        ICameraStateListener listener = getListener();
        if(listener != null){
            listener.onCameraDisconnected(WHError.errUserCancel,
                    CameraInfo.create(device.getDeviceId(),
                            CameraInfo.CAMERA_TYPE_USB,
                            CameraInfo.CAMERA_FACING_USB));
        }
    }

    @Override
    public void onConnect(UsbDevice device, USBMonitor.UsbControlBlock ctrlBlock, boolean createNew) {
        ICameraStateListener listener = getListener();
        if(listener != null){
            // With no pending request, a connect callback is reported to the listener as
            // errUserCancel.
            if(pendingCamera == null){
                listener.onCameraDisconnected(WHError.errUserCancel,
                        CameraInfo.create(device.getDeviceId(),
                                CameraInfo.CAMERA_TYPE_USB,
                                CameraInfo.CAMERA_FACING_USB));
            } else {
                // The device and control block are stored on the pending copy before the listener
                // gets it. Clearing the copy afterwards means a later unrequested callback takes
                // the branch above.
                pendingCamera.setDevice(device);
                pendingCamera.setControlBlock(ctrlBlock);
                listener.onCameraStopped((short)0, pendingCamera);
                pendingCamera = null;
            }
        }
    }

    @Override
    public void onDisconnect(UsbDevice device, USBMonitor.UsbControlBlock ctrlBlock) {
    }

    @Override
    public void onDetach(UsbDevice device) {
        // Uses the same filter test as onAttach, so only devices that onAttach would accept are
        // removed.
        if(deviceFilter != null && deviceFilter.matches(device) && !deviceFilter.isExclude){
            removeCamera(CameraInfo.create(device.getDeviceId(),
                    CameraInfo.CAMERA_TYPE_USB,
                    CameraInfo.CAMERA_FACING_USB));
        }
    }

    /**
     * Returns 0 on success, or errThrowException if Camera2 access fails or an id is not numeric.
     * Cameras added before such a failure stay in the list.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private int loadCamera2Cameras(Context context) {
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        if (manager == null) {
            return WHError.errNoCameraManager;
        }
        int exceptionCode = 0;
        cameraLock.lock();
        try {
            String[] cameraIds = manager.getCameraIdList();
            for (String id : cameraIds) {
                CameraCharacteristics characteristics = manager.getCameraCharacteristics(id);
                // Cameras that report no LENS_FACING are skipped.
                Integer lensFacing = characteristics.get(CameraCharacteristics.LENS_FACING);
                if(lensFacing != null){
                    // The Camera2 string id is parsed to an int. For example, "1" becomes camera
                    // id 1 of type local.
                    CameraInfo camera = new CameraInfo.Builder()
                            .setCameraID(Integer.parseInt(id))
                            .setCameraType(CameraInfo.CAMERA_TYPE_LOCAL)
                            .getCamera();
                    if (lensFacing.intValue() == CameraCharacteristics.LENS_FACING_FRONT) {
                        camera.setFacing(CameraInfo.CAMERA_FACING_FRONT);
                    } else if (lensFacing.intValue() == CameraCharacteristics.LENS_FACING_BACK) {
                        camera.setFacing(CameraInfo.CAMERA_FACING_BACK);
                    } else {
                        // Any lens that is neither front nor back is recorded as external.
                        camera.setFacing(CameraInfo.CAMERA_FACING_EXTERNAL);
                    }
                    cameras.add(camera);
                }
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
            exceptionCode = WHError.errThrowException;
        } catch (NumberFormatException e) {
            e.printStackTrace();
            exceptionCode = WHError.errThrowException;
        } finally {
            cameraLock.unlock();
        }
        return exceptionCode;
    }

    /**
     * Each Camera1 index i becomes the camera id. Always returns 0, and relies on init holding
     * cameraLock.
     */
    private int loadLocalCameras() {
        //使用Camera1加载摄像头列表
        Camera.CameraInfo info = new Camera.CameraInfo();
        int cameraNum = Camera.getNumberOfCameras();
        for (int i = 0; i < cameraNum; i++) {
            Camera.getCameraInfo(i, info);
            CameraInfo camera;
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                camera = CameraInfo.create(i,CameraInfo.CAMERA_TYPE_LOCAL,CameraInfo.CAMERA_FACING_BACK);
            } else if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                camera = CameraInfo.create(i,CameraInfo.CAMERA_TYPE_LOCAL,CameraInfo.CAMERA_FACING_FRONT);
            } else {
                camera = CameraInfo.create(i,CameraInfo.CAMERA_TYPE_LOCAL,CameraInfo.CAMERA_FACING_EXTERNAL);
            }
            cameras.add(camera);
        }
        return 0;
    }

    /**
     * Callers must hold cameraLock. Returns the position of the first entry with equal id and
     * type, or -1.
     */
    private int indexOf(CameraInfo cameraInfo){
        for(int i = 0; i < cameras.size();i++){
            if(cameras.get(i).getCameraID() == cameraInfo.getCameraID() &&
                    cameras.get(i).getCameraType() == cameraInfo.getCameraType()){
                return i;
            }
        }
        return -1;
    }

    /**
     * Packs id and type into one int before building the handle. For example, id 1 with USB type 1
     * gives 11, and id 1 with local type 0 gives 10.
     */
    static long makeCameraKey(int cameraId, int type) {
        return TimeUtil.makeHandle(cameraId * 10 + type, (byte) 1, (byte)0);
    }

    /** 是否拥有Camera权限 M以下不需要动态获取 */
    static boolean hasCameraPermission(){
        // On the versions where DeviceUtil.isAndroidM() is true, the answer comes from the app
        // context's runtime CAMERA permission.
        if(DeviceUtil.isAndroidM()){
            return PermissionUtil.hasPermission(AppContextHolder.getContext(), Manifest.permission.CAMERA);
        }
        return true;
    }

    /**
     * Uses the Camera1 API. Returns -1 for an index outside 0..count-1; with 2 cameras, id 2 gives
     * -1.
     */
    static int getFacingOf(int cameraId){
        int facing;
        Camera.CameraInfo info = new Camera.CameraInfo();
        int numberOfCameras = Camera.getNumberOfCameras();
        if (cameraId < 0 || cameraId >= numberOfCameras) {
            facing = -1;
        } else {
            Camera.getCameraInfo(cameraId, info);
            // Maps the Camera1 facing to this module's constants, with anything other than back or
            // front becoming external.
            facing = (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) ? CameraInfo.CAMERA_FACING_BACK :
                    ((info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) ? CameraInfo.CAMERA_FACING_FRONT :
                            CameraInfo.CAMERA_FACING_EXTERNAL);
        }
        return facing;
    }


    /**
     * Reads the listener under listenerLock, so callers on other threads see the value set by
     * setListener or release.
     */
    public ICameraStateListener getListener() {
        this.listenerLock.lock();
        try{
            return listener;
        }finally {
            this.listenerLock.unlock();
        }
    }

    /**
     * Returns new objects holding only id, type and facing. USB device handles stay internal, and
     * changing the result does not affect the stored list. Null entries are skipped.
     */
    ArrayList<CameraInfo> getCameraList(){
        ArrayList<CameraInfo> list = new ArrayList<>();
        cameraLock.lock();
        try {
            for (int i = 0; i < cameras.size(); i++) {
                CameraInfo camera = cameras.get(i);
                if (camera != null) {
                    list.add(CameraInfo.create(camera.getCameraID(), camera.getCameraType(), camera.getFacing()));
                }
            }
        }finally {
            cameraLock.unlock();
        }
        return list;
    }

    /**
     * Returns errFailed without a listener. Every failure is also sent to the listener as
     * onCameraDisconnected, and these calls are made while cameraLock is held.
     */
    int connect(CameraInfo cameraInfo) {
        ICameraStateListener listener = getListener();
        if (listener == null){
            return WHError.errFailed;
        }
        int exceptionCode = 0;
        cameraLock.lock();
        try{
            int index = indexOf(cameraInfo);
            if(-1 != index){
                // The type is read from the caller's object, which matches the stored entry
                // because indexOf compared it.
                switch (cameraInfo.getCameraType()){
                    case CameraInfo.CAMERA_TYPE_USB:
                        // The UsbDevice comes from the stored entry recorded in onAttach, not from
                        // the caller's object.
                        UsbDevice device = cameras.get(index).getDevice();
                        if(usbMonitor != null){
                            exceptionCode = 0;
                            // The pending copy keeps the caller's settings such as fps and size;
                            // the device and control block are filled in by onConnect.
                            pendingCamera = new CameraInfo();
                            pendingCamera.copyFrom(cameraInfo);
                            // The result arrives asynchronously, so a return value of 0 here only
                            // means permission was requested.
                            usbMonitor.requestPermission(device);
                        }else{
                            exceptionCode = WHError.errFailed;
                            WHLog.logic("cameraUtil","USBMonitor not init !!!");
                            listener.onCameraDisconnected(WHError.errFailed, cameraInfo);
                        }
                        break;
                    case CameraInfo.CAMERA_TYPE_LOCAL:
                        exceptionCode = WHError.errUnsupportedCamera;
                        WHLog.logic("cameraUtil","can not connect to a local camera !!!");
                        listener.onCameraDisconnected(WHError.errUnsupportedCamera, cameraInfo);
                        break;
                    case CameraInfo.CAMERA_TYPE_NET:
                        exceptionCode = WHError.errUnsupportedCamera;
                        WHLog.logic("cameraUtil","can not connect to a net camera !!!");
                        listener.onCameraDisconnected(WHError.errUnsupportedCamera, cameraInfo);
                        break;
                    default:
                        exceptionCode = WHError.errUnsupportedCamera;
                        listener.onCameraDisconnected(WHError.errUnsupportedCamera, cameraInfo);
                        break;
                }
            }else{
                exceptionCode = WHError.errCameraNotExist;
                listener.onCameraDisconnected(WHError.errCameraNotExist, cameraInfo);
            }
        }finally {
            cameraLock.unlock();
        }
        return exceptionCode;
    }

    /**
     * Concatenates the two ids as decimal text. For example, 1 and 0 give "10".
     */
    static String joinIds(int id1,int id2){
        return id1 + "" + id2;
    }

    /**
     * Creates the pool only when the key is absent, so an existing pool keeps its block size even
     * if videoSize differs.
     */
    static void ensureBufferPool(String poolKey, int videoSize) {
        ByteArrayPoolManager poolManager = ByteArrayPoolManager.getInstance();
        // 保证固定缓存池，每块大小为宽×高×1.5
        if (!poolManager.hasPool(poolKey)) {
            WHVideoSize size = new WHVideoSize(videoSize);
            // Two blocks, each width×height×3/2 bytes. For 640×480 that is 460800 bytes per block.
            poolManager.addFixedPool(poolKey, 2,
                    size.width * size.height * 3 / 2, true);
        }
    }
    static void releasePool(String poolKey) {
        ByteArrayPoolManager.getInstance().removePool(poolKey);
    }

    /**
     * Returns -1 when there is no CameraManager, when LENS_FACING is missing, or when a
     * CameraAccessException occurs.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    static int getCamera2Facing(int cameraId){
        int facing = -1;
        CameraManager manager = (CameraManager) AppContextHolder.getContext()
                .getSystemService(Context.CAMERA_SERVICE);
        if(manager == null){
            return facing;
        }
        // Camera2 uses string ids, so the int id is converted to its decimal text.
        String ids = String.valueOf(cameraId);
        try{
            Integer lensFacing = manager.getCameraCharacteristics(ids).get(CameraCharacteristics.LENS_FACING);
            if(lensFacing != null){
                if (lensFacing.intValue() == CameraCharacteristics.LENS_FACING_FRONT) {
                    facing = CameraInfo.CAMERA_FACING_FRONT;
                } else if (lensFacing.intValue() == CameraCharacteristics.LENS_FACING_BACK) {
                    facing = CameraInfo.CAMERA_FACING_BACK;
                } else {
                    facing = CameraInfo.CAMERA_FACING_EXTERNAL;
                }
            }
        } catch(CameraAccessException e){
            e.printStackTrace();
        }
        return facing;
    }

    /**
     * The write is made under listenerLock, pairing with the locked read in getListener.
     */
    public void setListener(ICameraStateListener listener) {
        this.listenerLock.lock();
        try{
            this.listener = listener;
        }finally {
            this.listenerLock.unlock();
        }
    }
}
