/*
 * Wraps a camera from the android.hardware.Camera API as a preview source that hands frames to an
 * IPreviewFrameCallback sink. start checks permission and arguments, then opens the camera, sets
 * orientation, preview size, focus and pixel format, attaches a WHSurfaceView and sets up a buffer
 * pool in CameraHardwareManager. beginPreview binds the surface, queues one callback buffer and
 * starts frames flowing; onPreviewFrame throttles them to the configured fps and passes them on,
 * or re-queues a dropped buffer through recycleBuffer. Most fields are guarded by stateLock, and
 * the handler and sink have locks of their own; surface create and destroy events reach the
 * background Handler as messages 107 and 108. stopPreview tears everything down and drops the
 * handler, after which events are reported as errCameraTaskStopped.
 */
package com.wh2007.hardware.impl;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.serenegiant.usb.USBMonitor;
import com.wh2007.base.log.WHLog;
import com.wh2007.base.widget.ISurfaceViewCallback;
import com.wh2007.base.widget.WHSurfaceView;
import com.wh2007.hardware.inter.IPreviewDevice;
import com.wh2007.hardware.inter.IPreviewFrameCallback;
import com.wh2007.include.WHVideoSize;
import com.wh2007.open.utils.LoggerUtil;
import com.wh2007.open.utils.ThreadUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;
import com.wh2007.include.WHError;

/**
 * 获取视频帧数据流回调类
 */
public class CameraStream implements IPreviewDevice, Camera.PreviewCallback, Camera.ErrorCallback, ISurfaceViewCallback {
    /**
     * Background Handler that receives surface messages and error notifications; null once
     * stopPreview has run, which callers treat as a stopped task.
     */
    private Handler handler; // 线程Handler
    private int cameraId = -1;
    private int cameraType = 0;
    /**
     * WHVideoSize size value of the chosen preview size; -1 means none is set, or
     * selectPreviewSize found no usable size.
     */
    private int videoSize = -1; // 实际视频尺寸
    private int previewWidth = 0;
    private int previewHeight = 0;
    /**
     * Kept between 10 and 30 by start; frameIntervalMs is 1000 / fps in integer math, so 15 fps
     * gives 66 ms.
     */
    private int fps = 0; // fps秒采集帧数
    private int cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
    /**
     * Rotation code 0 to 3, which configureCamera maps to 0, 90, 180 or 270 degrees.
     */
    private int rotation = 0;
    private long frameIntervalMs = 0;
    private long lastFrameTime = 0;
    /**
     * Chooses which pool key start and stopPreview use, and is passed along with every delivered
     * frame.
     */
    private volatile boolean useCameraData = true;
    /**
     * Set by beginPreview from the format the camera reports; onPreviewFrame forwards frames only
     * when one of these two flags is set.
     */
    private boolean nv21Format = false;
    private boolean yv12Format = false;
    /**
     * True until start opens the camera and again after closeCamera; beginPreview returns quietly
     * while it is set.
     */
    private boolean closed = true;
    /**
     * Set first by beginPreview and cleared first by startPreview, both under stateLock, so a
     * second concurrent call returns at once.
     */
    private boolean previewing = false;
    /**
     * Raised on every reconfigure or preview start and cleared once a frame reaches a sink, so
     * only the first delivered frame after a change carries true.
     */
    private boolean sizeChanged = true;
    private Camera camera = null;
    /**
     * Sorted ascending by loadSupportedSizes, so index 0 is the fallback size in
     * selectPreviewSize.
     */
    private ArrayList<Integer> supportedSizes = null;
    private WHSurfaceView surfaceView = null;
    /**
     * The view being replaced by setPreviewSurface; it is hidden on the UI thread and made visible
     * again and cleared when the preview stops.
     */
    private WHSurfaceView previousSurfaceView = null;
    private IPreviewFrameCallback frameSink = null;
    /**
     * Three separate locks: handlerLock for handler, sinkLock for frameSink, stateLock for
     * everything else.
     */
    private ReentrantLock handlerLock = new ReentrantLock();
    private ReentrantLock stateLock = new ReentrantLock();
    private ReentrantLock sinkLock = new ReentrantLock();
    /**
     * Copied from CameraInfo.orientation in configureCamera and sent with every frame.
     */
    private int sensorOrientation = 0;

    // 初始化带线程Handler参数
    CameraStream(Handler paramHandler) {
        // A null handler is rejected here so the object always starts with a background thread to
        // post to.
        if (null == paramHandler) {
            throw new NullPointerException("VideoStream Background Thread Handler can't be null !");
        }

        setHandler(paramHandler);
    }

    /**
     * 停止并关闭摄像头
     */
    private void closeCamera() {
        // Exceptions are logged and not rethrown, so stopPreview still reaches setHandler(null)
        // when the release fails.
        try {
            if (null != camera) {
                // Stops the preview and detaches the display and frame callback before the camera
                // is released. closed is set afterwards, so a later beginPreview() returns early.
                startPreview();
                camera.release();
                camera = null;
                closed = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LoggerUtil.e("MSS", new String[]{"close camera failed:" + e.toString()});
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    // -------------------------------Stream 基础方法接口-----------------------------------//
    //////////////////////////////////////////////////////////////////////////////////////////
    // getter methods
    private Handler getHandler() {
        handlerLock.lock();
        try {
            return handler;
        } finally {
            handlerLock.unlock();
        }
    }

    private IPreviewFrameCallback getSink() {
        sinkLock.lock();
        try {
            return frameSink;
        } finally {
            sinkLock.unlock();
        }
    }

    @Override
    public ArrayList<Integer> getSupportedVideoSizes() {
        stateLock.lock();
        try {
            // Returns a copy, so callers cannot change the internal list, and an empty list rather
            // than null before start or after stopPreview.
            return null == supportedSizes ? new ArrayList<Integer>() : new ArrayList<>(supportedSizes);
        } finally {
            stateLock.unlock();
        }
    }

    @Override
    public int getCameraId() {
        stateLock.lock();
        try {
            return cameraId;
        } finally {
            stateLock.unlock();
        }
    }

    @Override
    public int getVideoSize() {
        stateLock.lock();
        try {
            return videoSize;
        } finally {
            stateLock.unlock();
        }
    }

    @Override
    public int getCameraType() {
        stateLock.lock();
        try {
            return cameraType;
        } finally {
            stateLock.unlock();
        }
    }

    @Override
    public int getPreviewRotation() {
        stateLock.lock();
        try {
            return rotation;
        } finally {
            stateLock.unlock();
        }
    }

    @Override
    public int getFacing() {
        stateLock.lock();
        try {
            return cameraFacing;
        } finally {
            stateLock.unlock();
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

    private void clearPreviewing() {
        stateLock.lock();
        try {
            previewing = false;
        } finally {
            stateLock.unlock();
        }
    }

    // send opened signal
    private void notifyOpened() {
        // Id and type are copied under stateLock and the sink is called after the lock is
        // released, so the callback never runs while holding stateLock.
        int tmpCameraId;
        int tmpCameraType;

        stateLock.lock();
        try {
            tmpCameraId = cameraId;
            tmpCameraType = cameraType;
        } finally {
            stateLock.unlock();
        }

        IPreviewFrameCallback tmpCallback = getSink();
        if (null != tmpCallback) {
            // The opened signal is delivered through onPreviewSizeChanged.
            tmpCallback.onPreviewSizeChanged(tmpCameraId, tmpCameraType);
        }
    }

    /**
     * 发送帧数据
     */
    private void sendFrame(byte[] frameBuffer, int frameLength, int streamType) {
        // Takes a snapshot of the camera state so the sink sees one consistent set of values;
        // previewWidth and previewHeight are read directly.
        int tmpCameraId;
        int tmpCameraType;
        int tmpFacing;
        int tmpFps;
        stateLock.lock();
        try {
            tmpCameraId = cameraId;
            tmpCameraType = cameraType;
            tmpFacing = cameraFacing;
            tmpFps = fps;
        } finally {
            stateLock.unlock();
        }

        // if sink is not null, use sink
        IPreviewFrameCallback tmpCallback = getSink();
        if (null != tmpCallback) {
            tmpCallback.onPreviewFrame(tmpCameraId, tmpCameraType, tmpFacing, sensorOrientation, streamType, frameBuffer, null, null, null, frameLength, previewWidth, previewHeight, tmpFps, sizeChanged, useCameraData);
            // Cleared only after a sink received the frame, so a change is not lost while no sink
            // is set.
            sizeChanged = false;
        } else {
            // With no sink the buffer goes straight back to the camera, since preview callbacks
            // with buffers stop arriving once no buffer is queued.
            recycleBuffer(frameBuffer);
        }
    }

    //send error info
    private void notifyError(int paramErrorCode) {
        int tmpCameraId;
        int tmpCameraType;
        stateLock.lock();
        try {
            tmpCameraId = cameraId;
            tmpCameraType = cameraType;
        } finally {
            stateLock.unlock();
        }

        // With no sink set the error is dropped.
        IPreviewFrameCallback tmpCallback = getSink();
        if (null != tmpCallback) {
            tmpCallback.onPreviewError(paramErrorCode, tmpCameraId, tmpCameraType);
        }
    }

    // setter methods
    private void setHandler(Handler paramHandler) {
        handlerLock.lock();
        try {
            handler = paramHandler;
        } finally {
            handlerLock.unlock();
        }
    }

    private void setSink(IPreviewFrameCallback paramCallback) {
        sinkLock.lock();
        try {
            frameSink = paramCallback;
        } finally {
            sinkLock.unlock();
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    // -------------------------------Stream 外部接口-----------------------------------//
    //////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void startPreview() {
        // change state to stopped.
        stateLock.lock();
        try {
            // Stops the preview. It returns at once unless previewing, and it clears the flag
            // before touching the camera, so a concurrent call cannot stop twice.
            if (!previewing) {
                return;
            }
            previewing = false;
        } finally {
            stateLock.unlock();
        }

        // The flag is already cleared even when there is no open camera to stop.
        if (null != camera && !closed) {
            try {
                LoggerUtil.e("MSS", new String[]{"stopPreview"});
                camera.stopPreview();
                camera.setPreviewDisplay(null);
            } catch (Exception e) {
                e.printStackTrace();
                notifyError(WHError.errThrowException);
                LoggerUtil.e("MSS", new String[]{"stop camera preview failed!"});
                WHLog.logic("camera", "stop camera preview failed!");
            } finally {
                // Runs even if stopPreview threw, so the camera stops delivering frames to this
                // object.
                camera.setPreviewCallbackWithBuffer(null);
            }

            stateLock.lock();
            try {
                // The replaced view no longer reports surface events to this stream.
                if (null != previousSurfaceView) {
                    previousSurfaceView.removeCallback(this);
                }
            } finally {
                stateLock.unlock();
            }

            // Visibility must be changed on the UI thread; the view hidden by start or
            // setPreviewSurface is shown again and the reference is dropped.
            ThreadUtil.runInUIThread(new Runnable() {
                @Override
                public void run() {
                    SurfaceView view;
                    stateLock.lock();
                    try {
                        view = previousSurfaceView;
                        previousSurfaceView = null;
                    } finally {
                        stateLock.unlock();
                    }

                    if (null != view) {
                        view.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    @Override
    public void stopPreview() {
        // clear all buffers.
        stateLock.lock();
        try {
            // Clearing the sizes makes getSupportedVideoSizes return an empty list from now on.
            if (null != supportedSizes) {
                supportedSizes.clear();
                supportedSizes = null;
            }

            // Detaches the surface first, so surfaceDestroyed from this view no longer posts
            // message 108.
            if (null != surfaceView) {
                surfaceView.removeCallback(this);
            }
            surfaceView = null;

            // Releases the pool under the same key that start created it with.
            if (useCameraData) {
                CameraHardwareManager.releasePool("pool_key_camera_data_" + CameraHardwareManager.joinIds(cameraId, cameraType));
            } else {
                CameraHardwareManager.releasePool("pool_key_data_draw_" + CameraHardwareManager.makeCameraKey(cameraId, cameraType));
            }
        } finally {
            stateLock.unlock();
        }
        // The camera is closed after the lock is released, and the handler is cleared last, so
        // later surface or error events report errCameraTaskStopped instead of posting.
        closeCamera();
        setHandler(null);
    }

    @Override
    public boolean matches(int paramCameraId, int paramCameraType) {
        stateLock.lock();
        try {
            // True only when both the id and the type match.
            if (cameraId != paramCameraId || cameraType != paramCameraType) {
                return false;
            }

            return true;
        } finally {
            stateLock.unlock();
        }
    }

    @Override
    public int start(final int paramVideoSize, int paramFps, int paramRotation, final WHSurfaceView display, int paramCameraId, int paramCameraType,
                     USBMonitor.UsbControlBlock usbControlBlock, boolean wrapAsCameraData) {
        int errorCode;

        // 检查权限
        if (!CameraHardwareManager.hasCameraPermission()) {
            LoggerUtil.e("MSS", new String[]{"no camera permission"});
            notifyError(WHError.errNoCameraPermission);
            return WHError.errNoCameraPermission;
        }

        // 预览View 不能为空
        if (paramCameraId < 0 || null == display) {
            LoggerUtil.e("MSS", new String[]{"camera params illegal"});
            notifyError(WHError.errIllegalArgument);
            return WHError.errIllegalArgument;
        }

        stateLock.lock();
        try {
            // Fps is clamped: 5 becomes 10, 60 becomes 30, 24 stays and gives a 41 ms interval.
            if (paramFps < 10) {
                fps = 10;
            } else if (paramFps > 30) {
                fps = 30;
            } else {
                fps = paramFps;
            }
            frameIntervalMs = 1000 / fps;

            rotation = paramRotation;
            videoSize = paramVideoSize;
            cameraId = paramCameraId;
            cameraType = paramCameraType;
            useCameraData = wrapAsCameraData;
            // Starting the throttle clock now means the first frame is forwarded only once a full
            // interval has passed since start.
            lastFrameTime = System.currentTimeMillis();
            // 打开相机并设置相机参数
            errorCode = openCamera(paramVideoSize, paramCameraId);
            if (0 != errorCode) {
                notifyError(errorCode);
                return errorCode;
            }

            // Cleared only after a successful open, so beginPreview still refuses to run if the
            // open failed.
            closed = false;
            surfaceView = display;
            surfaceView.addCallback(this);

            // The pool key depends on wrapAsCameraData; stopPreview builds the same key to release
            // it.
            if (wrapAsCameraData) {
                CameraHardwareManager.ensureBufferPool("pool_key_camera_data_" + CameraHardwareManager.joinIds(cameraId, cameraType), videoSize);
            } else {
                CameraHardwareManager.ensureBufferPool("pool_key_data_draw_" + CameraHardwareManager.makeCameraKey(cameraId, cameraType), videoSize);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any exception in the locked block becomes errThrowException, reported to the sink
            // and returned.
            errorCode = WHError.errThrowException;
            notifyError(errorCode);
            return errorCode;
        } finally {
            stateLock.unlock();
        }

        // On the UI thread the previous view, if any, is hidden; if no preview is running yet, the
        // new view is toggled invisible and then visible through its own message queue.
        ThreadUtil.runInUIThread(new Runnable() {
            @Override
            public void run() {
                SurfaceView view;
                WHSurfaceView currentSurfaceView;
                stateLock.lock();
                try {
                    view = previousSurfaceView;
                    currentSurfaceView = surfaceView;
                } finally {
                    stateLock.unlock();
                }

                if (null != view) {
                    view.setVisibility(View.INVISIBLE);
                }

                if (null != currentSurfaceView) {
                    if (!isPreviewing()) {
                        currentSurfaceView.post(new Runnable() {
                            @Override
                            public void run() {
                                currentSurfaceView.setVisibility(View.INVISIBLE);
                                currentSurfaceView.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }
            }
        });

        // send notify
        notifyOpened();
        errorCode = 0;

        return errorCode;
    }

    @Override
    public void beginPreview() {
        int errorCode;

        stateLock.lock();
        try {
            // The flag is claimed under the lock first; every early exit below must call
            // clearPreviewing to give it back.
            if (previewing) {
                return;
            }
            previewing = true;
        } finally {
            stateLock.unlock();
        }

        // A closed stream returns without an error, while a missing camera or surface is reported
        // to the sink.
        if (closed) {
            clearPreviewing();
            return;
        }

        if (null == camera) {
            clearPreviewing();
            notifyError(WHError.errCameraClosed);
            return;
        }

        if (null == surfaceView) {
            clearPreviewing();
            notifyError(WHError.errNoPreviewSurface);
            return;
        }

        try {
            LoggerUtil.e("MSS", new String[]{"startPreview"});
            camera.setPreviewDisplay(surfaceView.getHolder());
            camera.setPreviewCallbackWithBuffer(this);
            // One buffer of width * height * 3 / 2 bytes, 12 bits per pixel as for NV21 and YV12;
            // 640x480 gives 460800 bytes. Later frames depend on recycleBuffer returning it.
            camera.addCallbackBuffer(new byte[(previewWidth * previewHeight * 3 / 2)]);
            camera.startPreview();
            sizeChanged = true;
            // The format is read back from the camera, because configureCamera leaves the default
            // in place when neither NV21 nor YV12 is supported.
            int format = camera.getParameters().getPreviewFormat();
            if (ImageFormat.YV12 == format) {
                yv12Format = true;
                LoggerUtil.e("MSS", new String[]{"Preview Format is YV12"});
            } else if (ImageFormat.NV21 == format) {
                nv21Format = true;
                LoggerUtil.e("MSS", new String[]{"Preview Format is NV21"});
            } else {
                LoggerUtil.e("MSS", new String[]{"Preview Format is " + format});
            }

            return;
        } catch (Exception e) {
            e.printStackTrace();
            stateLock.lock();
            try {
                // The flag is cleared on failure so a later beginPreview can try again.
                previewing = false;
            } finally {
                stateLock.unlock();
            }
            errorCode = WHError.errThrowException;
            notifyError(errorCode);
            LoggerUtil.e("MSS", new String[]{"start camera preview failed!"});
            WHLog.logic("camera", "start camera preview failed!");
        }
    }

    /**
     * 配置参数(摄像头未打开时返回错误码)
     */
    @Override
    public int configure(int paramVideoSize, int paramFps, int paramRotation) {
        // 如果摄像头未打开，返回
        if (null == camera) {
            // Checked without stateLock, before any parameter is looked at.
            return WHError.errCameraClosed;
        }

        stateLock.lock();
        try {
            // -1 in any argument keeps the current value.
            if (-1 == paramFps) {
                paramFps = fps;
            }
            if (-1 == paramVideoSize) {
                paramVideoSize = videoSize;
            }
            if (-1 == paramRotation) {
                paramRotation = rotation;
            }

            // Nothing is done when every value already matches.
            if (videoSize == paramVideoSize && fps == paramFps && rotation == paramRotation) {
                return 0;
            }

            LoggerUtil.e("MSS", new String[]{"videoSize: " + paramVideoSize + " fps: " + paramFps});
            if (fps != paramFps) {
                // Fps values below 10 become 10, and frameIntervalMs is recomputed at once, which
                // affects the next frame.
                if (paramFps < 10) {
                    fps = 10;
                } else {
                    fps = paramFps;
                }
                frameIntervalMs = 1000 / fps;
            }

            // Any rotation outside 0 to 3 falls back to 0.
            if (0 != paramRotation && 1 != paramRotation && 2 != paramRotation && 3 != paramRotation) {
                paramRotation = 0;
            }

            // A change of fps alone needs no restart, because the throttle in onPreviewFrame reads
            // frameIntervalMs directly.
            if (videoSize == paramVideoSize && rotation == paramRotation) {
                return 0;
            }

            // Stop, reconfigure, restart, all while holding stateLock; the lock is reentrant, so
            // the inner lock calls succeed. If configureCamera fails the preview stays stopped
            // with the new rotation stored.
            startPreview();
            rotation = paramRotation;
            int errorCode = configureCamera(paramVideoSize, paramRotation);
            if (0 == errorCode) {
                beginPreview();
            } else {
                return errorCode;
            }
        } finally {
            stateLock.unlock();
        }

        return 0;
    }

    @Override
    public int getFps() {
        stateLock.lock();
        try {
            return fps;
        } finally {
            stateLock.unlock();
        }
    }

    @Override
    public int setPreviewSurface(WHSurfaceView display) {
        // Only an open camera accepts a new surface.
        if (null == camera) {
            return WHError.errCameraClosed;
        }

        stateLock.lock();
        try {
            // The old view is kept as previous so it can be hidden now and shown again when the
            // preview stops; the camera is bound to the new holder only at the next beginPreview.
            previousSurfaceView = surfaceView;
            surfaceView = display;
            surfaceView.addCallback(this);
        } finally {
            stateLock.unlock();
        }

        // Same UI-thread visibility handling as in start.
        ThreadUtil.runInUIThread(new Runnable() {
            @Override
            public void run() {
                SurfaceView view;
                WHSurfaceView currentSurfaceView;
                stateLock.lock();
                try {
                    view = previousSurfaceView;
                    currentSurfaceView = surfaceView;
                } finally {
                    stateLock.unlock();
                }

                if (null != view) {
                    view.setVisibility(SurfaceView.INVISIBLE);
                }

                if (null != currentSurfaceView) {
                    if (!isPreviewing()) {
                        currentSurfaceView.post(new Runnable() {
                            @Override
                            public void run() {
                                currentSurfaceView.setVisibility(SurfaceView.INVISIBLE);
                                currentSurfaceView.setVisibility(SurfaceView.VISIBLE);
                            }
                        });
                    }
                }
            }
        });

        return 0;
    }

    /**
     * 设置预览帧数据回调  以及onError的回调
     */
    @Override
    public void setPreviewCallback(IPreviewFrameCallback paramCallback) {
        // Replaces the sink; with null, frames are recycled and errors dropped.
        setSink(paramCallback);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        try {
            long curTime = System.currentTimeMillis();
            // Throttle: with fps 15 the interval is 66 ms, so a frame 33 ms after the last
            // forwarded one is returned to the camera, and one at 66 ms is passed on.
            if ((curTime - lastFrameTime) >= frameIntervalMs) {
                if (yv12Format) {
                    // Stream type 2 marks YV12 and 1 marks NV21; frames in any other format are
                    // recycled and never sent.
                    sendFrame(data, data.length, 2);
                } else if (nv21Format) {
                    sendFrame(data, data.length, 1);
                } else {
                    recycleBuffer(data);
                }

                // The clock advances even when the frame was recycled because of an unknown
                // format.
                lastFrameTime = curTime;
            } else {
                recycleBuffer(data);
            }
        } catch (Exception e) {
            // On an exception the buffer is still handed back, so the single buffer is not lost.
            recycleBuffer(data);
            e.printStackTrace();
        }
    }

    @Override
    public void onError(int error, Camera camera) {
        // Without a handler the error goes straight to the sink; otherwise errFailed is posted to
        // the handler thread and the camera's own code is only logged.
        if (null == getHandler()) {
            notifyError(WHError.errCameraTaskStopped);
        } else {
            ThreadUtil.runInHandlerThread(getHandler(), new Runnable() {
                @Override
                public void run() {
                    int errorCode = WHError.errFailed;
                    notifyError(errorCode);
                }
            });

            LoggerUtil.e("MSS", new String[]{"Camera:" + cameraId + " Open error!! reason: " + error});
            WHLog.writeLog(4, 103, "camera", "camera open error with errCode: " + error);
        }
    }

    @Override
    public void surfaceCreated(int surfaceId, SurfaceHolder holder) {
        int cameraId;
        int cameraType;
        stateLock.lock();
        try {
            // Id and type are copied under the lock and sent with message 107 to the background
            // thread.
            cameraId = this.cameraId;
            cameraType = this.cameraType;
        } finally {
            stateLock.unlock();
        }

        Handler threadHandler = getHandler();
        if (null == threadHandler) {
            notifyError(WHError.errCameraTaskStopped);
        } else {
            Bundle data = new Bundle();
            Message msg = threadHandler.obtainMessage();
            msg.what = 107;
            data.putInt("camera_id", cameraId);
            data.putInt("camera_type", cameraType);
            msg.setData(data);
            threadHandler.sendMessage(msg);
        }
    }

    @Override
    public void surfaceChanged(int surfaceId, SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(int surfaceId, SurfaceHolder holder) {
        int cameraId;
        int cameraType;
        stateLock.lock();
        try {
            // Same as surfaceCreated, but with message 108 for a destroyed surface.
            cameraId = this.cameraId;
            cameraType = this.cameraType;
        } finally {
            stateLock.unlock();
        }

        Handler threadHandler = getHandler();
        if (null == threadHandler) {
            notifyError(WHError.errCameraTaskStopped);
        } else {
            Bundle data = new Bundle();
            Message msg = threadHandler.obtainMessage();
            msg.what = 108;
            data.putInt("camera_id", cameraId);
            data.putInt("camera_type", cameraType);
            msg.setData(data);
            threadHandler.sendMessage(msg);
        }
    }

    /**
     * 返回预览数据Buffer
     */
    void recycleBuffer(byte[] paramBuffer) {
        // A buffer is re-queued only while the preview is running and only if its length still
        // matches the current preview size. Buffers left over from an earlier size are dropped,
        // because beginPreview() allocates a fresh one at the new size.
        if (null != camera && null != paramBuffer && isPreviewing() && paramBuffer.length == previewWidth * previewHeight * 3 / 2) {
            camera.addCallbackBuffer(paramBuffer);
        }
    }

    // 选择预览尺寸
    private void selectPreviewSize(List<Camera.Size> previewSizes, int paramVideoSize) {
        // Chooses the preview size: an exact match of the requested WHVideoSize dimensions wins,
        // otherwise the smallest supported size is used. With no supported sizes only an error is
        // logged and the fields keep their values.
        WHVideoSize videoSizeInfo = WHVideoSize.getWHVideoSize(paramVideoSize);
        //如果设定尺寸在初始设定范围内 则设为已选尺寸 否则遍历设备支持的列表 取第一个。
        if (paramVideoSize != -1) {
            int width = videoSizeInfo.width;
            int height = videoSizeInfo.height;
            // Reset first, so a failed search leaves -1 unless the fallback below finds a size.
            videoSize = -1;
            for (Camera.Size size : previewSizes) {
                if (size.width == width && size.height == height) {
                    previewWidth = size.width;
                    previewHeight = size.height;
                    videoSize = paramVideoSize;
                    return;
                }
            }
            if (null == supportedSizes || supportedSizes.size() == 0) {
                LoggerUtil.e("MSS", new String[]{"resolutions got failed !!"});
            } else {
                // supportedSizes is sorted ascending, so get(0) is the smallest supported value.
                WHVideoSize extendVideoSize = WHVideoSize.getWHVideoSize(supportedSizes.get(0));
                previewWidth = extendVideoSize.width;
                previewHeight = extendVideoSize.height;
                videoSize = WHVideoSize.getVideoSize(previewWidth, previewHeight);
            }
        } else {
            if (null == supportedSizes || supportedSizes.size() == 0) {
                LoggerUtil.e("MSS", new String[]{"resolutions got failed !!"});
            } else {
                WHVideoSize extendVideoSize = WHVideoSize.getWHVideoSize(supportedSizes.get(0));
                previewWidth = extendVideoSize.width;
                previewHeight = extendVideoSize.height;
                videoSize = WHVideoSize.getVideoSize(previewWidth, previewHeight);
            }
        }
    }

    // 加载摄像头支持的尺寸
    private void loadSupportedSizes(List<Camera.Size> sizes) {
        // Reused between configurations; it is cleared rather than replaced, so it reflects only
        // the current camera.
        if (null == supportedSizes) {
            supportedSizes = new ArrayList<>();
        } else {
            supportedSizes.clear();
        }

        for (Camera.Size size : sizes) {
            // Only device sizes that equal one of the WHVideoSize entries 7 down to 0 are kept.
            for (int i = 7; i > -1; i--) {
                WHVideoSize videoSizeInfo = WHVideoSize.getWHVideoSize(i);
                if (videoSizeInfo.width == size.width && videoSizeInfo.height == size.height) {
                    supportedSizes.add(videoSizeInfo.size);
                }
            }
        }

        // 排序 由小到大
        int flag = supportedSizes.size() - 1;
        while (flag > 0) {
            int index = 0;
            while (index < flag) {
                if (supportedSizes.get(index + 1) < supportedSizes.get(index)) {
                    Integer shadow = supportedSizes.get(index);
                    supportedSizes.set(index, supportedSizes.get(index + 1));
                    supportedSizes.set(index + 1, shadow);
                }
                index++;
            }
            flag--;
        }
    }

    // 设置摄像头参数
    private int configureCamera(int videoSize, int rotation) {
        if (null == camera) {
            return WHError.errCameraClosed;
        }

        int actualRotation;
        // Maps rotation codes 0 to 3 onto degrees; any other value counts as 0.
        switch (rotation) {
            case 0:
                actualRotation = 0;
                break;
            case 1:
                actualRotation = 90;
                break;
            case 2:
                actualRotation = 180;
                break;
            case 3:
                actualRotation = 270;
                break;
            default:
                actualRotation = 0;
                break;
        }

        int degrees;
        int result;
        Camera.Parameters parameters;
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Reads info by the cameraId field, not a parameter.
        Camera.getCameraInfo(cameraId, info);
        LoggerUtil.e("MSS", new String[]{"camera orientation is :" + info.orientation});
        // 设置相机预览显示旋转角
        sensorOrientation = info.orientation;
        // Front cameras are mirrored, so the angle is negated: sensor 270 with rotation 90 gives
        // (270 + 90) % 360 = 0, then (360 - 0) % 360 = 0. For a back camera, sensor 90 with
        // rotation 0 gives 90.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            degrees = (sensorOrientation + actualRotation) % 360;
            degrees = (360 - degrees) % 360;
        } else {
            // back-facing
            degrees = (sensorOrientation - actualRotation + 360) % 360;
        }

        camera.setDisplayOrientation(degrees);

        parameters = camera.getParameters();

        // 设置预览尺寸
        List<Camera.Size> sizeList = parameters.getSupportedPreviewSizes();
        // Sizes are reloaded on every configure, and selectPreviewSize relies on them being
        // current.
        loadSupportedSizes(sizeList);
        this.selectPreviewSize(sizeList, videoSize);
        // Parameters are applied only when a size was actually chosen; otherwise the call fails
        // with errGetCameraResolutionFailed.
        if (0 != previewWidth && 0 != previewHeight && -1 != this.videoSize) {
            LoggerUtil.e("MSS", new String[]{"width: " + previewWidth + " height: " + previewHeight});
            parameters.setPreviewSize(previewWidth, previewHeight);

            List<String> focusModes = parameters.getSupportedFocusModes();
            // Continuous video focus is preferred; otherwise the first mode listed is used.
            if (focusModes.size() > 0) {
                if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                } else {
                    parameters.setFocusMode(focusModes.get(0));
                }
            }

            // 设置camera预览图片格式
            List<Integer> suportedFormats = parameters.getSupportedPreviewFormats();
            // NV21 is preferred over YV12; if neither is offered the format is left unchanged.
            if (suportedFormats.contains(ImageFormat.NV21)) {
                parameters.setPreviewFormat(ImageFormat.NV21);
            } else if (suportedFormats.contains(ImageFormat.YV12)) {
                parameters.setPreviewFormat(ImageFormat.YV12);
            }

            // set camera parameters.
            camera.setParameters(parameters);

            // The next delivered frame tells the sink that the size may have changed.
            sizeChanged = true;
            result = 0;
        } else {
            result = WHError.errGetCameraResolutionFailed;
        }

        return result;
    }

    private int openCamera(int paramVideoFormatSize, int paramCameraId) {
        int result;
        try {
            // Only one camera per stream; a second open fails without touching the current one.
            if (null != camera) {
                return WHError.errCameraAlreadyStart;
            }

            // A facing of -1 means the id names no camera.
            int facing = CameraHardwareManager.getFacingOf(paramCameraId);
            if (-1 == facing) {
                return WHError.errCameraNotExist;
            }

            cameraFacing = facing;
            // Opens by the cameraId field, which start sets just before this call.
            // paramCameraId is used only to look up the facing.
            camera = Camera.open(cameraId);
            // Camera errors reach onError.
            camera.setErrorCallback(this);
            int resultCode = configureCamera(paramVideoFormatSize, rotation);
            if (0 == resultCode) {
                LoggerUtil.e("MSS", new String[]{
                        (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT ? "Front" : "Back") + " Camera:" + cameraId + " Open OK!!"});
            } else {
                // On a configuration failure the camera is released and the field cleared, so
                // start can be called again.
                camera.release();
                camera = null;
            }
            result = resultCode;
        } catch (Exception e) {
            // Releases whatever was opened before the exception, then reports errThrowException.
            if (null != camera) {
                camera.release();
            }
            camera = null;
            e.printStackTrace();
            LoggerUtil.e("MSS", new String[]{"Camera:" + cameraId + " Open error!! reason: " + e.toString()});
            WHLog.writeLog(4, 103, "camera", "camera open error!!");
            result = WHError.errThrowException;
        }

        return result;
    }
}
