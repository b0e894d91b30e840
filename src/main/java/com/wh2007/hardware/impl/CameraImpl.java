/*
 * Runs local cameras behind an asynchronous command interface. Most public calls pack their
 * arguments into messages for CameraHandler, whose looper thread invokes the matching CameraCore
 * methods; getters and the photo, angle and mirror setters call CameraCore directly under its
 * locks. setCallback must succeed first, because it queues CameraCore on a worker thread whose run
 * creates the handler; until then, and after release, handler-based calls return
 * errCameraTaskStopped. Streams feed frames back through onPreviewFrame, which validates them,
 * rotates and converts them to I420 in pooled buffers, and optionally mirrors them. It then feeds
 * any pending photo request and hands each frame to the single ILocalDataListener or to the
 * camera's ImageAdapter, and start results and errors reach that listener too.
 */
package com.wh2007.hardware.impl;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.runtime.AppContextHolder;
import app.device.AngleDetector;
import app.core.storage.StorageAware;

import com.wh2007.base.log.WHLog;
import com.wh2007.base.memory.ByteArrayPoolManager;
import com.wh2007.base.thread.main.MainThreadManager;
import com.wh2007.base.thread.work.WorkThreadManager;
import com.wh2007.base.widget.WHSurfaceView;
import com.wh2007.hardware.inter.ICameraCore;
import com.wh2007.hardware.inter.IPreviewDevice;
import com.wh2007.hardware.inter.ILocalDataListener;
import com.wh2007.hardware.inter.IPreviewFrameCallback;
import com.wh2007.hardware.inter.ITakePhotoCallback;
import com.wh2007.include.BaseHardware;
import com.wh2007.include.data.Info;
import com.wh2007.include.data.Record;
import com.wh2007.media.stream.ImageConvert;
import com.wh2007.open.utils.LoggerUtil;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;
import com.wh2007.include.WHError;

/**
 * Holds one CameraCore for its whole lifetime, while the handler and listener fields change over
 * time; outside the constructor each of those two fields is read and written only under its own
 * lock.
 */
public class CameraImpl extends BaseHardware implements ICameraCore, StorageAware {
    /**
     * Dispatches numbered commands to a CameraCore on one looper thread, so startup, stops and
     * parameter changes run one at a time in the order they were sent.
     */
    private static class CameraHandler extends Handler {

        /**
         * Weak so a queued message cannot keep the core alive; once a stop clears it, every later
         * message returns early.
         */
        WeakReference<CameraCore> cameraCoreRef;

        /**
         * True only when this handler's looper was prepared by CameraCore.run, so a stop quits
         * only a loop that this code started.
         */
        boolean ownsLooper;

        /**
         * Binds to the calling thread's looper; CameraCore.run calls this right after
         * Looper.prepare, so that is the newly prepared loop.
         */
        CameraHandler(CameraCore cameraCore) {
            this.cameraCoreRef = new WeakReference<>(cameraCore);
            this.ownsLooper = true;
        }

        /**
         * Used when the worker thread already has a looper; ownsLooper keeps its default of false,
         * so a stop leaves that loop running.
         */
        CameraHandler(CameraCore cameraCore, Looper looper) {
            super(looper);

            this.cameraCoreRef = new WeakReference<>(cameraCore);
        }

        /**
         * Queues command 101, which stops every camera, drops pending messages and detaches the
         * handler from the core.
         */
        void requestStop() {
            this.sendEmptyMessage(101);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // getData returns an empty Bundle when none was set, and getInt on a missing key
            // yields 0, so a command sent without ids reads camera 0, type 0.
            Bundle bundle = msg.getData();
            CameraCore cameraCore = this.cameraCoreRef.get();
            // The core has been collected or detached by an earlier stop, so the message is
            // ignored.
            if (cameraCore == null) {
                return;
            }

            switch (msg.what) {
                // Stop command: after all cameras stop, pending commands are discarded and the
                // reference is cleared, so nothing queued behind it reaches the core.
                case 101:
                    cameraCore.stopAll();
                    removeCallbacksAndMessages(null);
                    this.cameraCoreRef.clear();
                    // Quitting ends the Looper.loop call in CameraCore.run, which lets that worker
                    // thread return.
                    if (this.ownsLooper) {
                        getLooper().quit();
                    }
                    return;
                // Open with useCameraData set; the CameraInfo travels in msg.obj.
                case 102:
                    cameraCore.startCamera((CameraInfo) msg.obj, true);
                    return;
                // If the camera being stopped is the one still starting, the start state is ended
                // and its timeout cancelled first, so the timeout cannot later report on a removed
                // camera; no start result is sent on this path.
                case 103:
                    int camera_id = bundle.getInt("camera_id");
                    int camera_type = bundle.getInt("camera_type");
                    if (cameraCore.isStartingCamera(camera_id, camera_type)) {
                        cameraCore.clearStarting();
                        removeMessages(109);
                    }
                    cameraCore.stopCameraInstance(camera_id, camera_type);
                    return;
                // Stops every camera but, unlike 101, keeps the handler and its looper in use.
                case 104:
                    cameraCore.stopAll();
                    return;
                case 105:
                    cameraCore.setVideoParams(bundle.getInt("camera_id"), bundle.getInt("camera_type"), bundle.getInt("camera_size"), bundle.getInt("camera_fps"), bundle.getInt("camera_preview_rotate"));
                    return;
                case 106:
                    cameraCore.setPreviewSurface(bundle.getInt("camera_id"), bundle.getInt("camera_type"), (WHSurfaceView) msg.obj);
                    return;
                case 107:
                    cameraCore.beginPreview(bundle.getInt("camera_id"), bundle.getInt("camera_type"));
                    return;
                case 108:
                    cameraCore.startPreview(bundle.getInt("camera_id"), bundle.getInt("camera_type"));
                    return;
                // Start timeout armed by onPreviewSizeChanged; it reports code -1, and
                // notifyStartResult then stops that camera and clears its state.
                case 109:
                    cameraCore.notifyStartResult(-1, bundle.getInt("camera_id"), bundle.getInt("camera_type"));
                    return;
                // Open with useCameraData cleared, which also registers an ImageAdapter task for
                // the camera.
                case 110:
                    cameraCore.startCamera((CameraInfo) msg.obj, false);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Owns the open streams and all per-camera state keyed by the string from
     * CameraHardwareManager.joinIds, and is the IPreviewFrameCallback for every stream it starts.
     * Each collection has its own lock. The start-tracking fields have no lock and are written
     * both by handler commands and by the preview callbacks.
     */
    private class CameraCore implements Runnable, IPreviewFrameCallback {
        /**
         * ImageAdapter queues for the non-listener path of onPreviewFrame; addTask keeps at most
         * one per pair of ids.
         */
        LinkedList<ImageAdapter> tasks;
        /**
         * Started streams, found by id and type through IPreviewDevice.matches.
         */
        LinkedList<IPreviewDevice> cameras;
        ReentrantLock tasksLock;
        /**
         * Pending photo requests, stored with their minimum spacing in ms and their last capture
         * time; all three maps are guarded by photoLock and are added to or cleared together.
         */
        Map<String, PhotoTask> photoTasks;
        Map<String, Long> photoIntervals;
        Map<String, Long> photoLastTimes;
        /**
         * Last rotation applied per camera, which updateRotation uses to flag rotation changes; it
         * is a ConcurrentHashMap, so it is used without an explicit lock.
         */
        Map<String, Integer> lastRotations;
        /**
         * Extra data angle per camera, added to each frame's rotation; a missing entry means 0.
         */
        Map<String, Integer> dataAngles;
        /**
         * Per-camera mirror switch applied in onPreviewFrame; a missing entry means off.
         */
        Map<String, Boolean> mirrors;
        ReentrantLock camerasLock;
        ReentrantLock photoLock;
        ReentrantLock dataAngleLock;
        ReentrantLock mirrorLock;
        /**
         * Start tracking: markStarting sets it and clearStarting resets it, so only one camera can
         * be starting at a time.
         */
        private boolean starting;
        private int startingId;
        private int startingType;
        /**
         * Frames seen from the starting camera: counted from 0 after markStarting and -1 when
         * idle.
         */
        private int startFrameCount;
        // [0]: rotation angle of the current frame, [1]: 1 when the rotation changed
        private int[] rotationState;
        /**
         * Fixed at construction; for type 0 it selects Camera2VideoStream over CameraStream.
         */
        private boolean useCamera2;

        /**
         * A pending photo request. deliverPhoto copies a frame into it and queues it on a worker
         * thread, which converts the frame to a Bitmap and posts that Bitmap to the callback on
         * the main thread. A repeating request reuses the same instance for every capture.
         */
        private class PhotoTask implements Runnable {
            int height;
            byte[] mData;
            byte[] mRgbData;
            int cameraId;
            int cameraType;
            /**
             * Guards the frame copy, the size, the ready flag and the callback, which are shared
             * by the frame thread, the worker and the main thread.
             */
            ReentrantLock lock;
            ITakePhotoCallback callback;
            /**
             * When true the request is cancelled after its first delivered Bitmap.
             */
            boolean once;
            int width;
            /**
             * True between setFrame and the next conversion, so a queued run without a fresh frame
             * does nothing.
             */
            boolean ready;

            PhotoTask(int cameraId, int cameraType, ITakePhotoCallback callback, boolean once) {
                this.ready = false;
                this.lock = new ReentrantLock();
                this.cameraId = cameraId;
                this.cameraType = cameraType;
                this.callback = callback;
                this.once = once;
            }

            /**
             * Copies the frame because the caller's pooled buffer is released or handed on right
             * afterwards. The copy buffer is kept while the length stays the same, so successive
             * 460,800-byte frames share one array.
             */
            void setFrame(int width, int height, byte[] data) {
                this.lock.lock();
                try {
                    this.width = width;
                    this.height = height;
                    if (this.mData == null || data.length != this.mData.length) {
                        this.mData = new byte[data.length];
                    }

                    System.arraycopy(data, 0, this.mData, 0, data.length);
                    this.ready = true;
                } finally {
                    this.lock.unlock();
                }
            }

            @Override
            public void run() {
                boolean cancel = false;
                this.lock.lock();
                try {
                    // Returns at once if no new frame has arrived since the last run or the stored
                    // size is unusable.
                    if (!this.ready || this.width <= 0 || this.height <= 0) {
                        return;
                    }

                    // The multiplication binds tighter than the shift, so this is four bytes per
                    // ARGB pixel: 640 by 480 gives 307,200 pixels and 1,228,800 bytes.
                    int argb_data_length = this.width * this.height << 2;
                    if (this.mRgbData == null || argb_data_length != this.mRgbData.length) {
                        this.mRgbData = new byte[argb_data_length];
                    }

                    ImageConvert.I420ToARGB(this.mData, this.mRgbData, this.width, this.height);
                    Bitmap bitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);

                    bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(this.mRgbData));
                    // The callback runs later on the main thread, so it rereads the callback under
                    // the task lock there rather than capturing it here.
                    MainThreadManager.queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            ITakePhotoCallback callback;
                            PhotoTask.this.lock.lock();
                            try {
                                callback = PhotoTask.this.callback;
                            } finally {
                                PhotoTask.this.lock.unlock();
                            }

                            if (callback != null) {
                                callback.onTakePhoto(PhotoTask.this.cameraId, PhotoTask.this.cameraType, bitmap);
                            }
                        }
                    });
                    // Cleared so that a second queued run for the same frame is skipped.
                    this.ready = false;
                    cancel = this.once;
                } finally {
                    this.lock.unlock();
                }

                // cancelPhoto takes photoLock, and deliverPhoto takes photoLock before this task's
                // lock in setFrame. Calling it only after unlocking keeps that lock order instead
                // of reversing it.
                if (cancel) {
                    CameraCore.this.cancelPhoto(this.cameraId, this.cameraType);
                }
            }
        }

        /**
         * Only initialises state; the command handler is created later by run, once setCallback
         * queues this core on a worker thread.
         */
        CameraCore(boolean isCamera2Enabled) {
            this.starting = false;

            this.startingId = -1;
            this.startingType = -1;
            this.startFrameCount = 0;
            this.rotationState = new int[2];
            this.tasks = new LinkedList<>();
            this.cameras = new LinkedList<>();
            this.photoTasks = new HashMap<>();
            this.photoIntervals = new HashMap<>();
            this.photoLastTimes = new HashMap<>();
            this.dataAngles = new HashMap<>();
            this.lastRotations = new ConcurrentHashMap<>();
            this.mirrors = new HashMap<>();
            this.tasksLock = new ReentrantLock();
            this.camerasLock = new ReentrantLock();
            this.dataAngleLock = new ReentrantLock();
            this.photoLock = new ReentrantLock();
            this.mirrorLock = new ReentrantLock();

            this.useCamera2 = isCamera2Enabled;
        }

        /**
         * Adds two angles modulo 360, so 270 and 180 give 90.
         */
        private int computeRotation(int dataAngle, int globalAngle) {
            return (dataAngle + globalAngle) % 360;
        }

        /**
         * Reads the per-camera mirror switch under mirrorLock; an unknown camera reads as not
         * mirrored.
         */
        private boolean isMirror(int cameraId, int cameraType) {
            String key = CameraHardwareManager.joinIds(cameraId, cameraType);
            this.mirrorLock.lock();
            try {
                Boolean mirrorEnabled = this.mirrors.get(key);
                if (mirrorEnabled == null) {
                    return false;
                }

                return mirrorEnabled;
            } finally {
                this.mirrorLock.unlock();
            }
        }

        /**
         * Runs on the camera handler thread. Every failure is reported through notifyStartResult
         * with a negative code; success is reported later by onFrameReady once frames arrive.
         */
        void startCamera(CameraInfo cameraInfo, boolean useCameraData) {
            // A second start while one is pending is refused through notifyData, not
            // notifyStartResult, so the pending start keeps its state and timeout and no camera is
            // stopped.
            if (isStarting()) {
                LoggerUtil.e("CameraCore", new String[]{"there is another camera starting now!"});
                CameraImpl.this.notifyData(WHError.errCameraTaskBusy, cameraInfo.getCameraID(), cameraInfo.getCameraType());
            } else if (getHandler() == null) {
                LoggerUtil.e("CameraCore", new String[]{"camera task is already stopped!"});
                notifyStartResult(WHError.errCameraTaskStopped, cameraInfo.getCameraID(), cameraInfo.getCameraType());
            } else {
                // Marked before any stream is touched, so frames and errors from the new stream
                // count toward this start.
                markStarting(cameraInfo.getCameraID(), cameraInfo.getCameraType());
                // camerasLock is reentrant, so the notifyStartResult calls below can stop cameras
                // while this thread already holds the lock.
                this.camerasLock.lock();
                try {
                    // With force-one, every other camera is stopped first. In both cases a stream
                    // already open under these ids is returned here.
                    IPreviewDevice existing = cameraInfo.isForceOne() ? stopCamerasExcept(cameraInfo.getCameraID(), cameraInfo.getCameraType()) : findCamera(cameraInfo.getCameraID(), cameraInfo.getCameraType());
                    if (existing != null) {
                        LoggerUtil.e("CameraCore", new String[]{"camera with id: " + cameraInfo.getCameraID() + " & type: " + cameraInfo.getCameraType() + " already started!"});
                        // A nonzero code makes notifyStartResult stop and remove the camera that
                        // was already running under these ids.
                        notifyStartResult(WHError.errCameraAlreadyStart, cameraInfo.getCameraID(), cameraInfo.getCameraType());
                        return;
                    }

                    switch (cameraInfo.getCameraType()) {
                        case 0:
                            IPreviewDevice videoStream;
                            if (this.useCamera2) {
                                // When Camera2 is in use, only one type 0 stream may be open.
                                if (countCameras(0) > 0) {
                                    LoggerUtil.e("CameraCore", new String[]{"can not run double camera2!"});
                                    notifyStartResult(WHError.errUnsupportedOpen, cameraInfo.getCameraID(), cameraInfo.getCameraType());
                                    return;
                                }

                                videoStream = new Camera2VideoStream(CameraImpl.this.getHandler());
                            } else {
                                videoStream = new CameraStream(CameraImpl.this.getHandler());
                            }
                            // Added before start so that callbacks fired during start, and the
                            // setDataAngle and setMirrorEnabled calls below, can find the stream
                            // through findCamera.
                            this.cameras.add(videoStream);

                            // Registering this core sends the stream's frames, size changes and
                            // errors to onPreviewFrame, onPreviewSizeChanged and onPreviewError.
                            videoStream.setPreviewCallback(this);
                            videoStream.start(cameraInfo.getCameraVideoSize(), cameraInfo.getCameraFps(), cameraInfo.getPreviewRotation(), cameraInfo.getPreSurfaceView(), cameraInfo.getCameraID(), cameraInfo.getCameraType(), cameraInfo.getControlBlock(), useCameraData);
                            break;
                        case 1:
                            // Only one type 1 stream may be open at a time.
                            if (countCameras(1) > 0) {
                                LoggerUtil.e("CameraCore", new String[]{"can not run double usb camera!"});
                                notifyStartResult(WHError.errUnsupportedOpen, cameraInfo.getCameraID(), cameraInfo.getCameraType());
                                return;
                            }

                            // Type 1 is refused with errUnsupportedCameraType whenever
                            // AppContextHolder.isAvailable returns true.
                            if (AppContextHolder.isAvailable()) {
                                notifyStartResult(WHError.errUnsupportedCameraType, cameraInfo.getCameraID(), cameraInfo.getCameraType());
                                return;
                            }

                            UvcVideoStream uvcVideoStream = new UvcVideoStream(CameraImpl.this.getHandler());
                            this.cameras.add(uvcVideoStream);
                            uvcVideoStream.setPreviewCallback(this);
                            uvcVideoStream.start(cameraInfo.getCameraVideoSize(), cameraInfo.getCameraFps(), cameraInfo.getPreviewRotation(), cameraInfo.getPreSurfaceView(), cameraInfo.getCameraID(), cameraInfo.getCameraType(), cameraInfo.getControlBlock(), useCameraData);
                            break;
                        // Any other type is unsupported, and nothing has been added to the stream
                        // list.
                        default:
                            notifyStartResult(WHError.errUnsupportedCameraType, cameraInfo.getCameraID(), cameraInfo.getCameraType());
                            return;
                    }
                } finally {
                    this.camerasLock.unlock();
                }
                // Both calls take camerasLock again; they return errCameraClosed only when the
                // stream is no longer listed, and that code is ignored here.
                setDataAngle(cameraInfo.getCameraID(), cameraInfo.getCameraType(), cameraInfo.getCameraDataAngle());
                setMirrorEnabled(cameraInfo.getCameraID(), cameraInfo.getCameraType(), cameraInfo.isMirror());
                // Without useCameraData, a task is registered so that frames not delivered to the
                // listener are queued to it.
                if (!useCameraData) {
                    addTask(cameraInfo.getCameraID(), cameraInfo.getCameraType());
                }
            }
        }

        /**
         * Registers the ImageAdapter that receives this camera's frames; a repeated call with the
         * same ids keeps the existing adapter instead of adding a second one.
         */
        void addTask(int cameraId, int cameraType) {
            this.tasksLock.lock();
            try {
                ImageAdapter task = null;
                Iterator<ImageAdapter> iterator = this.tasks.iterator();
                while (iterator.hasNext()) {
                    ImageAdapter next = iterator.next();
                    if (next.matches(cameraId, cameraType)) {
                        task = next;
                        break;
                    }
                }

                if (task == null) {
                    task = new ImageAdapter(cameraId, cameraType);
                    this.tasks.add(task);
                }
            } finally {
                this.tasksLock.unlock();
            }
        }

        /**
         * Read without a lock, like the other start-tracking fields.
         */
        boolean isStarting() {
            return this.starting;
        }

        /**
         * Also used by notifyStartResult, so any result ends the starting state.
         */
        void clearStarting() {
            this.starting = false;
            this.startingId = -1;
            this.startingType = -1;
            this.startFrameCount = -1;
        }

        // the starting camera counts as started after five frames
        void onFrameReady(int current_camera_id, int current_camera_type) {
            // Frames from other cameras, or any frame while nothing is starting, are ignored.
            if (isStarting() && current_camera_id == this.startingId && current_camera_type == this.startingType) {
                this.startFrameCount++;
                // notifyStartResult clears the starting state, so frames after the fifth fall into
                // the ignored branch and success is reported once.
                if (this.startFrameCount >= 5) {
                    notifyStartResult(0, current_camera_id, current_camera_type);
                }
            }
        }

        /**
         * A missing entry reads as 0, so a camera with no stored angle uses only the device and
         * global angles in updateRotation.
         */
        int getDataAngle(int cameraId, int cameraType) {
            String key = CameraHardwareManager.joinIds(cameraId, cameraType);
            this.dataAngleLock.lock();
            try {
                Integer value = this.dataAngles.get(key);
                if (value == null) {
                    value = 0;
                }

                return value;
            } finally {
                this.dataAngleLock.unlock();
            }
        }

        /**
         * -1 signals that no stream is open under these ids.
         */
        int getFps(int camera_id, int camera_type) {
            this.camerasLock.lock();
            try {
                IPreviewDevice camera = findCamera(camera_id, camera_type);

                if (camera == null) {
                    return -1;
                }

                return camera.getFps();
            } finally {
                this.camerasLock.unlock();
            }
        }

        /**
         * Returns null when the camera is not open, through toCameraInfo.
         */
        CameraInfo getCameraInfo(int cameraId, int cameraType) {
            this.camerasLock.lock();
            try {
                return toCameraInfo(findCamera(cameraId, cameraType));
            } finally {
                this.camerasLock.unlock();
            }
        }

        int getVideoSize(int camera_id, int camera_type) {
            this.camerasLock.lock();
            try {
                IPreviewDevice camera = findCamera(camera_id, camera_type);

                if (camera == null) {
                    return -1;
                }

                return camera.getVideoSize();
            } finally {
                this.camerasLock.unlock();
            }
        }

        /**
         * Returns an empty list, not null, for an unopened camera.
         */
        ArrayList<Integer> getSupportedVideoSizes(int camera_id, int camera_type) {
            this.camerasLock.lock();
            try {
                IPreviewDevice camera = findCamera(camera_id, camera_type);

                if (camera == null) {
                    return new ArrayList<>();
                }

                return camera.getSupportedVideoSizes();
            } finally {
                this.camerasLock.unlock();
            }
        }

        /**
         * Returns the live adapter that getCameraStream hands to callers. It is null when the
         * camera is not open or was opened with useCameraData, since no task is added then.
         */
        ImageAdapter findTask(int cameraId, int cameraType) {
            this.tasksLock.lock();
            try {
                for (ImageAdapter task : this.tasks) {
                    if (task.matches(cameraId, cameraType)) {
                        return task;
                    }
                }

                return null;
            } finally {
                this.tasksLock.unlock();
            }
        }

        /**
         * Caller must hold camerasLock. Returns the first stream matching these ids, or null.
         */
        IPreviewDevice findCamera(int camera_id, int camera_type) {
            for (IPreviewDevice camera : this.cameras) {
                if (camera.matches(camera_id, camera_type)) {
                    return camera;
                }
            }

            return null;
        }

        /**
         * True only while the start for these exact ids is pending.
         */
        boolean isStartingCamera(int cameraId, int cameraType) {
            return this.starting && this.startingId == cameraId && this.startingType == cameraType;
        }

        /**
         * Drops every piece of per-camera state for these ids: the photo request, mirror switch,
         * data angle, last rotation and ImageAdapter task. It leaves the stream list alone; both
         * callers remove the stream themselves.
         */
        void removeCamera(int cameraId, int cameraType) {
            String key = CameraHardwareManager.joinIds(cameraId, cameraType);

            this.photoLock.lock();
            try {
                this.photoTasks.remove(key);
                this.photoIntervals.remove(key);
                this.photoLastTimes.remove(key);
            } finally {
                this.photoLock.unlock();
            }

            this.mirrorLock.lock();
            try {
                this.mirrors.remove(key);
            } finally {
                this.mirrorLock.unlock();
            }

            this.dataAngleLock.lock();
            try {
                this.dataAngles.remove(key);
            } finally {
                this.dataAngleLock.unlock();
            }

            // lastRotations is concurrent, so this removal takes no lock.
            this.lastRotations.remove(key);
            this.tasksLock.lock();
            try {
                removeTasks(cameraId, cameraType);
            } finally {
                this.tasksLock.unlock();
            }
        }

        /**
         * Removes every adapter matching these ids, and any null entries. It takes tasksLock
         * itself, which the reentrant lock allows even when the caller already holds it.
         */
        void removeTasks(int camera_id, int camera_type) {
            this.tasksLock.lock();
            try {
                Iterator<ImageAdapter> iterator = this.tasks.iterator();
                while (iterator.hasNext()) {
                    ImageAdapter task = iterator.next();
                    if (task == null) {
                        iterator.remove();
                    } else if (task.matches(camera_id, camera_type)) {
                        iterator.remove();
                    }
                }
            } finally {
                this.tasksLock.unlock();
            }
        }

        /**
         * The frame count restarts at 0, and onFrameReady reports success when it reaches five.
         */
        void markStarting(int cameraId, int cameraType) {
            this.starting = true;
            this.startingId = cameraId;
            this.startingType = cameraType;
            this.startFrameCount = 0;
        }

        /**
         * Ends the pending start with a result. A nonzero code also stops the camera and clears
         * its state. In every case the five-second timeout is cancelled and the code goes to the
         * listener through onLocalEvent, where 0 means started.
         */
        void notifyStartResult(int error_code, int camera_id, int camera_type) {
            clearStarting();
            if (error_code != 0) {
                stopCameraInstance(camera_id, camera_type);
            }

            // The handler is null after release; no timeout is cancelled then.
            Handler cameraHandler = CameraImpl.this.getHandler();
            if (cameraHandler != null) {
                cameraHandler.removeMessages(109);
            }

            CameraImpl.this.notifyData(error_code, camera_id, camera_type);
        }

        /**
         * Caller must hold camerasLock. Stops, unhooks and removes every camera not matching
         * these ids and returns the matching one, if any, that was kept.
         */
        IPreviewDevice stopCamerasExcept(int cameraId, int cameraType) {
            IPreviewDevice keptCamera = null;
            Iterator<IPreviewDevice> iterator = this.cameras.iterator();
            while (iterator.hasNext()) {
                IPreviewDevice checkCamera = iterator.next();
                if (checkCamera == null) {
                    iterator.remove();
                } else if (!checkCamera.matches(cameraId, cameraType)) {
                    // Preview stops and the callback is detached before removal, so the stream no
                    // longer reports to this core.
                    checkCamera.stopPreview();
                    checkCamera.setPreviewCallback(null);

                    iterator.remove();
                    // removeCamera does not touch the stream list, so calling it mid-iteration
                    // leaves the iterator usable.
                    removeCamera(checkCamera.getCameraId(), checkCamera.getCameraType());
                } else {
                    keptCamera = checkCamera;
                }
            }

            return keptCamera;
        }

        /**
         * Stops every stream and clears its state; the start-tracking fields are not changed.
         */
        void stopAll() {
            this.camerasLock.lock();
            try {
                // Passing -1, -1 stops every camera that does not match those ids.
                stopCamerasExcept(-1, -1);
            } finally {
                this.camerasLock.unlock();
            }
        }

        /**
         * Caller must hold camerasLock; counts streams whose getCameraType equals the given value.
         */
        int countCameras(int real_data_type) {
            int count = 0;
            for (IPreviewDevice camera : this.cameras) {
                if (camera.getCameraType() == real_data_type) {
                    count++;
                }
            }

            return count;
        }

        /**
         * Runs for command 107; it logs and returns when the camera is not open, as startPreview
         * does for 108.
         */
        void beginPreview(int camera_id, int camera_type) {
            this.camerasLock.lock();
            try {
                IPreviewDevice id_camera = findCamera(camera_id, camera_type);

                if (id_camera == null) {
                    LoggerUtil.e("CameraCore", new String[]{"camera with id: " + camera_id + " type: " + camera_type + " unopened"});
                    return;
                }

                id_camera.beginPreview();
            } finally {
                this.camerasLock.unlock();
            }
        }

        void startPreview(int camera_id, int camera_type) {
            this.camerasLock.lock();
            try {
                IPreviewDevice id_camera = findCamera(camera_id, camera_type);

                if (id_camera == null) {
                    LoggerUtil.e("CameraCore", new String[]{"camera with id: " + camera_id + " type: " + camera_type + " unopened"});
                    return;
                }

                id_camera.startPreview();
            } finally {
                this.camerasLock.unlock();
            }
        }

        /**
         * Stops and removes every stream matching these ids, then clears their per-camera
         * state outside camerasLock.
         */
        void stopCameraInstance(int cameraId, int cameraType) {
            // The stream list is edited under camerasLock, then removeCamera runs after the lock
            // is released and takes the state locks on its own. State is cleared even when no
            // stream matched.
            this.camerasLock.lock();
            try {
                Iterator<IPreviewDevice> iterator = this.cameras.iterator();
                while (iterator.hasNext()) {
                    IPreviewDevice current_camera = iterator.next();

                    if (current_camera == null) {
                        iterator.remove();
                    } else if (current_camera.matches(cameraId, cameraType)) {
                        current_camera.stopPreview();
                        current_camera.setPreviewCallback(null);

                        iterator.remove();
                    }
                }
            } finally {
                this.camerasLock.unlock();
            }

            removeCamera(cameraId, cameraType);
        }

        /**
         * Built under camerasLock as a snapshot, so later opens or stops do not change the
         * returned list.
         */
        ArrayList<CameraInfo> getCameraInfos() {
            ArrayList<CameraInfo> infoArrayList = new ArrayList<>();
            this.camerasLock.lock();
            try {
                for (IPreviewDevice camera : this.cameras) {
                    if (camera == null) {
                        continue;
                    }
                    infoArrayList.add(toCameraInfo(camera));
                }
            } finally {
                this.camerasLock.unlock();
            }

            return infoArrayList;
        }

        /**
         * Combines what the stream reports with the data angle and mirror switch kept in this
         * core; returns null for a null stream.
         */
        CameraInfo toCameraInfo(IPreviewDevice anotherCamera) {
            if (anotherCamera == null) {
                return null;
            }

            CameraInfo.Builder builder = new CameraInfo.Builder();
            builder.setCameraID(anotherCamera.getCameraId()).setCameraType(anotherCamera.getCameraType()).setFacing(anotherCamera.getFacing()).setFps(anotherCamera.getFps()).setVideoSize(anotherCamera.getVideoSize()).setPreviewRotation(anotherCamera.getPreviewRotation()).setDataAngle(getDataAngle(anotherCamera.getCameraId(), anotherCamera.getCameraType())).setMirror(isMirror(anotherCamera.getCameraId(), anotherCamera.getCameraType()));

            return builder.getCamera();
        }

        /**
         * Refuses to reconfigure the camera whose start is pending, and only logs it. The public
         * setVideoParams has already returned 0, so the caller is not told. setFps, setVideoSize
         * and setPreviewRotation pass -1 for the two values they do not set.
         */
        void setVideoParams(int camera_id, int camera_type, int video_size, int fps, int preview_rotation) {
            if (!isStarting() || this.startingId != camera_id || this.startingType != camera_type) {
                this.camerasLock.lock();
                try {
                    IPreviewDevice id_camera = findCamera(camera_id, camera_type);
                    if (id_camera == null) {
                        LoggerUtil.e("CameraCore", new String[]{"camera with id: " + camera_id + " type: " + camera_type + " unopened"});
                        return;
                    }

                    id_camera.configure(video_size, fps, preview_rotation);
                } finally {
                    this.camerasLock.unlock();
                }
            } else {
                LoggerUtil.e("CameraCore", new String[]{"this camera is starting now!"});
            }
        }

        /**
         * Uses the same start guard as setVideoParams, here for swapping the preview surface.
         */
        void setPreviewSurface(int camera_id, int camera_type, WHSurfaceView whSurfaceView) {
            if (!isStarting() || this.startingId != camera_id || this.startingType != camera_type) {
                this.camerasLock.lock();
                try {
                    IPreviewDevice id_camera = findCamera(camera_id, camera_type);
                    if (id_camera == null) {
                        LoggerUtil.e("CameraCore", new String[]{"camera with id: " + camera_id + " type: " + camera_type + " unopened"});
                        return;
                    }

                    id_camera.setPreviewSurface(whSurfaceView);
                } finally {
                    this.camerasLock.unlock();
                }
            } else {
                LoggerUtil.e("CameraCore", new String[]{"this camera is starting now!"});
            }
        }

        /**
         * Runs on a worker thread queued by setCallback. On a thread without a looper it prepares
         * one, publishes a handler that owns it, and blocks in Looper.loop until command 101 quits
         * it. On a thread that already has a looper it only publishes a handler bound to that
         * looper and returns.
         */
        @Override
        public void run() {
            Looper looper = Looper.myLooper();

            if (looper == null) {
                Looper.prepare();
                CameraImpl.this.setCameraHandler(new CameraHandler(this));
                Looper.loop();
                return;
            }

            CameraImpl.this.setCameraHandler(new CameraHandler(this, looper));
        }

        /**
         * Removes the request, its interval and its last time; a PhotoTask already queued on the
         * worker still runs with the frame it holds.
         */
        void cancelPhoto(int camera_id, int camera_type) {
            String key = CameraHardwareManager.joinIds(camera_id, camera_type);
            this.photoLock.lock();
            try {
                this.photoTasks.remove(key);
                this.photoIntervals.remove(key);
                this.photoLastTimes.remove(key);
            } finally {
                this.photoLock.unlock();
            }
        }

        /**
         * Rejects an unopened camera with errCameraClosed; otherwise it stores the angle, which
         * updateRotation adds to every later frame's rotation.
         */
        int setDataAngle(int camera_id, int camera_type, int angle) {
            this.camerasLock.lock();
            try {
                IPreviewDevice id_camera = findCamera(camera_id, camera_type);
                if (id_camera == null) {
                    return WHError.errCameraClosed;
                }
            } finally {
                this.camerasLock.unlock();
            }

            String key = CameraHardwareManager.joinIds(camera_id, camera_type);
            this.dataAngleLock.lock();
            try {
                this.dataAngles.put(key, angle);
            } finally {
                this.dataAngleLock.unlock();
            }

            return 0;
        }

        @Override
        public void onPreviewError(int error_code, int camera_id, int camera_type) {
            if (isStarting()) {
                notifyStartResult(error_code, camera_id, camera_type);
                return;
            }

            ILocalDataListener localDataListener = CameraImpl.this.getCallback();
            if (localDataListener != null) {
                localDataListener.onLocalError(error_code, camera_id, camera_type);
            }
        }

        /**
         * Arms a five-second start timeout (109). If five frames arrive first, notifyStartResult
         * removes it; otherwise the start fails with -1.
         */
        @Override
        public void onPreviewSizeChanged(int camera_id, int camera_type) {
            Handler cameraHandler = CameraImpl.this.getHandler();
            if (cameraHandler == null) {
                notifyStartResult(WHError.errCameraTaskStopped, camera_id, camera_type);
                return;
            }

            // The ids travel in a bundle so that command 109 reports the failure for this camera.
            Bundle bundle = new Bundle();
            bundle.putInt("camera_id", camera_id);
            bundle.putInt("camera_type", camera_type);
            Message message = cameraHandler.obtainMessage();
            message.what = 109;
            message.setData(bundle);
            cameraHandler.sendMessageDelayed(message, (long) 5000);
        }

        /**
         * Called for every frame. Each frame first counts toward a pending start, before any
         * validation. It is then checked, rotated into an I420 buffer from ByteArrayPoolManager,
         * optionally mirrored and offered to a photo request. Finally it is owned by the listener
         * or an ImageAdapter, or returned to the pool.
         */
        @Override
        public void onPreviewFrame(int camera_id, int camera_type, int data_angle, int global_angle, int real_data_type, byte[] real_data, ByteBuffer y_buffer, ByteBuffer u_buffer, ByteBuffer v_buffer, int length, int height, int width, int fps, boolean is_global_mirror, boolean is_data_need_detect_mirror) {
            onFrameReady(camera_id, camera_type);
            // Frames with no size, or with an fps outside 10 to 30, are dropped and their raw
            // buffer goes back to the stream.
            if (length <= 0 || height <= 0 || width <= 0 || fps > 30 || fps < 10) {
                recycleRawBuffer(real_data, camera_id, camera_type);
                return;
            }

            switch (real_data_type) {
                case 0:
                    // Data type 0 uses two bytes per pixel, so 640 by 480 needs 614,400 bytes.
                    if (real_data == null || length != ((height * width) << 1)) {
                        recycleRawBuffer(real_data, camera_id, camera_type);
                        return;
                    }
                    break;
                case 1:
                case 2:
                case 3:
                    // Types 1 to 3 use one byte per pixel plus half that again, so 640 by 480
                    // needs 460,800 bytes.
                    if (real_data == null || length != (((height * width) * 3) >> 1)) {
                        recycleRawBuffer(real_data, camera_id, camera_type);
                        return;
                    }
                    break;
                case 4:
                    // Type 4 arrives as three plane buffers, and all three must be present.
                    if (u_buffer == null) {
                        return;
                    }
                    // falls through to the Y and V buffer check
                case 5:
                    if (y_buffer == null || v_buffer == null) {
                        return;
                    }
                    break;
                case 6:
                    if (y_buffer == null || length != ((height * width) << 1)) {
                        return;
                    }

                    break;
                default:
                    return;
            }

            // Fills rotationState with this frame's angle and the rotation-changed flag.
            updateRotation(camera_id, camera_type, data_angle, global_angle);

            int raw_height;
            int raw_width;
            // Quarter turns swap the dimensions: a frame 640 wide and 480 high, rotated by 90,
            // gets raw_height 640 and raw_width 480.
            if (this.rotationState[0] == 90 || this.rotationState[0] == 270) {
                raw_height = width;
                raw_width = height;
            } else {
                raw_height = height;
                raw_width = width;
            }

            // The flag passed to the listener is set when the rotation changed or the stream
            // reports global mirroring.
            boolean is_mirrored = this.rotationState[1] == 1 || is_global_mirror;

            // The listener path and the task path draw buffers from separate pool keys, one per
            // camera on each path.
            String pool_key = is_data_need_detect_mirror ? ("pool_key_camera_data_" + CameraHardwareManager.joinIds(camera_id, camera_type)) : ("pool_key_data_draw_" + CameraHardwareManager.makeCameraKey(camera_id, camera_type));
            // Sized by the raw length, which for type 0 is larger than the I420 result: 614,400
            // against 460,800 bytes at 640 by 480.
            byte[] converted_data = ByteArrayPoolManager.getInstance().acquire(pool_key, length);
            switch (real_data_type) {
                case 0:
                    ImageConvert.RGB565ToI420Rotate(real_data, raw_height, raw_width, converted_data, this.rotationState[0]);
                    break;
                case 1:
                    ImageConvert.NV21ToI420Rotate(real_data, converted_data, raw_height, raw_width, this.rotationState[0]);
                    break;
                case 2:
                    ImageConvert.YV12ToI420Rotate(real_data, converted_data, raw_height, raw_width, this.rotationState[0]);
                    break;
                case 3:
                    ImageConvert.I420Rotate(real_data, converted_data, raw_height, raw_width, this.rotationState[0]);
                    break;
                case 4:
                    ImageConvert.I420BufferCopyRotate(y_buffer, u_buffer, v_buffer, raw_height, raw_width, converted_data, this.rotationState[0]);
                    break;
                case 5:
                    ImageConvert.NV21BufferToI420Rotate(y_buffer, v_buffer, converted_data, raw_height, raw_width, this.rotationState[0]);
                    break;
                default:
                    LoggerUtil.e("CameraCore", new String[]{"Unknown data type, please check it out!"});
                    WHLog.logic("camera", "Unknown data type, this must be an unsupported device!");
                    break;
            }

            // The raw frame is no longer needed once it is converted, so it goes back to the
            // stream here.
            recycleRawBuffer(real_data, camera_id, camera_type);
            // A null buffer from the pool drops the frame.
            if (converted_data == null) {
                return;
            }

            // Mirroring writes into a second pooled buffer and returns the unmirrored one to the
            // pool.
            if (isMirror(camera_id, camera_type)) {
                byte[] flipped = ByteArrayPoolManager.getInstance().acquire(pool_key, length);
                ImageConvert.I420Mirror(converted_data, flipped, raw_height, raw_width);
                ByteArrayPoolManager.getInstance().release(pool_key, converted_data);

                if (flipped == null) {
                    return;
                }

                converted_data = flipped;
            }

            // Runs before dispatch, while this method still owns the buffer; a photo request
            // copies the frame in setFrame.
            deliverPhoto(camera_id, camera_type, raw_height, raw_width, converted_data);

            // dispatch data
            if (is_data_need_detect_mirror) {
                // The listener takes ownership of the buffer, so it is not returned to the pool
                // here.
                ILocalDataListener localDataListener = CameraImpl.this.getCallback();
                if (localDataListener != null) {
                    localDataListener.onLocalData(camera_id, camera_type, converted_data, converted_data.length, raw_height, raw_width, is_mirrored, fps);
                    return;
                }

                // localDataListener==null
                ByteArrayPoolManager.getInstance().release(pool_key, converted_data);
                return;
            }

            // Task path: on success the ImageAdapter holds the buffer; with no task the buffer
            // goes back to the pool.
            if (!dispatchToTask(camera_id, camera_type, converted_data, raw_height, raw_width, length, is_global_mirror)) {
                ByteArrayPoolManager.getInstance().release(pool_key, converted_data);
            }
        }

        /**
         * Wraps the frame as a Record with an Info header and pushes it to the camera's
         * ImageAdapter. Returns false when the camera has no task, in which case the caller keeps
         * ownership of the buffer.
         */
        private boolean dispatchToTask(int camera_id, int camera_type, byte[] video_data, int video_width, int video_height, int video_length, boolean is_need_mirror) {
            boolean is_dispatched = false;
            ImageAdapter task = findTask(camera_id, camera_type);
            if (task != null) {
                Info info = new Info();

                info.category = 3;
                info.sequence = 0;
                info.offset = 0;
                info.enabled = is_need_mirror;
                // The short casts keep only the low 16 bits, so dimensions above 32,767 would
                // wrap.
                info.cols = (short) video_width;
                info.rows = (short) video_height;
                info.length = video_length;

                Record record = new Record();
                record.body = video_data;
                record.header = info;
                record.count = video_length;

                task.pushFrame(record);
                is_dispatched = true;
            }
            return is_dispatched;
        }

        /**
         * Only type 0 streams that are CameraStream instances get raw buffers back; for any other
         * stream this does nothing.
         */
        private void recycleRawBuffer(byte[] data, int cameraId, int cameraType) {
            if (cameraType == 0) {
                this.camerasLock.lock();
                try {
                    IPreviewDevice id_camera = findCamera(cameraId, cameraType);
                    if (id_camera instanceof CameraStream) {
                        ((CameraStream) id_camera).recycleBuffer(data);
                    }
                } finally {
                    this.camerasLock.unlock();
                }
            }
        }

        /**
         * Recomputes rotationState for one frame: the stored data angle plus a device and global
         * term chosen by data_angle. The changed flag is set on a camera's first frame, or
         * whenever the result differs from the last stored rotation.
         */
        private void updateRotation(int camera_id, int camera_type, int data_angle, int global_angle) {
            // Reset because rotationState is one array reused for every frame and every camera.
            this.rotationState[0] = 0;
            this.rotationState[1] = 0;

            String key = CameraHardwareManager.joinIds(camera_id, camera_type);
            int device_angle = AngleDetector.getAngle();

            this.rotationState[0] = getDataAngle(camera_id, camera_type);
            Integer lastAngle = this.lastRotations.get(key);
            if (lastAngle == null) {
                lastAngle = device_angle;
                this.rotationState[1] = 1;
            }

            // Worked case for 0: stored angle 90, global 0 and device 90 give (0 - 90 + 360) % 360
            // = 270, and 90 + 270 wraps to 0.
            if (data_angle == 0) {
                this.rotationState[0] = computeRotation(this.rotationState[0], (global_angle - device_angle + 360) % 360);
            } else if (data_angle == 1) {
                this.rotationState[0] = computeRotation(this.rotationState[0], (device_angle + global_angle) % 360);
            } else {
                this.rotationState[0] = computeRotation(this.rotationState[0], 0);
            }

            // The Integer is unboxed here, so this compares values rather than references.
            if (lastAngle != this.rotationState[0]) {
                this.rotationState[1] = 1;
            }

            // Only first or changed rotations are stored.
            if (this.rotationState[1] == 1) {
                this.lastRotations.put(key, this.rotationState[0]);
            }
        }

        /**
         * Replaces any earlier request for this camera. A last time of 0 lets the first frame
         * after the call be taken at once; later frames wait interval milliseconds. Returns -4425
         * when the camera is not open.
         */
        int takePhoto(int camera_id, int camera_type, boolean once, long interval, ITakePhotoCallback callback) {
            // The camera must be open; camerasLock is released before photoLock is taken.
            this.camerasLock.lock();
            try {
                IPreviewDevice id_camera = findCamera(camera_id, camera_type);
                if (id_camera == null) {
                    return WHError.errCameraClosed;
                }
            } finally {
                this.camerasLock.unlock();
            }

            String key = CameraHardwareManager.joinIds(camera_id, camera_type);
            this.photoLock.lock();
            try {
                // cancel old photo task
                this.photoTasks.remove(key);
                PhotoTask photoTask = new PhotoTask(camera_id, camera_type, callback, once);
                this.photoTasks.put(key, photoTask);
                this.photoIntervals.put(key, interval);
                this.photoLastTimes.put(key, (long) 0);
            } finally {
                this.photoLock.unlock();
            }

            return 0;
        }

        /**
         * Decides which frames go to a photo request: a frame is copied into the request's
         * PhotoTask and queued on the worker only once the interval since the last capture has
         * passed. With an interval of 1000, a last capture at 5000 ms and a frame at 5600 ms, the
         * frame waits (600 < 1000); a frame at 6000 ms is taken and becomes the new last time.
         */
        void deliverPhoto(int camera_id, int camera_type, int video_height, int video_width, byte[] video_data) {
            String key = CameraHardwareManager.joinIds(camera_id, camera_type);

            this.photoLock.lock();
            try {
                PhotoTask photoTask = this.photoTasks.get(key);
                if (photoTask == null) {
                    return;
                }

                Long pause_duration = this.photoIntervals.get(key);
                if (pause_duration == null) {
                    // A missing interval lets every frame qualify.
                    pause_duration = (long) 0;
                }

                long current_time = System.currentTimeMillis();
                Long time_last_set = this.photoLastTimes.get(key);
                // A missing last time counts as now, giving a difference of 0, so the frame passes
                // only when the interval is 0 or less.
                if (current_time - (time_last_set == null ? current_time : time_last_set) >= pause_duration) {
                    // The same task object is queued again for each capture, so a later setFrame
                    // replaces a frame the worker has not converted yet.
                    photoTask.setFrame(video_height, video_width, video_data);
                    WorkThreadManager.queueEvent(photoTask);
                    this.photoLastTimes.put(key, current_time);
                }
            } finally {
                this.photoLock.unlock();
            }
        }

        /**
         * Follows the same open check and storage pattern as setDataAngle; isMirror reads the
         * switch on every frame.
         */
        int setMirrorEnabled(int camera_id, int camera_type, boolean mirror_enabled) {
            this.camerasLock.lock();
            try {
                IPreviewDevice id_camera = findCamera(camera_id, camera_type);
                if (id_camera == null) {
                    return WHError.errCameraClosed;
                }
            } finally {
                this.camerasLock.unlock();
            }

            String key = CameraHardwareManager.joinIds(camera_id, camera_type);
            this.mirrorLock.lock();
            try {
                this.mirrors.put(key, mirror_enabled);
            } finally {
                this.mirrorLock.unlock();
            }

            return 0;
        }
    }

    /**
     * Created once, and kept across release and any later setCallback.
     */
    private final CameraCore core;
    /**
     * Null until CameraCore.run publishes it, and null again after release; every command path
     * checks for null.
     */
    private CameraHandler handler;

    /**
     * The single listener for frames, events and errors; only one can be set until release clears
     * it.
     */
    private ILocalDataListener callback;

    private ReentrantLock handlerLock;
    private ReentrantLock callbackLock;

    /**
     * Called from CameraCore.run on the worker thread; the lock makes the new handler visible to
     * callers on other threads.
     */
    private void setCameraHandler(CameraHandler cameraHandler) {
        handlerLock.lock();
        try {
            handler = cameraHandler;
        } finally {
            handlerLock.unlock();
        }
    }

    /**
     * Callers keep the returned value as a snapshot. If release runs right afterwards, a message
     * sent through it is dropped by the stop or reaches a handler whose core reference is cleared,
     * and is then ignored.
     */
    private CameraHandler getHandler() {
        handlerLock.lock();
        try {
            return handler;
        } finally {
            handlerLock.unlock();
        }
    }

    /**
     * The frame and event paths read the listener through this method, so once release clears it,
     * later events are not delivered.
     */
    private ILocalDataListener getCallback() {
        callbackLock.lock();
        try {
            return callback;
        } finally {
            callbackLock.unlock();
        }
    }

    /**
     * The Camera2 choice is fixed here from CameraManager2.isSdkReady; no handler exists until
     * setCallback queues the core.
     */
    public CameraImpl() {
        core = new CameraCore(CameraManager2.isSdkReady());
        handler = null;
        callback = null;
        handlerLock = new ReentrantLock();
        callbackLock = new ReentrantLock();
    }

    /**
     * Clears the listener first so no further events are delivered, then queues the stop command
     * and drops the handler. Commands queued before the stop still run; later calls return
     * errCameraTaskStopped until setCallback succeeds again.
     */
    void release() {
        callbackLock.lock();
        try {
            callback = null;
        } finally {
            callbackLock.unlock();
        }

        handlerLock.lock();
        try {
            if (handler != null) {
                handler.requestStop();
                handler = null;
            }
        } finally {
            handlerLock.unlock();
        }
    }

    @Override
    public int stopAllCameras() {
        Handler cameraHandler = getHandler();
        if (cameraHandler == null) {
            return WHError.errCameraTaskStopped;
        }

        cameraHandler.sendEmptyMessage(104);
        return 0;
    }

    @Override
    public ArrayList<Integer> getSupportedSizes(int cameraId, int cameraType) {
        return core.getSupportedVideoSizes(cameraId, cameraType);
    }

    @Override
    public int resetDataAngle(int cameraId, int cameraType) {
        // Resetting stores 0, which getDataAngle also reports for a camera with no entry.
        return setDataAngle(cameraId, cameraType, 0);
    }

    @Override
    public int setDataAngle(int cameraId, int cameraType, int angle) {
        return core.setDataAngle(cameraId, cameraType, angle);
    }

    @Override
    public int getDataAngle(int cameraId, int cameraType) {
        return core.getDataAngle(cameraId, cameraType);
    }

    /**
     * Rejects null, and refuses a second listener with errAlreadyexists. Only a successful call
     * queues the core on a worker thread, whose run creates the command handler, so commands fail
     * with errCameraTaskStopped until that has run. After release the listener is null again, and
     * a new call starts a new handler.
     */
    int setCallback(ILocalDataListener localDataListener) {
        if (localDataListener == null) {
            return WHError.errFailed;
        }

        int code = 0;
        callbackLock.lock();
        try {
            if (callback == null) {
                callback = localDataListener;
            } else {
                code = WHError.errAlreadyexists;
            }
        } finally {
            callbackLock.unlock();
        }

        if (code == 0) {
            WorkThreadManager.queueEvent(core);
        }
        return code;
    }

    @Override
    public int getVideoSize(int cameraId, int cameraType) {
        return core.getVideoSize(cameraId, cameraType);
    }

    /**
     * Each single-value setter passes -1 for the two values it leaves unchanged.
     */
    @Override
    public int setPreviewRotation(int cameraId, int cameraType, int previewRotation) {
        return setVideoParams(cameraId, cameraType, -1, -1, previewRotation);
    }

    @Override
    public int setFps(int cameraId, int cameraType, int fps) {
        return setVideoParams(cameraId, cameraType, -1, fps, -1);
    }

    @Override
    public int setVideoSize(int cameraId, int cameraType, int videoSize) {
        return setVideoParams(cameraId, cameraType, videoSize, -1, -1);
    }

    /**
     * Queues command 105 and returns 0; a missing camera or a pending start is only logged on the
     * handler thread.
     */
    @Override
    public int setVideoParams(int camera_id, int camera_type, int video_size, int fps, int preview_rotation) {
        Handler cameraHandler = getHandler();
        if (cameraHandler == null) {
            return WHError.errCameraTaskStopped;
        }
        Bundle bundle = new Bundle();

        bundle.putInt("camera_id", camera_id);
        bundle.putInt("camera_type", camera_type);
        bundle.putInt("camera_size", video_size);
        bundle.putInt("camera_fps", fps);
        bundle.putInt("camera_preview_rotate", preview_rotation);

        Message message = cameraHandler.obtainMessage();
        message.what = 105;
        message.setData(bundle);
        cameraHandler.sendMessage(message);
        return 0;
    }

    @Override
    public int takePhoto(int camera_id, int camera_type, boolean once, long interval, ITakePhotoCallback callback) {
        return core.takePhoto(camera_id, camera_type, once, interval, callback);
    }

    @Override
    public int cancelTakePhoto(int camera_id, int camera_type) {
        // Returns 0 whether or not a request existed.
        core.cancelPhoto(camera_id, camera_type);
        return 0;
    }

    /**
     * The isUseData flag picks message 102 (start with useCameraData set) or 110 (start with
     * useCameraData cleared and a task registered).
     */
    public int openCamera(CameraInfo cameraInfo) {
        // A return of 0 only means the start was queued; the outcome arrives later through
        // onLocalEvent.
        Handler cameraHandler = getHandler();
        if (cameraHandler == null) {
            return WHError.errCameraTaskStopped;
        }

        Message message = cameraHandler.obtainMessage();
        // Message 102 starts with useCameraData true; 110 starts with useCameraData false.
        message.what = cameraInfo.isUseData() ? 102 : 110;
        message.obj = cameraInfo;

        cameraHandler.sendMessage(message);
        return 0;
    }

    @Override
    public int stopCamera(int camera_id, int camera_type) {
        Handler cameraHandler = getHandler();
        if (cameraHandler == null) {
            return WHError.errCameraTaskStopped;
        }

        Bundle bundle = new Bundle();
        bundle.putInt("camera_id", camera_id);
        bundle.putInt("camera_type", camera_type);

        Message message = cameraHandler.obtainMessage();
        message.what = 103;
        message.setData(bundle);

        cameraHandler.sendMessage(message);
        return 0;
    }

    @Override
    public ArrayList<CameraInfo> getCameraInfoList() {
        return core.getCameraInfos();
    }

    @Override
    public int setMirror(int camera_id, int camera_type, boolean mirror_enabled) {
        return core.setMirrorEnabled(camera_id, camera_type, mirror_enabled);
    }

    /**
     * Events are dropped when no listener is set.
     */
    private void notifyData(int error_code, int sender_id, int sender_type) {
        ILocalDataListener localDataListener = getCallback();
        if (localDataListener != null) {
            localDataListener.onLocalEvent(error_code, sender_id, sender_type);
        }
    }

    @Override
    public CameraInfo getCameraInfo(int sender_id, int sender_type) {
        return core.getCameraInfo(sender_id, sender_type);
    }

    @Override
    public ImageAdapter getCameraStream(int sender_id, int sender_type) {
        return core.findTask(sender_id, sender_type);
    }

    @Override
    public int setPreviewSurface(int camera_id, int camera_type, WHSurfaceView whSurfaceView) {
        Handler cameraHandler = getHandler();
        if (cameraHandler == null) {
            return WHError.errCameraTaskStopped;
        }

        Bundle bundle = new Bundle();
        bundle.putInt("camera_id", camera_id);
        bundle.putInt("camera_type", camera_type);

        Message message = cameraHandler.obtainMessage();
        message.what = 106;
        message.obj = whSurfaceView;
        message.setData(bundle);

        cameraHandler.sendMessage(message);
        return 0;
    }

    @Override
    public int getFps(int camera_id, int camera_type) {
        return core.getFps(camera_id, camera_type);
    }
}
