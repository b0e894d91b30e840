/*
 * Bridges camera hardware to one registered event sink. initial stores the sink, initializes the
 * camera registry and camera core with this object as their callback, and queues a frame
 * dispatcher on a work thread. Frames arrive through onLocalData and are parked in a one-slot
 * mailbox; the dispatcher thread hands the newest one to the sink, or returns its buffer to the
 * pool when there is no sink. Camera state changes and errors are packed into small byte PDUs for
 * the sink. Separate locks guard the sink, registry and core, and unInitial tears all three down
 * and stops the dispatcher.
 */
package com.wh2007.hardware.impl;

import com.wh2007.base.memory.ByteArrayPoolManager;
import com.wh2007.base.thread.work.WorkThreadManager;
import com.wh2007.hardware.inter.ICameraCore;
import com.wh2007.hardware.inter.ICameraStateListener;
import com.wh2007.hardware.inter.ILocalDataListener;
import com.wh2007.hardware.inter.IHardWareManager;
import com.wh2007.hardware.inter.ILocalEventSink;
import com.wh2007.open.utils.ThreadUtil;

import app.device.MsgBuffer;
import app.runtime.AppContextHolder;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;
import com.wh2007.include.WHError;

public class CameraManager2 implements IHardWareManager, ILocalDataListener, ICameraStateListener {

    /**
     * Reads the static flag under the class monitor; initial passes the same flag to the
     * registry's init.
     */
    public static synchronized boolean isSdkReady() {
        return CameraManager2.sdkReady;
    }

    @Override
    public void onCameraStopped(short appCameraType, CameraInfo cameraInfo) {
        // A stopped camera is reopened at once through the core while coreLock is held. If
        // unInitial has already released the core, the stop is reported to the sink as errFailed
        // instead. That error callback runs after the lock is dropped.
        coreLock.lock();
        try {
            if (this.cameraCore != null) {
                this.cameraCore.openCamera(cameraInfo);
                return;
            }
        } finally {
            coreLock.unlock();
        }
        onLocalError(WHError.errFailed, cameraInfo.getCameraID(), cameraInfo.getCameraType());
    }

    @Override
    public void onCameraDisconnected(short appCameraType, CameraInfo cameraInfo) {
        // Disconnection is reported only through onLocalError, and appCameraType is passed in its
        // error argument.
        onLocalError(appCameraType, cameraInfo.getCameraID(), cameraInfo.getCameraType());
    }

    // 静态变量
    private static boolean sdkReady = false;

    // 操作锁
    private ReentrantLock listLock = new ReentrantLock();
    /**
     * Each lock guards one field: listLock the registry, sinkLock the sink and coreLock the core.
     * coreLock is also held across the getCameraCore and releaseCameraCore pair.
     */
    private ReentrantLock sinkLock = new ReentrantLock();
    private ReentrantLock coreLock = new ReentrantLock();

    //设备和模块
    private CameraHardwareManager cameraRegistry = new CameraHardwareManager();
    /**
     * The registry and core are created eagerly; unInitial sets them to null and initial recreates
     * them.
     */
    private CameraImpl cameraCore = new CameraImpl();
    private ILocalEventSink eventSink = null;

    //数据处理
    private volatile FrameDispatcher dispatcher = new FrameDispatcher();

    /**
     * Reusable holder for one frame. pending is true only while payload holds a buffer that has
     * not yet been delivered or returned to the pool.
     */
    private static class FrameData {
        int cameraId;
        int cameraType;
        int headerTimestamp;
        int bodySize;
        int videoWidth;
        int videoHeight;
        boolean isKeyFrame;
        byte[] payload;
        boolean pending = false;

        FrameData() {
        }

        void set(int cameraId, int cameraType, int bodySize, int headerTimestamp, int videoWidth, int videoHeight, boolean isKeyFrame, byte[] payload) {
            this.cameraId = cameraId;
            this.cameraType = cameraType;
            this.bodySize = bodySize;
            this.headerTimestamp = headerTimestamp;
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
            this.isKeyFrame = isKeyFrame;
            this.payload = payload;
            this.pending = true;
        }
    }

    /**
     * Single-slot handoff between the camera callback thread and the work thread: enqueue
     * overwrites the slot and run drains it. A frame replaced before run picks it up is dropped
     * and its buffer is pooled, so a slow sink skips frames instead of queueing them.
     */
    private class FrameDispatcher implements Runnable {
        /**
         * Only stop clears this flag. After that the loop exits after its current pass and enqueue
         * ignores new frames, so initial creates a new dispatcher rather than restarting this one.
         */
        private volatile boolean isRunning = true;
        private FrameData currentFrame = null;
        private ReentrantLock frameLock = new ReentrantLock();

        boolean isRunning() {
            return isRunning;
        }

        void stop() {
            isRunning = false;
        }

        @Override
        public void run() {
            while (isRunning()) {
                // The sink is read once per pass, so a sink cleared by unInitial takes effect on
                // the next pass.
                ILocalEventSink sink = getSink();
                boolean sleep = true;
                frameLock.lock();
                try {
                    if (currentFrame != null && currentFrame.pending) {
                        // Without a sink, the frame is discarded. The pool key joins id and type
                        // as decimal text, e.g. id 3 and type 1 give pool_key_camera_data_31,
                        // which is the same key enqueue uses when it drops a frame.
                        if (sink == null) {
                            // no data consumption
                            ByteArrayPoolManager.getInstance().release("pool_key_camera_data_" + currentFrame.cameraId + currentFrame.cameraType, currentFrame.payload);
                            currentFrame.payload = null;
                            currentFrame.pending = false;
                        } else {
                            // Delivery happens while frameLock is held, so enqueue blocks until
                            // the sink returns. The buffer is not returned to the pool here; only
                            // the slot's reference is cleared.
                            sink.onHandlerLocalData(currentFrame.cameraId, currentFrame.cameraType, currentFrame.payload, currentFrame.bodySize, currentFrame.videoWidth, currentFrame.videoHeight, currentFrame.isKeyFrame, currentFrame.headerTimestamp);
                            currentFrame.payload = null;
                            currentFrame.pending = false;
                            // After a delivery the loop polls again immediately. It sleeps 5 ms
                            // only when there was nothing to deliver or the frame was discarded.
                            sleep = false;
                        }
                    }
                } finally {
                    frameLock.unlock();
                }
                if (sleep) {
                    ThreadUtil.delay(5L);
                }
            }
        }

        void enqueue(int cameraId, int cameraType, byte[] data, int size, int width, int height, boolean isKeyFrame, int timestamp) {
            if (isRunning()) {
                // Only frames whose array length equals size are accepted. Any other frame, and
                // every frame arriving after stop, is left untouched here.
                if (data.length == size) {
                    frameLock.lock();
                    try {
                        if (currentFrame == null) {
                            currentFrame = new FrameData();
                        }
                        // An undelivered frame is about to be overwritten, so its payload goes
                        // back to the pool before the slot is reused.
                        if (currentFrame.pending) {
                            ByteArrayPoolManager.getInstance()
                                    .release("pool_key_camera_data_" + currentFrame.cameraId + currentFrame.cameraType, currentFrame.payload);
                        }
                        currentFrame.set(cameraId, cameraType, size, timestamp, width, height, isKeyFrame, data);
                    } finally {
                        frameLock.unlock();
                    }
                }
            }
        }
    }


    @Override
    public ICameraCore getCameraCore() {
        // Returns with coreLock still held. The caller must call releaseCameraCore from the same
        // thread afterwards, because ReentrantLock.unlock throws IllegalMonitorStateException on a
        // thread that does not hold the lock.
        coreLock.lock();
        return this.cameraCore;
    }

    @Override
    public ArrayList<CameraInfo> getCameraList() {
        listLock.lock();
        try {
            if (this.cameraRegistry != null) {
                return this.cameraRegistry.getCameraList();
            }
            // Once unInitial has released the registry, callers get an empty list rather than
            // null.
            return new ArrayList<>();
        } finally {
            listLock.unlock();
        }
    }

    @Override
    public int initial(ILocalEventSink iLocalEventSink) {
        int i;
        // A null sink is rejected. A second call while a sink is still registered returns
        // errAlreadyexists and changes nothing else.
        if (iLocalEventSink == null) {
            return WHError.errFailed;
        }
        sinkLock.lock();
        try {
            if (this.eventSink != null) {
                return WHError.errAlreadyexists;
            }
            this.eventSink = iLocalEventSink;
        } finally {
            sinkLock.unlock();
        }
        listLock.lock();
        try {
            if (this.cameraRegistry == null) {
                this.cameraRegistry = new CameraHardwareManager();
            }
            // The registry is initialized with this manager as its listener and the current
            // sdkReady flag. Its result decides whether the core gets its callback.
            i = this.cameraRegistry.init(this, sdkReady);
        } finally {
            listLock.unlock();
        }
        coreLock.lock();
        try {
            // setCallback runs only when registry init returned 0, and in that case its own result
            // becomes the return value.
            if (i == 0) {
                if (this.cameraCore == null) {
                    this.cameraCore = new CameraImpl();
                }
                i = this.cameraCore.setCallback(this);
            }
        } finally {
            coreLock.unlock();
        }
        // A dispatcher stopped by unInitial cannot run again, so a fresh one replaces it. The
        // dispatcher is queued even when init failed.
        if (!this.dispatcher.isRunning()) {
            this.dispatcher = new FrameDispatcher();
        }
        WorkThreadManager.queueEvent(this.dispatcher);
        return i;
    }

    @Override
    public void releaseCameraCore() {
        // Releases only the lock taken in getCameraCore, so the two calls must be paired on one
        // thread.
        coreLock.unlock();
    }

    @Override
    public int startCamera(CameraInfo cameraInfo) {
        coreLock.lock();
        int i = WHError.errFailed;
        if (this.cameraCore != null) {
            // Type 0 is opened directly by the core. Type 1 is connected through the registry,
            // unless AppContextHolder reports an available context, in which case it is rejected.
            // Every other type is rejected as unsupported.
            switch (cameraInfo.getCameraType()) {
                case 0:
                    i = this.cameraCore.openCamera(cameraInfo);
                    this.coreLock.unlock();
                    return i;
                case 1:
                    // coreLock is dropped before this path takes listLock, so the two locks are
                    // not held together here.
                    coreLock.unlock();
                    if (AppContextHolder.isAvailable()) {
                        onLocalError(WHError.errUnsupportedCamera, cameraInfo.getCameraID(), cameraInfo.getCameraType());
                        return WHError.errUnsupportedCamera;
                    }
                    this.listLock.lock();
                    try {
                        if (this.cameraRegistry != null) {
                            return this.cameraRegistry.connect(cameraInfo);
                        }
                    } finally {
                        listLock.unlock();
                    }
                    // This is reached only when the registry has been released; i is still
                    // errFailed.
                    onLocalError(WHError.errFailed, cameraInfo.getCameraID(), cameraInfo.getCameraType());
                    return i;
                default:
                    this.coreLock.unlock();
                    onLocalError(WHError.errUnsupportedCamera, cameraInfo.getCameraID(), cameraInfo.getCameraType());
                    return WHError.errUnsupportedCamera;
            }
        }
        // The core was released by unInitial, so the failure is reported and errFailed is
        // returned.
        this.coreLock.unlock();
        onLocalError(WHError.errFailed, cameraInfo.getCameraID(), cameraInfo.getCameraType());
        return i;
    }

    @Override
    public int startCameraForPreview(CameraInfo cameraInfo) {
        // Clears useData2 on the caller's own CameraInfo, which keeps that value after the call.
        cameraInfo.setUseData2(false);
        return startCamera(cameraInfo);
    }

    @Override
    public void unInitial() {
        // The sink is cleared first, so callbacks that fire during the releases below no longer
        // reach it.
        sinkLock.lock();
        try {
            eventSink = null;
        } finally {
            sinkLock.unlock();
        }
        coreLock.lock();
        try {
            if (cameraCore != null) {
                cameraCore.release();
                cameraCore = null;
            }
        } finally {
            coreLock.unlock();
        }
        listLock.lock();
        try {
            if (cameraRegistry != null) {
                cameraRegistry.release();
                cameraRegistry = null;
            }
        } finally {
            listLock.unlock();
        }
        // This only ends the loop after its current pass; the next initial queues a new
        // dispatcher.
        dispatcher.stop();
    }

    @Override
    public void onLocalEvent(int cameraId, int cameraType, int eventType) {
        ILocalEventSink sink = getSink();
        if (sink != null) {
            // PDU 47004 carries three ints in the order cameraId, cameraType, eventType. The
            // length sent is the writer's position, not the array length.
            byte[] tempContent = new byte[12];
            MsgBuffer msgBuffer = new MsgBuffer(tempContent, tempContent.length, false);
            msgBuffer.writeInt(cameraId);
            msgBuffer.writeInt(cameraType);
            msgBuffer.writeInt(eventType);
            sink.onHandleLocalPdu(47004, tempContent, msgBuffer.getPosition());
        }
    }

    @Override
    public void onLocalError(int error, int cameraId, int cameraType) {
        ILocalEventSink sink = getSink();
        if (sink != null) {
            // Uses the same PDU code as onLocalEvent but puts the error first, so receivers get
            // error, cameraId, cameraType in the three slots.
            byte[] tempContent = new byte[12];
            MsgBuffer msgBuffer = new MsgBuffer(tempContent, tempContent.length, false);
            msgBuffer.writeInt(error);
            msgBuffer.writeInt(cameraId);
            msgBuffer.writeInt(cameraType);
            sink.onHandleLocalPdu(47004, tempContent, msgBuffer.getPosition());
        }
    }

    @Override
    public void onLocalData(int cameraId, int cameraType, byte[] data, int size, int videoWidth, int videoHeight, boolean isKeyFrame, int timestamp) {
        // Runs on the camera callback thread. Reading the volatile dispatcher here makes a
        // replacement made by initial visible.
        dispatcher.enqueue(cameraId, cameraType, data, size, videoWidth, videoHeight, isKeyFrame, timestamp);
    }

    @Override
    public void onCameraStarted(short appCameraType, CameraInfo cameraInfo) {
        ILocalEventSink sink = getSink();
        if (sink != null) {
            // The 10 bytes hold the short appCameraType followed by two ints. 47007 marks a start,
            // and onCameraConnected sends 47006 with the same layout.
            byte[] tempContent = new byte[10];
            MsgBuffer msgBuffer = new MsgBuffer(tempContent, tempContent.length, false);
            msgBuffer.writeShort(appCameraType);
            msgBuffer.writeInt(cameraInfo.getCameraID());
            msgBuffer.writeInt(cameraInfo.getCameraType());
            sink.onHandleLocalPdu(47007, tempContent, msgBuffer.getPosition());
        }
    }

    @Override
    public void onCameraConnected(short appCameraType, CameraInfo cameraInfo) {
        ILocalEventSink sink = getSink();
        if (sink != null) {
            byte[] tempContent = new byte[10];
            MsgBuffer msgBuffer = new MsgBuffer(tempContent, tempContent.length, false);
            msgBuffer.writeShort(appCameraType);
            msgBuffer.writeInt(cameraInfo.getCameraID());
            msgBuffer.writeInt(cameraInfo.getCameraType());
            sink.onHandleLocalPdu(47006, tempContent, msgBuffer.getPosition());
        }
    }

    private ILocalEventSink getSink() {
        // All sink reads and writes go through sinkLock. The returned reference is used by callers
        // after the lock is released, so a callback may still reach a sink that was cleared just
        // after this read.
        sinkLock.lock();
        try {
            return eventSink;
        } finally {
            sinkLock.unlock();
        }
    }
}
