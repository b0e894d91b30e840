/*
 * Drives one camera through the Camera2 API and hands its YUV frames to an IPreviewFrameCallback.
 * start clamps the frame rate, records the requested camera and issues an asynchronous open.
 * onOpened runs on the supplied handler: it reads the sensor orientation and output sizes and
 * fills the supported-size list, then either starts the preview or hands the view to the UI
 * thread. startPreview builds a capture session that feeds an ImageReader and, optionally, an
 * on-screen surface; onImageAvailable throttles frames to the configured rate before passing plane
 * buffers on. Mutable state is guarded by stateLock, and calls into the frame callback are
 * serialized under callbackLock.
 */
package com.wh2007.hardware.impl;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

import app.runtime.AppContextHolder;

import com.serenegiant.usb.USBMonitor;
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
import java.util.concurrent.locks.ReentrantLock;
import com.wh2007.include.WHError;

/**
 * 视频流管理类
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class Camera2VideoStream extends CameraDevice.StateCallback implements IPreviewDevice, ISurfaceViewCallback, ImageReader.OnImageAvailableListener {

    /**
     * Camera id as passed to start; stays -1 until start accepts a non-negative id, and is
     * converted to its decimal string for CameraManager.openCamera.
     */
    private int cameraId = -1;

    private int cameraType = 0;

    /**
     * WHVideoSize code; -1 means no specific size, which selectResolution resolves to the first
     * (smallest) supported code.
     */
    private int videoSize = -1;

    /**
     * Pixel size of the ImageReader, set by selectResolution and compared against each image's
     * crop rectangle in getImageType.
     */
    private int width = 0;
    private int height = 0;

    /**
     * Clamped to 10..30 by start, but configure only raises values below 10; frameIntervalMs is
     * derived from it.
     */
    private int fps = 0;

    /**
     * Taken from CameraHardwareManager.getCamera2Facing in openCamera; the startPreview log treats
     * 0 as front.
     */
    private int facing = 0;

    private int sensorOrientation = 0;

    /**
     * Minimum gap between delivered frames, 1000 / fps in integer division: fps 30 gives 33 ms,
     * fps 10 gives 100 ms.
     */
    private long frameIntervalMs = 0;

    /**
     * Wall-clock time of the last delivered frame; start seeds it so the throttle has a reference
     * before the first image.
     */
    private long lastFrameTime = 0;

    /**
     * Set by setClosing; suppresses the disconnect error and the restart at the end of
     * stopPreview.
     */
    private boolean closing = false;

    /**
     * True from onConfigured until stopPreview; onImageAvailable drops every image while it is
     * false.
     */
    private boolean previewing = false;

    /**
     * True while createCaptureSession is outstanding; together with previewing it stops
     * startPreview from building a second session.
     */
    private boolean previewPending = false;

    /**
     * Lets the first image after each onConfigured bypass the throttle, and is reported to the
     * callback as the first-frame flag.
     */
    private boolean needFirstFrame = true;

    /**
     * Set by setPreviewSurface and cleared by surfaceCreated; while it is set and closing is not,
     * stopPreview immediately restarts the preview.
     */
    private boolean surfaceSwitching = false;

    private CameraDevice cameraDevice = null;

    private CameraManager cameraManager = null;

    private CameraCaptureSession captureSession = null;

    private CaptureRequest captureRequest = null;

    private WHSurfaceView surfaceView = null;

    /**
     * View replaced by setPreviewSurface; stopPreview unregisters it, makes it visible again on
     * the UI thread, then clears the reference.
     */
    private WHSurfaceView previousSurfaceView = null;

    /**
     * Recreated by every startPreview and closed by releaseImageReader; its surface is always the
     * first session output.
     */
    private ImageReader imageReader;

    /**
     * Supported WHVideoSize codes in ascending order, rebuilt on each onOpened; null until the
     * first open.
     */
    private ArrayList<Integer> resolutions = null;

    private IPreviewFrameCallback previewCallback = null;

    /**
     * Thread for camera, session and image callbacks and for message 108; the constructor rejects
     * null.
     */
    private Handler handler;

    /**
     * Reentrant because methods that hold it call others that lock it again, e.g. startPreview
     * calling notifyError or onError.
     */
    private ReentrantLock stateLock = new ReentrantLock();

    /**
     * Frame, error and ready notifications all take this lock, so calls into previewCallback never
     * overlap.
     */
    private ReentrantLock callbackLock = new ReentrantLock();

    Camera2VideoStream(Handler handler) {
        if (handler == null) {
            throw new NullPointerException("VideoStream2 Background Thread Handler can't be null !");
        }
        this.handler = handler;
    }

    @Override
    public void onImageAvailable(ImageReader reader) {
        ByteBuffer yBuffer = null;
        ByteBuffer uBuffer = null;
        ByteBuffer vBuffer = null;

        int dataSize = 0;
        int actFirstFrame = 0;
        int nImgType = -1;
        Image image = null;

        // Frame selection and sizing happen under stateLock; the callback itself runs afterwards
        // under callbackLock only, so a slow consumer does not hold up state changes.
        this.stateLock.lock();
        try {
            if (this.previewing) {
                // Older queued images are skipped; the reader holds at most two at once.
                image = reader.acquireLatestImage();
                if (image == null)
                    return;

                // Throttle: at fps 15 the interval is 66 ms, so an image arriving 40 ms after the
                // last delivered one is closed and dropped, unless it is the first frame of the
                // session.
                if (System.currentTimeMillis() - lastFrameTime < this.frameIntervalMs
                        && !needFirstFrame) {
                    image.close();
                    return;
                }
                lastFrameTime = System.currentTimeMillis();
                nImgType = getImageType(image);
                // Buffers are taken only for a recognised layout; type -1 reaches the default
                // branch below, which closes the image.
                if (nImgType != -1) {
                    yBuffer = image.getPlanes()[0].getBuffer();
                    uBuffer = image.getPlanes()[1].getBuffer();
                    vBuffer = image.getPlanes()[2].getBuffer();
                }

                int dataSize1 = 0;
                int dataSize2 = 0;
                int dataSize3 = 0;
                switch (nImgType) {
                    case 4:
                        dataSize1 = yBuffer.remaining();
                        dataSize2 = uBuffer.remaining();
                        dataSize3 = vBuffer.remaining();
                        dataSize = dataSize1 + dataSize2 + dataSize3;
                        break;
                    // For layout 5 the U buffer is left out of dataSize; only the Y and V
                    // remaining counts are summed.
                    case 5:
                        dataSize1 = yBuffer.remaining();
                        dataSize2 = 0;
                        dataSize3 = vBuffer.remaining();
                        dataSize = dataSize1 + dataSize2 + dataSize3;
                        break;
                    default:
                        image.close();
                        return;
                }

                // Captured before the flag is cleared, so only one image per session is flagged as
                // first.
                actFirstFrame = this.needFirstFrame ? 1 : 0;
                if (this.needFirstFrame) {
                    this.needFirstFrame = false;
                }
            } else {
                return;
            }
        } finally {
            stateLock.unlock();
        }

        // The image stays open through the callback so its plane buffers remain valid; finally
        // closes it even when no callback is set, returning the slot to the two-image reader.
        this.callbackLock.lock();
        try {
            if (this.previewCallback == null) {
                return;
            }

            this.previewCallback.onPreviewFrame(
                    this.cameraId,
                    this.cameraType,
                    this.facing,
                    this.sensorOrientation,
                    nImgType,
                    null,
                    yBuffer,
                    uBuffer,
                    vBuffer,
                    dataSize,
                    this.width,
                    this.height,
                    this.fps,
                    (actFirstFrame == 1),
                    true
            );
        } finally {
            image.close();
            this.callbackLock.unlock();
        }
    }

    /**
     * Surface created: the same call that starts the preview of the other streams.
     */
    @Override
    public void beginPreview() {
        startPreview();
    }

    /**
     * After this call a disconnect is not reported and stopPreview no longer restarts the preview.
     */
    public void setClosing() {
        closing = true;
    }

    @Override
    public int getPreviewRotation() {
        return 0;
    }

    @Override
    public int getCameraType() {
        this.stateLock.lock();
        try {
            return this.cameraType;
        } finally {
            this.stateLock.unlock();
        }
    }

    @Override
    public int getFacing() {
        this.stateLock.lock();
        try {
            return this.facing;
        } finally {
            this.stateLock.unlock();
        }
    }

    @Override
    public void onDisconnected(CameraDevice camera) {
        // A disconnect while closing is expected and ignored; otherwise it is reported as
        // errCameraDisconnected.
        if (!closing) {
            onError(camera, WHError.errCameraDisconnected);
        }
    }

    @Override
    public void onError(CameraDevice camera, int error) {
        // Camera2 device error codes are forwarded unchanged; the same method is also called
        // internally with WHError codes.
        notifyError(error);
    }

    @Override
    public void onOpened(CameraDevice camera) {
        // Runs on the handler after openCamera; stateLock is held for the whole method, and the
        // early error returns still unlock through finally.
        this.stateLock.lock();
        try {
            this.cameraDevice = camera;

            CameraCharacteristics cameraCharacteristics;
            cameraCharacteristics = this.cameraManager.getCameraCharacteristics(camera.getId());

            Integer integer = cameraCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
            if (integer == null) {
                onError(camera, WHError.errGetCameraOrientationFailed);
                return;
            }
            this.sensorOrientation = integer;
            LoggerUtil.e("MSVideoStream2", new String[]{"camera orientation is :" + this.sensorOrientation});

            StreamConfigurationMap scalerStreamConfigurationMap;
            scalerStreamConfigurationMap = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            if (scalerStreamConfigurationMap == null) {
                onError(camera, WHError.errGetCameraFacingFailed);
                return;
            }
            // Only sizes for format 35 are read, the same format createSurface requests, so every
            // listed code can back the ImageReader.
            Size[] outputSizes = scalerStreamConfigurationMap.getOutputSizes(35);
            if (outputSizes == null) {
                onError(camera, WHError.errGetCameraResolutionFailed);
                return;
            }

            loadResolutions(outputSizes);

            // With a drawable view, startPreview is not called here; the UI thread hides the
            // previous view and hides then shows the current one.
            if (this.surfaceView != null && this.surfaceView.isAbleToDraw()) {
                LoggerUtil.e("MSVideoStream2", new String[]{"startPreview with preView"});
                ThreadUtil.runInUIThread(new Runnable() {
                    @Override
                    public void run() {

                        stateLock.lock();
                        try {
                            if (previousSurfaceView != null) {
                                previousSurfaceView.setVisibility(View.INVISIBLE);
                            }

                            if (surfaceView != null) {
                                surfaceView.setVisibility(View.INVISIBLE);
                                surfaceView.setVisibility(View.VISIBLE);
                            }
                        } finally {
                            stateLock.unlock();
                        }
                    }
                });
            } else {
                LoggerUtil.e("MSVideoStream2", new String[]{"startPreview directly"});
                startPreview();
            }
            // Reached on both branches, so readiness is reported even when the preview has not
            // started yet; the early error returns skip it.
            notifyPreviewReady();
        } catch (CameraAccessException e) {
            e.printStackTrace();
            onError(camera, WHError.errNoCameraPermission);
            String info = "Camera:" + this.cameraId + " Open error!! reason: " + e.toString();
            LoggerUtil.e("MSVideoStream2", new String[]{info});
            WHLog.logic("camera", "camera open error!!");
        } finally {
            this.stateLock.unlock();
        }
    }

    @Override
    public void setPreviewCallback(IPreviewFrameCallback previewCallback) {
        this.previewCallback = previewCallback;
    }

    @Override
    public void surfaceCreated(int id, SurfaceHolder holder) {
        LoggerUtil.e("MSVideoStream2", new String[]{"surfaceCreated"});
        // surfaceSwitching is cleared first so stopPreview stops restarting on its own; the event
        // then takes the same message path as surfaceDestroyed.
        this.stateLock.lock();
        try {
            this.surfaceSwitching = false;
        } finally {
            this.stateLock.unlock();
        }
        surfaceDestroyed(id, holder);
    }

    @Override
    public void surfaceDestroyed(int id, SurfaceHolder holder) {
        LoggerUtil.e("MSVideoStream2", new String[]{"surfaceDestroyed"});
        int camId, cameraType;
        // Id and type are copied together under stateLock so message 108 carries a consistent pair
        // to the handler thread.
        this.stateLock.lock();
        try {
            camId = this.cameraId;
            cameraType = this.cameraType;
        } finally {
            this.stateLock.unlock();
        }
        if (handler == null) {
            notifyError(WHError.errCameraTaskStopped);
        } else {
            Bundle bundle = new Bundle();
            Message message = handler.obtainMessage();
            message.what = 108;
            bundle.putInt("camera_id", camId);
            bundle.putInt("camera_type", cameraType);
            message.setData(bundle);
            handler.sendMessage(message);
        }
    }

    @Override
    public void surfaceChanged(int id, SurfaceHolder holder, int format, int width, int height) {
        // noop
    }

    @Override
    public ArrayList<Integer> getSupportedVideoSizes() {
        this.stateLock.lock();
        // Returns a copy, and an empty list before the first onOpened, so callers never touch the
        // internal list.
        try {
            if (this.resolutions == null) {
                return new ArrayList<>();
            }

            return new ArrayList<>(this.resolutions);
        } finally {
            this.stateLock.unlock();
        }
    }

    @Override
    public int getVideoSize() {
        this.stateLock.lock();
        try {
            return this.videoSize;
        } finally {
            this.stateLock.unlock();
        }
    }

    @Override
    public int getCameraId() {
        this.stateLock.lock();
        try {
            return this.cameraId;
        } finally {
            this.stateLock.unlock();
        }
    }

    @Override
    public int configure(int videoSize, int fps, int rotation) {

        int err = 0;

        // Checked before locking; without an open device nothing changes and errCameraClosed is
        // returned.
        if (this.cameraDevice == null) {
            err = WHError.errCameraClosed;
            return err;
        }

        this.stateLock.lock();
        try {
            // -1 keeps the current value: configure(-1, 20, r) at 15 fps changes only the rate and
            // leaves the session running.
            if (fps == -1) {
                fps = this.fps;
            }

            if (videoSize == -1) {
                videoSize = this.videoSize;
            }

            // no need change
            if (this.videoSize == videoSize && this.fps == fps) {
                return err;
            }

            String info = "videoSize: " + videoSize + " fps: " + fps;
            LoggerUtil.e("MSVideoStream2", new String[]{info});

            // Only the lower bound applies here: 5 becomes 10 (interval 100 ms), while 60 stays 60
            // (interval 16 ms).
            if (this.fps != fps) {
                if (fps < 10) {
                    this.fps = 10;
                } else {
                    this.fps = fps;
                }
                this.frameIntervalMs = 1000 / this.fps;
            }

            // The size field changes before the session and reader are torn down, so a restart
            // inside stopPreview already uses the new size.
            if (this.videoSize != videoSize) {
                this.videoSize = videoSize;
                // stopPreview does nothing while not previewing; startPreview then rebuilds the
                // reader through selectResolution, which may fall back to another size if the new
                // code is unsupported.
                stopPreview();
                startPreview();
            }
            return err;
        } finally {
            this.stateLock.unlock();
        }
    }

    @Override
    public int getFps() {
        this.stateLock.lock();
        try {
            return this.fps;
        } finally {
            this.stateLock.unlock();
        }
    }

    @Override
    public boolean matches(int cameraId, int cameraType) {
        this.stateLock.lock();
        try {
            if (this.cameraId == cameraId && this.cameraType == cameraType) {
                return true;
            }
            return false;
        } finally {
            this.stateLock.unlock();
        }
    }

    @Override
    public void startPreview() {
        // These flags are read before stateLock is taken; a live or configuring session makes the
        // call return silently.
        if (this.previewing || this.previewPending) {
            return;
        }

        if (this.cameraDevice == null) {
            notifyError(WHError.errCameraClosed);
            return;
        }

        LoggerUtil.e("MSVideoStream2", new String[]{"startPreview"});
        this.stateLock.lock();
        try {
            // Resolves videoSize to a supported code and sets width and height, which
            // createSurface uses for the reader.
            selectResolution(this.videoSize);

            ArrayList<Surface> surfaceList = new ArrayList<>();
            // The reader is created first because its surface must be in the session's output list
            // and in the request targets.
            Surface readerSurface = createSurface();
            if (readerSurface == null) {
                notifyError(WHError.errInitImageReaderFailed);
                return;
            }
            surfaceList.add(readerSurface);

            Surface previewSurface = null;
            // The screen surface is added only when the view reports it can draw; otherwise the
            // session feeds the reader alone.
            if (this.surfaceView != null && this.surfaceView.isAbleToDraw()) {
                SurfaceHolder sufaceHolder = this.surfaceView.getHolder();
                if (sufaceHolder != null) {
                    previewSurface = sufaceHolder.getSurface();
                    surfaceList.add(previewSurface);
                }
            }

            CaptureRequest.Builder captureRequestBuilder = this.cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            captureRequestBuilder.addTarget(readerSurface);
            if (previewSurface != null) {
                captureRequestBuilder.addTarget(previewSurface);
            }
            captureRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, 1);

            this.captureRequest = captureRequestBuilder.build();
            // Session callbacks run on the handler and take stateLock, which this thread holds, so
            // they cannot clear previewPending before it is set below.
            this.cameraDevice.createCaptureSession(
                    surfaceList,
                    new CameraCaptureSession.StateCallback() {

                        @Override
                        public void onConfigureFailed(CameraCaptureSession session) {
                            stateLock.lock();
                            try {
                                // Clearing previewPending lets a later startPreview retry;
                                // previewing stays false, so no frames are delivered.
                                captureSession = null;
                                previewPending = false;
                                LoggerUtil.e("MSVideoStream2", new String[]{"onConfigureFailed"});
                                WHLog.logic("camera", "onConfigureFailed");
                                onError(cameraDevice, WHError.errCameraNotReady);
                            } finally {
                                stateLock.unlock();
                            }
                        }

                        @Override
                        public void onConfigured(CameraCaptureSession session) {
                            stateLock.lock();
                            try {
                                // The session is marked live and first-frame delivery is re-armed
                                // before the repeating request starts; an IllegalStateException
                                // from setRepeatingRequest is only logged and leaves previewing
                                // true.
                                captureSession = session;
                                needFirstFrame = true;
                                previewing = true;
                                previewPending = false;
                                session.setRepeatingRequest(captureRequest, null, handler);
                            } catch (CameraAccessException e) {
                                e.printStackTrace();
                                onError(cameraDevice, WHError.errNoCameraPermission);
                            } catch (IllegalStateException e) {
                                LoggerUtil.e("MSVideoStream2",
                                        new String[]{"setRepeatingRequest with result IllegalStateException"});
                            } finally {
                                stateLock.unlock();
                            }
                        }
                    },
                    this.handler
            );

            previewPending = true;
            // Facing 0 is logged as Front and anything else as Back.
            String info = new StringBuilder().append(this.facing == 0 ? "Front" : "Back")
                                .append(" Camera:")
                                .append(this.cameraId)
                                .append(" Open OK!!").toString();
            LoggerUtil.e("MSVideoStream2", new String[]{info});
            return;
        } catch (CameraAccessException e) {
            // Raised by createCaptureRequest or createCaptureSession and reported as
            // errNoCameraPermission; previewPending is then still false.
            e.printStackTrace();
            onError(this.cameraDevice, WHError.errNoCameraPermission);
        } finally {
            this.stateLock.unlock();
        }
    }

    @Override
    public int start(int videoSize, int fps, int rotation, WHSurfaceView surfaceView, int camId, int camType, USBMonitor.UsbControlBlock usbControlBlock, boolean useCameraData) {
        int ret = WHError.errNoCameraPermission;

        // Both checks run before locking; each failure is reported through notifyError and also
        // returned.
        if (!CameraHardwareManager.hasCameraPermission()) {
            LoggerUtil.e("MSVideoStream2", new String[]{"no camera permission"});
            notifyError(WHError.errNoCameraPermission);
            return ret;
        }

        if (camId < 0) {
            String info = "camera params illegal";
            LoggerUtil.e("MSVideoStream2", new String[]{info});
            notifyError(WHError.errIllegalArgument);
            ret = WHError.errIllegalArgument;
            return ret;
        }

        this.stateLock.lock();
        try {
            // Clamp examples: 5 becomes 10 (interval 100 ms), 60 becomes 30 (33 ms), 24 stays 24
            // (41 ms).
            if (fps < 10) {
                this.fps = 10;
            } else if (fps > 30) {
                this.fps = 30;
            } else {
                this.fps = fps;
            }

            this.frameIntervalMs = 1000 / this.fps;

            this.videoSize = videoSize;
            this.cameraId = camId;
            this.cameraType = camType;
            this.lastFrameTime = System.currentTimeMillis();
            // A return of 0 means only that the open request was issued; the outcome arrives later
            // through onOpened or onError.
            ret = openCamera(camId);

            if (ret != 0) {
                notifyError(ret);
                return ret;
            }

            // The view is stored while stateLock is still held, so onOpened, which needs the same
            // lock, sees it; a null view leaves any previous one in place.
            if (surfaceView != null) {
                this.surfaceView = surfaceView;
                this.surfaceView.addCallback(this);
            }
        } catch (Exception e) {
            // Any exception becomes errThrowException; returns inside try still unlock through
            // finally.
            e.printStackTrace();
            notifyError(WHError.errThrowException);
            return WHError.errThrowException;
        } finally {
            this.stateLock.unlock();
        }

        return 0;
    }

    /**
     * Returns 5 when U shares Y's row stride with pixel stride 2, 4 when U's row stride is half of
     * Y's with pixel stride 1, and -1 otherwise. It also returns -1 for a format other than 35,
     * fewer than three planes, or a crop size different from width by height. For width 640: Y 640
     * and U 640/2 give 5; Y 640 and U 320/1 give 4.
     */
    private int getImageType(Image image) {
        int type = -1;

        if (image.getFormat() != 35) {
            return type;
        }

        Image.Plane[] planes = image.getPlanes();
        if (planes == null || planes.length < 3) {
            return type;
        }

        Rect cropRect = image.getCropRect();
        int cropWidth = cropRect.width();
        int cropHeight = cropRect.height();
        if (cropWidth == this.width && cropHeight == this.height) {
            if (planes[0].getRowStride() != planes[1].getRowStride() || planes[1].getPixelStride() != 2) {
                if (planes[0].getRowStride() == planes[1].getRowStride() * 2 && planes[1].getPixelStride() == 1) {
                    type = 4;
                }
            } else {
                type = 5;
            }
        }
        return type;
    }

    /**
     * The reader is width by height, format 35, with at most two images, and its listener runs on
     * the handler; any exception yields null, which startPreview reports as
     * errInitImageReaderFailed.
     */
    private Surface createSurface() {
        Surface surface = null;
        try {
            this.imageReader = ImageReader.newInstance(this.width, this.height, 35, 2);
            this.imageReader.setOnImageAvailableListener(this, this.handler);
            surface = this.imageReader.getSurface();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return surface;
    }

    /**
     * Keeps only output sizes whose width and height exactly match one of WHVideoSize codes 7 down
     * to 0, then sorts the codes ascending so index 0 holds the smallest; unmatched sizes are
     * skipped.
     */
    private void loadResolutions(Size[] outputSizes) {
        if (this.resolutions == null) {
            this.resolutions = new ArrayList<>();
        } else {
            this.resolutions.clear();
        }

        for (Size outputSize : outputSizes) {
            for (int i = 7; i > -1; i--) {
                WHVideoSize wHVideoSize = WHVideoSize.getWHVideoSize(i);
                if (wHVideoSize.width == outputSize.getWidth() && wHVideoSize.height == outputSize.getHeight()) {
                    this.resolutions.add(wHVideoSize.size);
                }
            }

        }

        // bubble sort, ascending
        for (int pass = this.resolutions.size() - 1; pass > 0; pass--) {
            // Example: [5, 2, 7] becomes [2, 5, 7] in the first pass; the second pass finds
            // nothing to swap.
            for (int index = 0; index < pass; index++) {
                int maxSize = this.resolutions.get(index);
                if (this.resolutions.get(index + 1) < maxSize) {
                    int temSize = this.resolutions.get(index);
                    this.resolutions.set(index, this.resolutions.get(index + 1));
                    this.resolutions.set(index + 1, temSize);
                }
            }
        }
    }

    /**
     * With list [1, 3, 5]: a request for 3 takes code 3's dimensions; a request for 4, or -1,
     * falls back to code 1 and recomputes videoSize from its width and height. An empty list
     * leaves width and height unchanged.
     */
    private void selectResolution(int videoSize) {
        if (videoSize != -1 && this.resolutions != null) {
            // Reset first so that with a specific request and an empty list, videoSize ends as -1.
            this.videoSize = -1;
            for (Integer r1 : this.resolutions) {
                if (r1 == videoSize) {
                    WHVideoSize wHVideoSize = WHVideoSize.getWHVideoSize(videoSize);
                    this.width = wHVideoSize.width;
                    this.height = wHVideoSize.height;
                    this.videoSize = videoSize;
                    return;
                }
            }

            if (this.resolutions.size() == 0) {
                LoggerUtil.e("MSVideoStream2", new String[]{"resolutions set failed !!"});
                return;
            }

            WHVideoSize firstSize = WHVideoSize.getWHVideoSize(this.resolutions.get(0));
            this.width = firstSize.width;
            this.height = firstSize.height;
            this.videoSize = WHVideoSize.getVideoSize(this.width, this.height);
            return;
        }

        if (this.resolutions == null || this.resolutions.size() == 0) {
            LoggerUtil.e("MSVideoStream2", new String[]{"resolutions set failed !!"});
            return;
        }

        WHVideoSize firstSize = WHVideoSize.getWHVideoSize(this.resolutions.get(0));
        this.width = firstSize.width;
        this.height = firstSize.height;
        this.videoSize = WHVideoSize.getVideoSize(this.width, this.height);
    }

    @Override
    public int setPreviewSurface(WHSurfaceView surfaceView) {
        // Requires an open camera, and surfaceView must be non-null because addCallback is called
        // on it unconditionally.
        if (this.cameraDevice == null) {
            return WHError.errCameraClosed;
        }

        this.stateLock.lock();
        try {
            // The switch flag makes the next stopPreview restart the preview; surfaceCreated
            // clears it. The session is not touched here.
            this.surfaceSwitching = true;
            this.previousSurfaceView = this.surfaceView;
            this.surfaceView = surfaceView;
            this.surfaceView.addCallback(this);
        } finally {
            this.stateLock.unlock();
        }

        // On the UI thread the old view is hidden and the new one is hidden then shown; the old
        // reference is kept for stopPreview.
        ThreadUtil.runInUIThread(new Runnable() {
            @Override
            public void run() {

                stateLock.lock();
                try {
                    if (previousSurfaceView != null) {
                        previousSurfaceView.setVisibility(View.INVISIBLE);
                    }

                    if (Camera2VideoStream.this.surfaceView != null) {
                        Camera2VideoStream.this.surfaceView.setVisibility(View.INVISIBLE);
                        Camera2VideoStream.this.surfaceView.setVisibility(View.VISIBLE);
                    }
                } finally {
                    stateLock.unlock();
                }
            }
        });

        return 0;
    }

    /**
     * Id and type are copied under stateLock, then onPreviewError runs under callbackLock; callers
     * such as startPreview may still hold stateLock at that point.
     */
    private void notifyError(int error) {
        int camId, camType;

        this.stateLock.lock();
        try {
            camId = this.cameraId;
            camType = this.cameraType;
        } finally {
            this.stateLock.unlock();
        }

        this.callbackLock.lock();
        try {
            if (this.previewCallback != null) {
                this.previewCallback.onPreviewError(error, camId, camType);
            }
        } finally {
            this.callbackLock.unlock();
        }
    }

    /**
     * Readiness is reported as onPreviewSizeChanged, using the same copy-then-notify sequence as
     * notifyError.
     */
    private void notifyPreviewReady() {
        int camId, camType;
        this.stateLock.lock();
        try {
            camId = this.cameraId;
            camType = this.cameraType;
        } finally {
            this.stateLock.unlock();
        }

        this.callbackLock.lock();
        try {
            if (this.previewCallback != null) {
                this.previewCallback.onPreviewSizeChanged(camId, camType);
            }
        } finally {
            this.callbackLock.unlock();
        }
    }

    /**
     * Returns 0 once the open request is issued; otherwise errCameraAlreadyStart,
     * errCameraNotExist when the facing lookup returns -1, errNoCameraManager, or
     * errThrowException for any exception.
     */
    private int openCamera(int camId) {
        int ret = 0;
        try {
            if (this.cameraDevice != null) {
                return WHError.errCameraAlreadyStart;
            } else {
                String facing = String.valueOf(camId);
                int camFacing = CameraHardwareManager.getCamera2Facing(camId);
                if (camFacing == -1) {
                    ret = WHError.errCameraNotExist;
                    return ret;
                }

                this.facing = camFacing;
                this.cameraManager = (CameraManager) AppContextHolder.getContext().getSystemService(Context.CAMERA_SERVICE);
                if (this.cameraManager == null) {
                    ret = WHError.errNoCameraManager;
                    return ret;
                }

                // The outcome is delivered to this object's onOpened, onDisconnected or onError on
                // the handler thread.
                this.cameraManager.openCamera(facing, this, this.handler);
            }
        } catch (Exception e) {
            this.cameraDevice = null;
            e.printStackTrace();
            String info = "Camera:" + this.cameraId + " Open error!! reason: " + e.toString();
            LoggerUtil.e("MSVideoStream2", new String[]{info});
            WHLog.writeLog(4, 103, "camera", "camera open error!!");
            return WHError.errThrowException;
        }
        return ret;
    }

    @Override
    public void stopPreview() {
        if (previewing) {
            // Cleared before the lock is taken, so images arriving during teardown are dropped by
            // onImageAvailable.
            previewing = false;
            LoggerUtil.e("MSVideoStream2", new String[]{"stopPreview"});
            this.stateLock.lock();
            try {
                if (captureSession != null) {
                    LoggerUtil.e("MSVideoStream2", new String[]{"stopRepeating"});
                    // Repeating capture stops, in-flight captures are aborted and the session is
                    // closed before the reader is released, so no further images reach
                    // onImageAvailable.
                    captureSession.stopRepeating();
                    captureSession.abortCaptures();
                    captureSession.close();
                    captureSession = null;
                }
                releaseImageReader();
            } catch (CameraAccessException e2) {
                e2.printStackTrace();
                notifyError(WHError.errThrowException);
                LoggerUtil.e("MSVideoStream2", new String[]{"stop camera preview failed!"});
                WHLog.logic("camera", "stop camera preview failed!");
            } finally {
                this.stateLock.unlock();
            }

            // The previous view stops receiving surface events; the UI thread then makes it
            // visible and clears the reference.
            stateLock.lock();
            try {
                if (previousSurfaceView != null) {
                    previousSurfaceView.removeCallback(this);
                }
            } finally {
                stateLock.unlock();
            }

            ThreadUtil.runInUIThread(new Runnable() {
                @Override
                public void run() {

                    stateLock.lock();
                    try {
                        if (previousSurfaceView != null) {
                            previousSurfaceView.setVisibility(View.VISIBLE);
                        }
                        previousSurfaceView = null;
                    } finally {
                        stateLock.unlock();
                    }
                }
            });
        }

        // restart only while the preview surface is being switched and not closing
        if (!closing && surfaceSwitching) {
            startPreview();
        }
    }

    /**
     * Close failures are printed and ignored, and in that case the field is not cleared.
     */
    private void releaseImageReader() {
        try {
            if (this.imageReader != null) {
                this.imageReader.close();
                this.imageReader = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
