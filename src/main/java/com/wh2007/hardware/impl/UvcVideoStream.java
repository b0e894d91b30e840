/*
 * Drives one USB video camera through the serenegiant UVCCamera wrapper and passes its frames to a
 * registered IPreviewFrameCallback sink. start checks its arguments, clamps fps, opens and
 * configures the camera, registers itself as a callback on the WHSurfaceView and reserves a buffer
 * pool. beginPreview then attaches the surface and starts frames, which arrive in onFrame, are
 * throttled to the fps interval and are handed to the sink. Despite the names, startPreview stops
 * the running preview and stopPreview releases the pool, the surface and the camera. Surface
 * events become messages on the background Handler given to the constructor; configuration fields
 * share stateLock, while the handler and the sink each have their own lock.
 */
package com.wh2007.hardware.impl;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.View;

import com.serenegiant.usb.IFrameCallback;
import com.serenegiant.usb.Size;
import com.serenegiant.usb.USBMonitor;
import com.serenegiant.usb.UVCCamera;
import com.wh2007.base.log.WHLog;
import com.wh2007.base.widget.ISurfaceViewCallback;
import com.wh2007.base.widget.WHSurfaceView;
import com.wh2007.hardware.inter.IPreviewDevice;
import com.wh2007.hardware.inter.IPreviewFrameCallback;
import com.wh2007.include.WHVideoSize;
import com.wh2007.open.utils.LoggerUtil;
import com.wh2007.open.utils.ThreadUtil;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;
import com.wh2007.include.WHError;

/**
 * UVC摄像机流
 */
public class UvcVideoStream implements IPreviewDevice, IFrameCallback, ISurfaceViewCallback {
    /**
     * Set by start and stays -1 until a start call passes validation; it is part of the buffer
     * pool key and of every sink callback.
     */
    private int cameraId = -1;
    private int cameraType = 1;
    /**
     * Video size code understood by WHVideoSize; -1 asks selectVideoSize to choose the smallest
     * supported code.
     */
    private int videoSize = -1;
    /**
     * Pixel dimensions chosen by selectVideoSize; they stay 0 until a size is found, and
     * configureCamera treats 0 as failure.
     */
    private int width = 0;
    private int height = 0;
    private int fps = 0;
    /**
     * Minimum gap between delivered frames, 1000 / fps with integer division: fps 30 gives 33 ms
     * and fps 10 gives 100 ms.
     */
    private long frameIntervalMs = 0;
    /**
     * Time of the last delivered frame. start resets it, so the first frame is passed on only
     * after a full interval has elapsed since start.
     */
    private long lastFrameTime = 0;
    private int cameraFacing = 0;
    private Handler callbackHandler = null;
    /**
     * Chosen by start. It picks which buffer pool key is created and released, and it is handed to
     * the sink with each frame.
     */
    private volatile boolean cameraDataMode = true;
    /**
     * True until openCamera succeeds in start, and true again after closeCamera; while it is true,
     * beginPreview and startPreview leave the camera alone.
     */
    private boolean previewInactive = true;
    /**
     * Guarded by stateLock. beginPreview sets it before starting the camera, so a second call
     * returns at once.
     */
    private boolean previewing = false;
    /**
     * Set after each configuration or preview start and passed with the next delivered frame, then
     * cleared once a sink has received it.
     */
    private boolean sendFormatPending = true;
    private UVCCamera camera = null;
    /**
     * Cached size codes in ascending order, rebuilt on every configureCamera and cleared by
     * stopPreview.
     */
    private ArrayList<Integer> supportedSizes = null;
    private WHSurfaceView surfaceView = null;
    /**
     * The view replaced by setPreviewSurface; startPreview detaches it, makes it visible again and
     * clears it.
     */
    private WHSurfaceView previousSurfaceView = null;
    private IPreviewFrameCallback sink = null;
    /**
     * Separate locks let the frame and surface callbacks read the handler and the sink without
     * taking stateLock.
     */
    private ReentrantLock handlerLock = new ReentrantLock();
    private ReentrantLock stateLock = new ReentrantLock();
    private ReentrantLock sinkLock = new ReentrantLock();

    /**
     * A Handler is required; surface callbacks post their messages to it until stopPreview clears
     * it.
     */
    UvcVideoStream(Handler handler) {
        if(handler == null) throw new NullPointerException("UVCVideoStream Background Thread Handler can't be null !");
        setHandler(handler);
    }

    private Handler getHandler() {
        handlerLock.lock();
        try {
            return callbackHandler;
        } finally {
            handlerLock.unlock();
        }
    }

    private void setHandler(Handler handler) {
        handlerLock.lock();
        try {
            callbackHandler = handler;
        } finally {
            handlerLock.unlock();
        }
    }

    /**
     * The sink is read under sinkLock and returned, so callers invoke it without holding the lock.
     */
    private IPreviewFrameCallback getSink() {
        sinkLock.lock();
        IPreviewFrameCallback current;
        try {
            current = this.sink;
        } finally {
            sinkLock.unlock();
        }
        return current;
    }

    private void setSink(IPreviewFrameCallback sink) {
        sinkLock.lock();
        try {
            this.sink = sink;
        } finally {
            sinkLock.unlock();
        }
    }

    private boolean isPreviewing() {
        stateLock.lock();
        try {
            return previewing;
        } finally {
            stateLock.unlock();
        }
    }

    /**
     * Reports the current id and type through onPreviewSizeChanged; start calls this after a
     * successful open. The pair is copied under stateLock, and the sink is called after the lock
     * is released.
     */
    private void notifySinkOpened() {
        stateLock.lock();
        int id;
        int type;
        try {
            id = this.cameraId;
            type = this.cameraType;
        } finally {
            stateLock.unlock();
        }
        IPreviewFrameCallback sink = this.getSink();
        if(sink != null) {
            sink.onPreviewSizeChanged(id, type);
        }

    }

    /**
     * Hands an error code, with the current id and type, to the sink; if no sink is set, the error
     * is dropped.
     */
    private void notifyError(int error) {
        stateLock.lock();
        int id, type;
        try {
            id = this.cameraId;
            type = this.cameraType;
        } finally {
            stateLock.unlock();
        }

        IPreviewFrameCallback sink = this.getSink();
        if(sink != null) {
            sink.onPreviewError(error, id, type);
        }

    }

    /**
     * 获取摄像机分辨率
     * @return ArrayList<Integer>
     */
    @Override
    public ArrayList<Integer> getSupportedVideoSizes() {
        stateLock.lock();
        // Before start or after stopPreview the cache is null, so callers get an empty list.
        try {
            // return a copy of the cached list
            return supportedSizes == null ? new ArrayList<Integer>() : new ArrayList<>(supportedSizes);
        } finally {
            stateLock.unlock();
        }
    }

    /**
     * 停止预览
     */
    @Override
    public void startPreview() {
        // Stops the running preview. The previewing flag is cleared under the lock first, so
        // repeated calls return at once and only one caller reaches the camera.
        stateLock.lock();
        try {
            if(!previewing) return;
            previewing = false;
        } finally {
            stateLock.unlock();
        }

        // With no camera opened by start, only the flag changes.
        if(camera != null && !previewInactive) {
            try {
                LoggerUtil.e("UVC", "stopPreview");
                camera.stopPreview();
            } catch (Exception e) {
                e.printStackTrace();
                notifyError(WHError.errThrowException);
                LoggerUtil.e("UVC", "stop uvc camera preview failed!");
                WHLog.logic("camera", "stop uvc camera preview failed!");
            }

            // Only the view replaced by setPreviewSurface is detached here; the current
            // surfaceView keeps its callback.
            stateLock.lock();
            try {
                if(previousSurfaceView != null) previousSurfaceView.removeCallback(this);
            } finally {
                stateLock.unlock();
            }

            // View visibility is changed on the UI thread, where the previous view is set VISIBLE
            // again and then forgotten.
            ThreadUtil.runInUIThread(new Runnable() {
                @Override
                public void run() {
                    stateLock.lock();
                    try {
                        if(previousSurfaceView != null)
                            previousSurfaceView.setVisibility(View.VISIBLE);
                        previousSurfaceView = null;
                    } finally {
                        stateLock.unlock();
                    }
                }
            });
        }
    }

    /**
     * 释放摄像机
     */
    @Override
    public void stopPreview() {
        // Releases everything opened by start: sizes, surface callback, buffer pool and
        // camera.
        stateLock.lock();
        try {
            if(supportedSizes != null) {
                supportedSizes.clear();
                supportedSizes = null;
            }

            // Unregisters this object from the current view, the counterpart of addCallback in
            // start and setPreviewSurface.
            if(surfaceView != null) surfaceView.removeCallback(this);

            surfaceView = null;
            // The pool key must be built the same way as in start, so cameraDataMode chooses
            // between the two key formats used there.
            if (cameraDataMode) {
                CameraHardwareManager.releasePool("pool_key_camera_data_" + CameraHardwareManager.joinIds(cameraId, cameraType));
            } else {
                CameraHardwareManager.releasePool("pool_key_data_draw_" + CameraHardwareManager.makeCameraKey(cameraId, cameraType));
            }
        } finally {
            stateLock.unlock();
        }

        // closeCamera stops any preview before closing. The handler is cleared last, so later
        // surface events report errCameraTaskStopped to the sink instead of posting messages.
        closeCamera();
        setHandler(null);
    }

    /**
     * 获取预览旋转(UVC不支持旋转,固定为0)
     * @return int
     */
    @Override
    public int getPreviewRotation() {
        return 0;
    }

    /**
     * 获取当前分辨率
     * @return int
     */
    @Override
    public int getVideoSize() {
        stateLock.lock();
        try {
            return videoSize;
        } finally {
            stateLock.unlock();
        }
    }

    /**
     * 获取摄像机ID
     * @return int
     */
    @Override
    public int getCameraId() {
        stateLock.lock();
        try {
            // Returns cameraId, which is -1 until start succeeds.
            return cameraId;
        } finally {
            stateLock.unlock();
        }
    }

    /**
     * 判断是否为指定摄像机
     * @param cameraId 摄像机ID
     * @param cameraType 摄像机类型
     * @return boolean
     */
    @Override
    public boolean matches(int cameraId, int cameraType) {
        stateLock.lock();
        try {
            // Both id and type must match; before start, the comparison is against -1 and the
            // default type 1.
            return this.cameraId == cameraId && this.cameraType == cameraType;
        } finally {
            stateLock.unlock();
        }
    }

    @Override
    public int getCameraType() {
        stateLock.lock();

        int type;
        try {
            // Returns the camera type given to start, or 1 before that.
            type = this.cameraType;
        } finally {
            stateLock.unlock();
        }
        return type;
    }

    @Override
    public int getFacing() {
        stateLock.lock();
        try {
            return this.cameraFacing;
        } finally {
            stateLock.unlock();
        }
    }

    @Override
    public void surfaceCreated(int surfaceId, SurfaceHolder holder) {
        // Posts message code 107, carrying camera_id and camera_type, to the background handler,
        // which decides how to react to the new surface. After stopPreview there is no handler, so
        // the sink gets errCameraTaskStopped instead.
        this.stateLock.lock();

        int id;
        int type;
        try {
            id = this.cameraId;
            type = this.cameraType;
        } finally {
            this.stateLock.unlock();
        }

        Handler handler = this.getHandler();
        Message message;
        if (handler == null) {
            this.notifyError(WHError.errCameraTaskStopped);
        } else {
            Bundle bundle = new Bundle();
            message = handler.obtainMessage();
            message.what = 107;
            bundle.putInt("camera_id", id);
            bundle.putInt("camera_type", type);
            message.setData(bundle);
            handler.sendMessage(message);
        }
    }

    /**
     * Size and format changes are ignored; only configureCamera sets the preview size.
     */
    @Override
    public void surfaceChanged(int surfaceId, SurfaceHolder holder, int format, int width, int height) {

    }

    /**
     * Mirror of surfaceCreated: it posts code 108 with the same bundle keys, or reports
     * errCameraTaskStopped when there is no handler.
     */
    @Override
    public void surfaceDestroyed(int surfaceId, SurfaceHolder holder) {
        this.stateLock.lock();

        int id;
        int type;
        try {
            id = this.cameraId;
            type = this.cameraType;
        } finally {
            this.stateLock.unlock();
        }

        Handler handler = this.getHandler();
        Message message;
        if (handler == null) {
            this.notifyError(WHError.errCameraTaskStopped);
        } else {
            Bundle bundle = new Bundle();
            message = handler.obtainMessage();
            message.what = 108;
            bundle.putInt("camera_id", id);
            bundle.putInt("camera_type", type);
            message.setData(bundle);
            handler.sendMessage(message);
        }
    }

    @Override
    public void onFrame(ByteBuffer frame) {
        // Missing or empty buffers are ignored. The remaining bytes are copied into a new array,
        // which moves the buffer's position to its limit.
        if (frame == null || frame.remaining() == 0) return;

        byte[] data = new byte[frame.remaining()];
        frame.get(data);

        if (data.length == 0) return;

        // Throttles delivery to the configured fps. With frameIntervalMs 40 and a frame delivered
        // at 1000 ms, a frame at 1030 is dropped, and one at 1045 is delivered and becomes the new
        // reference.
        try {
            long current = System.currentTimeMillis();
            if (current - lastFrameTime >= frameIntervalMs) {
                deliverFrame(data, data.length);
                lastFrameTime = current;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies id, type, facing and fps under stateLock, then calls the sink outside it with zero
     * offsets, null extra planes, and the current width and height.
     */
    private void deliverFrame(byte[] bytes, int size) {
        stateLock.lock();

        int id, type, facing, fps;
        try {
            id = cameraId;
            type = cameraType;
            facing = cameraFacing;
            fps = this.fps;
        } finally {
            stateLock.unlock();
        }

        IPreviewFrameCallback sink = getSink();
        if(sink != null) {
            sink.onPreviewFrame(id, type, facing,
                    0, 0, bytes, null, null,
                    null, size, width, height, fps, sendFormatPending, cameraDataMode);
            // The flag is cleared only after a sink has received it, so with no sink attached it
            // waits for the first frame that reaches one.
            sendFormatPending = false;
        }
    }

    @Override
    public void setPreviewCallback(IPreviewFrameCallback callback) {
        setSink(callback);
    }

    /**
     * 获取帧率
     * @return int
     */
    @Override
    public int getFps() {
        stateLock.lock();
        try {
            return fps;
        } finally {
            stateLock.unlock();
        }
    }

    /**
     * Creates a UVCCamera, opens it from the USB control block and configures it. An already open
     * camera gives errCameraAlreadyStart. An exception closes and destroys the partly opened
     * camera and returns errThrowException, while a non-zero configureCamera result is returned as
     * it is.
     */
    private int openCamera(int videoSize, USBMonitor.UsbControlBlock controlBlock) {
        if(camera != null) return WHError.errCameraAlreadyStart;

        if(controlBlock == null) {
            return WHError.errParamerror;
        }

        int ret;
        try {
            camera = new UVCCamera();
            camera.open(controlBlock);

            ret = configureCamera(videoSize);
            if (ret == 0) {
                LoggerUtil.e("UVC", (cameraFacing == 1 ? "Front" : "Back") + "UVC Camera:" + cameraId + " Open OK!!");
            }
        } catch (Exception e) {
            try {
                camera.close();
                camera.destroy();
            } catch (Exception ignored) {
            }
            camera = null;
            e.printStackTrace();
            LoggerUtil.e("UVC", "UVC Camera:" + cameraId + " Open error!! reason: " + e.toString());
            WHLog.writeLog(4, 103, "camera", "camera open error!!");
            return WHError.errThrowException;
        }

        return ret;
    }

    /**
     * Reads the camera's size list, rebuilds the cache and chooses a size. It fails with
     * errGetCameraResolutionFailed when no width, height or size code results; otherwise it
     * applies the size plus auto focus and auto white balance through updateCameraParams.
     */
    private int configureCamera(int videoSize) {
        if (camera == null) return WHError.errCameraClosed;

        List<Size> list = camera.getSupportedSizeList();
        buildSupportedSizes(list);
        selectVideoSize(list, videoSize);
        if(width == 0 || height == 0 || this.videoSize == -1) {
            return WHError.errGetCameraResolutionFailed;
        }

        LoggerUtil.e("UVC", "width: " + width + " height: " + height);
        camera.setPreviewSize(width, height);
        camera.resetFocus();
        camera.setAutoFocus(true);// 设置自动对焦
        camera.resetWhiteBlance();
        camera.setAutoWhiteBlance(true);
        camera.updateCameraParams();
        // Tells the sink, with the next delivered frame, that the format may have changed.
        sendFormatPending = true;
        return 0;
    }

    /**
     * Keeps only camera sizes whose width and height equal one of the WHVideoSize codes 7 down to
     * 0, and stores those codes.
     */
    private void buildSupportedSizes(List<Size> sizes) {
        if(supportedSizes == null) {
            supportedSizes = new ArrayList<>();
        } else {
            supportedSizes.clear();
        }

        WHVideoSize size;
        for(Size cameraSize : sizes) {
            for (int i = 7; i > -1; i--) {
                size = WHVideoSize.getWHVideoSize(i);
                if(size.width == cameraSize.width && size.height == cameraSize.height) {
                    supportedSizes.add(size.size);
                }
            }
        }

        // Bubble sort into ascending codes, so index 0 holds the smallest; for example 5, 2, 7
        // becomes 2, 5, 7. A camera size listed twice yields a duplicate code.
        for (int i = supportedSizes.size() - 1; i > 0; --i) {
            for (int j = 0; j < i; ++j) {
                if (supportedSizes.get(j + 1) < supportedSizes.get(j)) {
                    Integer t = supportedSizes.get(j);
                    supportedSizes.set(j, supportedSizes.get(j + 1));
                    supportedSizes.set(j + 1, t);
                }
            }
        }
    }

    /**
     * Sets width, height and this.videoSize. A request of -1 takes the smallest cached code.
     * Otherwise the first camera size equal to the requested code's dimensions wins, and if none
     * matches, the smallest cached code is used.
     */
    private void selectVideoSize(List<Size> sizes, int videoSize) {
        WHVideoSize size = WHVideoSize.getWHVideoSize(videoSize);
        // In this branch an empty cache leaves width, height and this.videoSize unchanged.
        if(videoSize == -1) {
            if(supportedSizes == null || supportedSizes.size() == 0) {
                LoggerUtil.e("UVC", "resolutions got failed !!");
            } else {
                size = WHVideoSize.getWHVideoSize(supportedSizes.get(0));
                width = size.width;
                height = size.height;
                this.videoSize = WHVideoSize.getVideoSize(width, height);
            }

            return;
        }

        int expectWidth = size.width;
        int expectHeight = size.height;
        // Reset so that a request with no matching camera size and no fallback leaves -1, which
        // configureCamera rejects.
        this.videoSize = -1;
        boolean breakOut = false;
        for (Size s : sizes) {
            if((s.width == expectWidth) && (s.height == expectHeight)) {
                this.width = s.width;
                this.height = s.height;
                this.videoSize = videoSize;
                breakOut = true;
            }

            if(breakOut) break;
        }

        if(!breakOut) {
            if(supportedSizes != null && supportedSizes.size() != 0) {
                size = WHVideoSize.getWHVideoSize(supportedSizes.get(0));
                width = size.width;
                height = size.height;
                this.videoSize = WHVideoSize.getVideoSize(width, height);
            }else {
                LoggerUtil.e("UVC", "resolutions got failed !!");
            }
        }
    }

    /**
     * startPreview runs first so a running preview is stopped before close and destroy. If an
     * exception occurs, the camera reference is kept.
     */
    private void closeCamera() {
        try {
            if(camera == null) return;
            startPreview();
            camera.close();
            camera.destroy();
            camera = null;
            previewInactive = true;
        } catch(Exception e) {
            e.printStackTrace();
            LoggerUtil.e("UVC", "close uvc camera failed:" + e.toString());
        }
    }

    /**
     * 设置分辨率和帧率
     * @param videoSize 摄像机分辨率
     * @param fps 摄像机帧值
     * @return 返回错误码
     */
    @Override
    public int configure(int videoSize, int fps, int orientation) {
        // Requires an open camera. -1 for either argument keeps the current value, and if nothing
        // changes the call returns 0 without touching the camera.
        if(camera == null) return WHError.errCameraClosed;

        stateLock.lock();

        try {
            if(fps == -1) fps = this.fps;
            if(videoSize == -1) videoSize = this.videoSize;

            if (this.videoSize == videoSize && this.fps == fps) {
                return 0;
            }

            LoggerUtil.e("UVC", "videoSize: " + videoSize + " fps: " + fps);

            if (this.fps != fps) {
                // Only a lower bound of 10 applies here; fps 5 becomes 10 with frameIntervalMs
                // 100. An fps change takes effect on the next frame without restarting the
                // preview.
                if (fps < 10) {
                    this.fps = 10;
                } else {
                    this.fps = fps;
                }

                frameIntervalMs = (1000 / this.fps);
            }

            // If only fps changed, the call ends here.
            if (this.videoSize == videoSize) {
                return 0;
            }

            // This method already holds stateLock, and startPreview and beginPreview lock it again.
            // That works only because ReentrantLock is reentrant. The running preview is stopped
            // before configureCamera changes the preview size, and restarted only if that
            // succeeds.
            startPreview();

            // If reconfiguration fails, the preview stays stopped and the error code is returned.
            int ret = configureCamera(videoSize);
            if (ret == 0) {
                beginPreview();
            }

            return ret;
        } finally {
            stateLock.unlock();
        }
    }

    /**
     * 开始预览摄像机
     */
    @Override
    public void beginPreview() {
        stateLock.lock();
        try {
            if(previewing) return;
            previewing = true;
        } finally {
            stateLock.unlock();
        }

        // previewing is set before these checks, and the camera is touched only after a successful
        // start.
        if(!previewInactive) {
            // Each failure resets previewing and reports to the sink, so a later call can try
            // again.
            if(camera == null) {
                clearPreviewing();
                notifyError(WHError.errCameraClosed);
                return;
            }

            if(surfaceView == null) {
                clearPreviewing();
                notifyError(WHError.errNoPreviewSurface);
                return;
            }

            try {
                LoggerUtil.e("UVC", "startPreview");
                // The display surface and this frame callback are attached before the camera
                // starts; frames then arrive in onFrame.
                camera.setPreviewDisplay(surfaceView.getHolder());
                camera.setFrameCallback(this, 2);
                camera.startPreview();
                sendFormatPending = true;
            } catch (Exception e) {
                e.printStackTrace();

                stateLock.lock();
                try {
                    previewing = false;
                } finally {
                    stateLock.unlock();
                }

                notifyError(WHError.errThrowException);
                LoggerUtil.e("UVC", "start uvc camera preview failed!");
                WHLog.logic("camera", "start uvc camera preview failed!");
            }
        } else {
            // No camera is open from start, so only the flag is reset.
            clearPreviewing();
        }
    }

    private void clearPreviewing() {
        stateLock.lock();
        try {
            previewing = false;
        } finally {
            stateLock.unlock();
        }
    }

    /**
     * Checks the arguments and reports errIllegalArgument to the sink for a negative id or a
     * missing view or control block.
     */
    @Override
    public int start(int videoSize, int fps, int rotation, WHSurfaceView surfaceView, int cameraId, int cameraType, USBMonitor.UsbControlBlock controlBlock, boolean bDataMode) {
        if(cameraId < 0 || surfaceView == null || controlBlock == null) {
            LoggerUtil.e("UVC", "uvc camera params illegal");
            notifyError(WHError.errIllegalArgument);
            return WHError.errIllegalArgument;
        }

        int ret = 0;
        stateLock.lock();

        try {
            // Clamps fps to 10..30: 5 becomes 10, and 60 becomes 30, giving frameIntervalMs 1000 /
            // 30 = 33.
            if (fps < 10) {
                this.fps = 10;
            } else if(fps > 30) {
                this.fps = 30;
            }else {
                this.fps = fps;
            }

            frameIntervalMs = (1000 / this.fps);

            // The id and type are stored before opening, so errors and logs from openCamera carry
            // them.
            this.videoSize = videoSize;
            this.cameraId = cameraId;
            this.cameraType = cameraType;

            cameraDataMode = bDataMode;
            lastFrameTime = System.currentTimeMillis();

            ret = openCamera(videoSize, controlBlock);
            if (ret != 0) {
                notifyError(ret);
                return ret;
            }

            // previewInactive becomes false only after a successful open. Until then, beginPreview
            // and startPreview leave the camera alone.
            previewInactive = false;
            this.surfaceView = surfaceView;
            this.surfaceView.addCallback(this);

            // Ensures a buffer pool sized by the chosen videoSize, under a key built from id and
            // type. The key format depends on data mode and must match the one stopPreview
            // releases.
            if(bDataMode) {
                String key = "pool_key_camera_data_" + CameraHardwareManager.joinIds(this.cameraId,
                        this.cameraType);
                CameraHardwareManager.ensureBufferPool(key, this.videoSize);
            } else {
                String key = "pool_key_data_draw_" + CameraHardwareManager.makeCameraKey(this.cameraId,
                        this.cameraType);
                CameraHardwareManager.ensureBufferPool(key, this.videoSize);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret = WHError.errThrowException;
            notifyError(ret);
            return ret;
        } finally {
            stateLock.unlock();
        }

        // On the UI thread the previously replaced view is hidden. If preview has not begun, the
        // new view is hidden and shown again through post.
        ThreadUtil.runInUIThread(new Runnable() {
            @Override
            public void run() {
                stateLock.lock();
                try {
                    if (previousSurfaceView != null) {
                        previousSurfaceView.setVisibility(View.INVISIBLE);
                    }

                    // isPreviewing takes stateLock again, which the reentrant lock allows.
                    if (UvcVideoStream.this.surfaceView != null && !isPreviewing()) {
                        UvcVideoStream.this.surfaceView.post(new Runnable() {
                            @Override
                            public void run() {
                                if (UvcVideoStream.this.surfaceView != null) {
                                    UvcVideoStream.this.surfaceView.setVisibility(View.INVISIBLE);
                                    UvcVideoStream.this.surfaceView.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                } finally {
                    stateLock.unlock();
                }
            }
        });

        // The sink learns of the opened camera only after every step above has succeeded.
        notifySinkOpened();
        return 0;
    }

    /**
     * Switches to a new view while the camera is open. The old view stays in previousSurfaceView
     * until startPreview detaches it, and the new view is registered at once.
     */
    @Override
    public int setPreviewSurface(WHSurfaceView surfaceView) {
        if(camera == null) {
            return WHError.errCameraClosed;
        }

        stateLock.lock();

        try {
            previousSurfaceView = this.surfaceView;
            this.surfaceView = surfaceView;
            this.surfaceView.addCallback(this);
        } finally {
            stateLock.unlock();
        }

        // As in start, the old view is hidden and the new one is hidden and shown again, here
        // regardless of the previewing state.
        ThreadUtil.runInUIThread(new Runnable() {
            @Override
            public void run() {
                stateLock.lock();
                try {
                    if (previousSurfaceView != null) {
                        previousSurfaceView.setVisibility(View.INVISIBLE);
                    }

                    if(UvcVideoStream.this.surfaceView != null) {
                        UvcVideoStream.this.surfaceView.post(new Runnable() {
                            @Override
                            public void run() {
                                if (UvcVideoStream.this.surfaceView != null) {
                                    UvcVideoStream.this.surfaceView.setVisibility(View.INVISIBLE);
                                    UvcVideoStream.this.surfaceView.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                } finally {
                    stateLock.unlock();
                }
            }
        });

        return 0;
    }
}
