/*
 * Captures the device screen through a MediaProjection into an ImageReader-backed VirtualDisplay,
 * converts each RGBA image to a clipped I420 buffer and hands it to a FrameCallback sink together
 * with the current fps. start() reads the screen geometry and size limits, asks the user for
 * capture permission and queues a CaptureTask on a worker thread; onProjectionResult() then posts
 * message 400, which the task's loop turns into the reader and virtual display. Each pass of the
 * loop takes one queued message, recomputes the output size on an orientation change or message,
 * and throttles images to the frame interval. While paused, or before the display exists, it
 * delivers a decoded placeholder resource frame instead. Separate ReentrantLocks guard fps,
 * placeholder ids, the acquiring flag, scale, the queue, size fields and the sink, while the
 * projection objects and image caches are used without a lock.
 */
package com.wh2007.welvotia.sscore;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Message;

import app.runtime.AppContextHolder;
import com.wh2007.base.thread.work.WorkThreadManager;
import com.wh2007.include.WHVideoSize;
import com.wh2007.media.stream.ImageConvert;
import com.wh2007.open.utils.DeviceUtil;
import com.wh2007.welvotia.inter.FrameCallback;

import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantLock;
import com.wh2007.include.WHError;

@TargetApi(21)
class ScreenRecorder {
    // region 参数
    private int outWidth = 0;
    private int outHeight = 0;
    /**
     * Size limits taken from WHVideoSize by applyVideoSize: on phones the short side goes in
     * limitWidth, on pads the long side; updateSize fits the screen into them.
     */
    private int limitWidth = 0;
    private int limitHeight = 0;
    private int screenDpi = 1;
    /**
     * Set by start(): on pads screenMaxSide holds the larger screen dimension, on other devices it
     * holds the smaller one and screenMinSide the larger.
     */
    private int screenMaxSide = 0;
    private int screenMinSide = 0;
    /**
     * cachedResId and cachedFrame memoize the last decoded placeholder; sizeChanged becomes true
     * when a different resource id is loaded, so the sink receives a reset flag.
     */
    private int cachedResId = 0;
    /**
     * delayParam is the placeholder resource drawn while no virtual display exists, frameParam the
     * one drawn while acquiring is false; 0 means no placeholder.
     */
    private int delayParam = 0;
    private int frameParam = 0;
    private int fps = 10;
    /**
     * setFps keeps this equal to 1000 / fps in integer division, so 30 fps gives 33 ms.
     */
    private long frameIntervalMs = 100L;//10的fps上帧间隔
    /**
     * lastFrameTime is the wall-clock ms of the last image let through by throttleImage;
     * lastImageTime is the time of the newest acquired image, used to tell whether the deferred
     * lastImage is still the newest.
     */
    private long lastFrameTime = 0;
    private long lastImageTime = 0;
    /**
     * Screen side divided by the delivered frame's longer side, written by the capture thread and
     * read through getScale; stays 1 until the first real frame.
     */
    private float scale = 1f;
    private boolean isPad = false;
    /**
     * Starts true so real frames flow as soon as the display exists; pause() and setFrameParam()
     * clear it, resume() sets it.
     */
    private boolean acquiring = true;
    private boolean sizeChanged = false;
    private I420Frame cachedFrame = null;
    /**
     * One Image held back by throttleImage; the reader is created with maxImages 2, so it is
     * closed before another is deferred.
     */
    private ImageFrame lastImage = null;
    private CaptureTask captureTask = null;
    private ImageReader imageReader = null;
    private VirtualDisplay virtualDisplay = null;
    private MediaProjection mediaProjection = null;
    private MediaProjectionManager projectionManager = null;
    /**
     * Guarded by queueLock; 400 means start recording and 401 means the size limits changed.
     */
    private LinkedList<Message> messageQueue = new LinkedList<>();
    private FrameCallback captureSink = null;
    // endregion

    // region 锁
    private ReentrantLock fpsLock = new ReentrantLock();
    private ReentrantLock delayLock = new ReentrantLock();
    private ReentrantLock acquireLock = new ReentrantLock();
    private ReentrantLock scaleLock = new ReentrantLock();
    private ReentrantLock queueLock = new ReentrantLock();
    private ReentrantLock sizeLock = new ReentrantLock();
    private ReentrantLock sinkLock = new ReentrantLock();
    // endregion

    private class CaptureTask implements Runnable {
        /**
         * running is volatile so stop() from another thread ends the loop at the next check;
         * lastOrientation of -1 makes the first updateSize report a change.
         */
        private volatile boolean running = true;
        private int lastOrientation = -1;

        /**
         * Only ends the loop; the loop then calls release() on the capture thread.
         */
        void stop() {
            running = false;
        }

        @Override
        public void run() {
            while (running) {
                try {
                    Message msg = null;
                    // At most one message is taken per pass, under queueLock, so postMessage can
                    // add from other threads meanwhile.
                    queueLock.lock();

                    try {
                        if (!messageQueue.isEmpty()) {
                            msg = messageQueue.removeFirst();
                        }
                    } finally {
                        queueLock.unlock();
                    }

                    // Any message forces a size recompute; a 401 from setVideoSize then goes down
                    // the rebuild path below with the new limits.
                    boolean orientationChanged = updateSize(msg != null);

                    // 400: 开始录制
                    if (msg != null && msg.what == 400) {
                        // Returning here ends the task without reaching the release() after the
                        // loop.
                        if (mediaProjection == null) {
                            return;
                        }

                        // The reader holds up to two RGBA images at the output size and the
                        // display renders the screen into its surface; since it was just built at
                        // the current size, the rebuild below is skipped.
                        imageReader = ImageReader.newInstance(outWidth, outHeight, PixelFormat.RGBA_8888, 2);
                        virtualDisplay = mediaProjection.createVirtualDisplay("screen", outWidth, outHeight, screenDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC, imageReader.getSurface(), null, null);
                        orientationChanged = false;
                    }

                    if (orientationChanged) {
                        // Before message 400 has built the display there is nothing to resize; the
                        // new size fields are used when it is built.
                        if (mediaProjection == null || virtualDisplay == null) {
                            continue;
                        }
                        // The old reader and any deferred image are closed before a reader of the
                        // new size is made; the surface is switched before the resize so the
                        // display draws into the new reader.
                        if (imageReader != null) {
                            imageReader.close();
                        }
                        releaseLastImage();
                        sleepQuietly(500L);
                        imageReader = ImageReader.newInstance(outWidth, outHeight, PixelFormat.RGBA_8888, 2);
                        virtualDisplay.setSurface(imageReader.getSurface());
                        virtualDisplay.resize(outWidth, outHeight, screenDpi);
                    }

                    if (virtualDisplay != null && imageReader != null) {
                        // Paused: the frameParam placeholder is delivered instead; drawCachedFrame
                        // returns 200 ms after delivering or 0 when there is none, in which case
                        // the loop repeats at once.
                        if (!acquiring) {
                            sleepQuietly(drawCachedFrame(getFrameParam()));
                            continue;
                        }

                        Image image = null;
                        try {
                            // acquireLatestImage returns null when no new image is ready.
                            image = imageReader.acquireLatestImage();
                        } catch (UnsupportedOperationException ex) {
                            FrameCallback sink = getSink();
                            if (sink != null) {
                                sink.onSample(WHError.errDataFormat);
                            }
                            stop();
                        }
                        // Yields the new image, the previously deferred one, or null when the
                        // image is held back or there is nothing to send.
                        image = throttleImage(image);
                        if (image == null) {
                            sleepQuietly(10L);
                            continue;
                        }

                        int width = image.getWidth();
                        int height = image.getHeight();
                        Image.Plane[] planes = image.getPlanes();
                        // An image without a usable first plane is closed and the loop waits 10
                        // ms.
                        if (planes == null || planes.length <= 0 || planes[0] == null) {
                            dropImage(image, 10L);
                            continue;
                        }

                        ByteBuffer buffer = planes[0].getBuffer();
                        if (buffer == null) {
                            dropImage(image, 10L);
                            continue;
                        }

                        // Row stride in pixels, e.g. width 1080, pixelStride 4, rowStride 4352:
                        // rowPadding 32 bytes, fullRowStride 8 + 1080 = 1088 pixels per row.
                        int pixelStride = planes[0].getPixelStride();
                        int rowStride = planes[0].getRowStride();
                        int rowPadding = rowStride - pixelStride * width;
                        int fullRowStride = (rowPadding / pixelStride) + width;
                        // Clips both sides down to a multiple of 4, e.g. 1082 becomes 1080, so the
                        // chroma planes halve evenly.
                        int clipWidth = (width >> 2) << 2;
                        int clipHeight = (height >> 2) << 2;

                        // I420 uses w*h luma bytes plus two quarter-size chroma planes, 1.5*w*h in
                        // all; 1080x2340 gives 3790800 bytes.
                        int outSize = ((clipWidth * clipHeight) * 3) >> 1;
                        // Comes from the sink when one is set, otherwise a fresh array; the
                        // conversion overwrites its contents.
                        byte[] outBytes = obtainBuffer(outSize);
                        ImageConvert.ABGRBufferToI420Clip(buffer, fullRowStride, height, clipWidth, clipHeight, outBytes);//转I420格式

                        // Screen frames are always delivered with reset false; only placeholders
                        // can request a reset.
                        deliverFrame(outBytes, outSize, clipWidth, clipHeight, false);
                        updateScale(clipWidth, clipHeight);
                        // Closes the delivered image, which may be the one deferred in lastImage,
                        // clears lastImage and waits 3 ms.
                        dropImage(image, 3L);
                    } else if (virtualDisplay == null) {
                        // No display yet, as between start() and message 400: the delayParam
                        // placeholder is delivered.
                        sleepQuietly(drawCachedFrame(getDelayParam()));
                    }
                } catch (Exception e) {
                    // Any exception is printed and the loop carries on with the next pass.
                    e.printStackTrace();
                }
            }

            // Runs on the capture thread once stop() has ended the loop.
            release();
        }

        /**
         * 状态改变更新缩放比例
         *
         * @param width  帧宽
         * @param height 帧高
         */
        private void updateScale(float width, float height) {
            // Divides a screen side by the frame's longer side in float; phone example:
            // screenMaxSide 1080, screenMinSide 2340, so minSide is used, and a 540x1168 frame
            // gives 2340 / 1168 ≈ 2.003.
            int maxSide = screenMaxSide;
            int minSide = screenMinSide;
            scaleLock.lock();

            try {
                if (maxSide >= minSide) {
                    if (width >= height) {
                        scale = maxSide / width;
                    } else {
                        scale = maxSide / height;
                    }
                } else {
                    if (width >= height) {
                        scale = minSide / width;
                    } else {
                        scale = minSide / height;
                    }
                }
            } finally {
                scaleLock.unlock();
            }
        }

        /**
         * 状态改变更新宽高
         *
         * @param force 强制更新
         * @return 是否更新
         */
        private boolean updateSize(boolean force) {
            boolean isChanged = false;
            // Without a context nothing is recomputed and false is returned.
            Context context = AppContextHolder.getContext();
            if (context != null) {
                int orientation = context.getResources().getConfiguration().orientation;
                // force is true whenever a message was taken this pass.
                if (orientation != lastOrientation || force) {
                    isChanged = true;
                    lastOrientation = orientation;
                    sizeLock.lock();

                    try {
                        // When a screen side exceeds its limit both are scaled by the larger
                        // overshoot percentage, keeping aspect. E.g. 1080 and 2340 against 720 and
                        // 1280: widthRatio 150, heightRatio ≈ 182.8, so targetWidth ≈ 590.8 and
                        // targetHeight 1280.
                        if (screenMaxSide > limitWidth || screenMinSide > limitHeight) {
                            double widthRatio = (screenMaxSide * 100.0) / limitWidth;
                            double heightRatio = (screenMinSide * 100.0) / limitHeight;
                            double targetWidth;
                            double targetHeight;
                            if (heightRatio > widthRatio) {
                                targetWidth = (screenMaxSide * 100.0) / heightRatio;
                                targetHeight = limitHeight;
                            } else {
                                targetWidth = limitWidth;
                                targetHeight = (screenMinSide * 100.0) / widthRatio;
                            }

                            // A portrait phone gets 590x1280 from the example above; pads swap the
                            // pair, and an orientation that is neither portrait nor landscape uses
                            // the unscaled screen sides.
                            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                                outWidth = (int) (isPad ? targetHeight : targetWidth);
                                outHeight = (int) (isPad ? targetWidth : targetHeight);
                            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                outWidth = (int) (isPad ? targetWidth : targetHeight);
                                outHeight = (int) (isPad ? targetHeight : targetWidth);
                            } else {
                                outWidth = screenMaxSide;
                                outHeight = screenMinSide;
                            }
                        } else {
                            // Within limits the screen sides are used directly, arranged per
                            // orientation and device kind.
                            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                                outWidth = isPad ? screenMinSide : screenMaxSide;
                                outHeight = isPad ? screenMaxSide : screenMinSide;
                            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                outWidth = isPad ? screenMaxSide : screenMinSide;
                                outHeight = isPad ? screenMinSide : screenMaxSide;
                            } else {
                                outWidth = screenMaxSide;
                                outHeight = screenMinSide;
                            }
                        }
                    } finally {
                        sizeLock.unlock();
                    }
                }
            }
            return isChanged;
        }
    }

    /**
     * 停止采集线程
     */
    void stopCaptureTask() {
        // Reads the field once so the null check and stop() see the same task.
        CaptureTask task = captureTask;
        if (task != null) {
            task.stop();
        }
    }

    /**
     * 解绑采集监听器
     */
    void clearSink() {
        // Afterwards frames and errors are dropped and obtainBuffer allocates new arrays.
        sinkLock.lock();
        try {
            captureSink = null;
        } finally {
            sinkLock.unlock();
        }
    }

    /**
     * 获取采集监听器
     *
     * @return 采集监听器
     */
    private FrameCallback getSink() {
        // Takes a snapshot under the lock; callers invoke the sink after releasing it.
        sinkLock.lock();
        FrameCallback sink;
        try {
            sink = captureSink;
        } finally {
            sinkLock.unlock();
        }
        return sink;
    }

    /**
     * 获取缓存
     *
     * @param size 缓存大小
     * @return 缓存字节
     */
    private byte[] obtainBuffer(int size) {
        FrameCallback sink = getSink();
        return sink == null ? new byte[size] : sink.getFrame(size);
    }

    /**
     * 获取缩放因子
     *
     * @return 缩放因子
     */
    float getScale() {
        // Returns the value from the last updateScale.
        scaleLock.lock();
        try {
            return scale;
        } finally {
            scaleLock.unlock();
        }
    }

    /**
     * 设置视频分辨率
     *
     * @param videoSize 视频分辨率
     */
    void setVideoSize(int videoSize) {
        // A 401 message is posted only when the limits actually change.
        applyVideoSize(videoSize, true);
    }

    /**
     * 暂停采集
     */
    void pause() {
        // The loop switches to the frameParam placeholder on its next pass.
        acquireLock.lock();
        try {
            acquiring = false;
        } finally {
            acquireLock.unlock();
        }
    }

    /**
     * 发送消息
     *
     * @param msgType 消息类型
     */
    private void postMessage(int msgType) {
        // Only the what field is set; the loop reads nothing else.
        Message msgStart = new Message();
        msgStart.what = msgType;
        queueLock.lock();

        try {
            messageQueue.add(msgStart);
        } finally {
            queueLock.unlock();
        }
    }

    /**
     * 是否正在采集
     *
     * @return 是否正在采集
     */
    boolean isAcquiring() {
        acquireLock.lock();
        try {
            return acquiring;
        } finally {
            acquireLock.unlock();
        }
    }

    /**
     * 获取fps
     *
     * @return fps
     */
    private int getFps() {
        fpsLock.lock();
        try {
            return fps;
        } finally {
            fpsLock.unlock();
        }
    }

    /**
     * 获取帧间隔时长
     *
     * @return 帧间隔时长
     */
    private long getFrameInterval() {
        fpsLock.lock();
        try {
            return frameIntervalMs;
        } finally {
            fpsLock.unlock();
        }
    }

    /**
     * 获取录屏未开始时的占位图资源id
     *
     * @return 占位图资源id
     */
    private int getDelayParam() {
        delayLock.lock();
        try {
            return delayParam;
        } finally {
            delayLock.unlock();
        }
    }

    /**
     * 获取暂停采集时的占位图资源id
     *
     * @return 占位图资源id
     */
    private int getFrameParam() {
        delayLock.lock();
        try {
            return frameParam;
        } finally {
            delayLock.unlock();
        }
    }

    /**
     * 释放组件
     */
    public void release() {
        // The deferred image is closed before the reader that produced it, then the display,
        // reader and projection.
        releaseLastImage();

        if (virtualDisplay != null) {
            virtualDisplay.release();
        }

        if (imageReader != null) {
            imageReader.close();
        }

        if (mediaProjection != null) {
            mediaProjection.stop();
        }
    }

    /**
     * 画出缓存帧
     *
     * @param resId 缓存帧资源id
     */
    private long drawCachedFrame(int resId) {
        // The 200 ms return paces placeholders at about 5 frames a second; it is 0 when resId is 0
        // or decoding fails.
        long sleepDur = 0;
        if (resId > 0) {
            I420Frame cached = loadResourceFrame(resId);
            if (cached != null) {
                int width = cached.width;
                int height = cached.height;
                int outSize = ((width * height) * 3) >> 1;
                // sizeChanged is true only for the first frame after the placeholder resource
                // changes, which tells the sink to reset.
                deliverFrame(cached.data, outSize, width, height, sizeChanged);
                sleepDur = 200L;
            }
        }
        return sleepDur;
    }

    private I420Frame loadResourceFrame(int resId) {
        // Any change of id drops the cache, so switching between delayParam and frameParam decodes
        // again on each switch.
        if (resId != cachedResId) {
            cachedFrame = null;
            cachedResId = resId;
            sizeChanged = true;
        } else {
            sizeChanged = false;
        }

        if (cachedFrame == null) {
            if (resId <= 0) {
                return null;
            }

            // 获取解码Bitmap资源后输出ByteBuffer
            Bitmap bitmap = BitmapFactory.decodeResource(AppContextHolder.getResources(), resId);
            if (bitmap == null) {
                return null;
            }

            // A mutable ARGB_8888 copy gives 4 bytes per pixel, as the conversion expects.
            Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            if (copy == null) {
                return null;
            }

            int width = copy.getWidth();
            int height = copy.getHeight();
            // Clips to a multiple of 4, as for screen frames; createBitmap takes the top-left
            // region.
            width = width >> 2 << 2;
            height = height >> 2 << 2;

            Bitmap clipped = Bitmap.createBitmap(copy, 0, 0, width, height);
            ByteBuffer buffer = ByteBuffer.allocate(clipped.getByteCount());
            clipped.copyPixelsToBuffer(buffer);
            byte[] abgr = buffer.array();

            byte[] data = new byte[(width * height * 3) >> 1];
            ImageConvert.ABGRToI420(abgr, width, height, data);
            buffer.clear();
            // The bitmaps are recycled after conversion; cachedFrame keeps only the byte array.
            bitmap.recycle();
            clipped.recycle();
            copy.recycle();

            cachedFrame = new I420Frame(data, width, height);
        }

        return cachedFrame;
    }

    /**
     * 设置帧率
     *
     * @param value 帧率
     */
    void setFps(int value) {
        // Non-positive values fall back to 11 fps, an interval of 90 ms.
        if (value <= 0) {
            value = 11;
        }

        fpsLock.lock();
        try {
            // Setting the same fps leaves the interval untouched.
            if (fps != value) {
                fps = value;
                frameIntervalMs = 1000 / fps;
            }
        } finally {
            fpsLock.unlock();
        }
    }

    /**
     * 设置视频采集监听器
     *
     * @param sink 视频采集监听器
     */
    void setSink(FrameCallback sink) {
        // Null is rejected here; clearSink is how the sink is removed.
        if (sink == null) {
            throw new NullPointerException("IScrRecorderCaptureSink can't be null !");
        }

        sinkLock.lock();
        try {
            captureSink = sink;
        } finally {
            sinkLock.unlock();
        }
    }

    /**
     * 安全设置视频分辨率
     *
     * @param videoSize 视频分辨率
     * @param syncFlag  消息同步标志
     */
    private void applyVideoSize(int videoSize, boolean syncFlag) {
        // Same dimensions in either order are a no-op with no message, e.g. 1280x720 after
        // 720x1280.
        WHVideoSize size = WHVideoSize.getWHVideoSize(videoSize);
        sizeLock.lock();

        try {
            if ((size.width == limitWidth && size.height == limitHeight)
                    || (size.width == limitHeight && size.height == limitWidth)) {
                return;
            }

            if (!isPad) {
                limitWidth = Math.min(size.width, size.height);
                limitHeight = Math.max(size.width, size.height);
            } else {
                limitWidth = Math.max(size.width, size.height);
                limitHeight = Math.min(size.width, size.height);
            }

            // start() passes false since the first loop pass recomputes the size anyway through
            // lastOrientation -1.
            if (syncFlag) {
                // 401: 尺寸变化
                postMessage(401);
            }
        } finally {
            sizeLock.unlock();
        }
    }

    /**
     * 暂停采集并设置暂停时的占位图资源id
     *
     * @param param 占位图资源id
     */
    void setFrameParam(int param) {
        // Pauses capture and sets the placeholder; negative ids become 0, meaning none.
        acquireLock.lock();
        try {
            acquiring = false;
        } finally {
            acquireLock.unlock();
        }

        if (param <= 0) {
            param = 0;
        }

        delayLock.lock();
        try {
            frameParam = param;
        } finally {
            delayLock.unlock();
        }
    }

    /**
     * Real images are acquired again from the next pass.
     */
    void resume() {
        acquireLock.lock();
        try {
            acquiring = true;
        } finally {
            acquireLock.unlock();
        }
    }

    /**
     * 启动录制
     *
     * @param activity  启动录制组件
     * @param reqCode   请求码
     * @param videoSize 视频分辨率
     * @param fps       帧率
     * @param delayPara 录屏未开始时的占位图资源id
     * @param framePara 暂停采集时的占位图资源id
     */
    void start(Activity activity, int reqCode, int videoSize, int fps, int delayPara, int framePara) {
        // Screen metrics are read under sizeLock because updateSize reads them on the capture
        // thread.
        sizeLock.lock();

        try {
            isPad = DeviceUtil.isPadDevice(activity);
            screenDpi = DeviceUtil.getScreenDpi(activity);
            int sw = DeviceUtil.getScreenWidth(activity);
            int sh = DeviceUtil.getScreenHeight(activity);

            if (isPad) {
                screenMinSide = Math.min(sw, sh);
                screenMaxSide = Math.max(sw, sh);
            } else {
                screenMinSide = Math.max(sw, sh);
                screenMaxSide = Math.min(sw, sh);
            }
        } finally {
            sizeLock.unlock();
        }

        delayLock.lock();
        try {
            delayParam = delayPara;
        } finally {
            delayLock.unlock();
        }

        // Passes false, so no 401 message is queued during start.
        setFps(fps);
        applyVideoSize(videoSize, false);

        delayLock.lock();

        try {
            delayParam = delayPara;
            frameParam = framePara;
        } finally {
            delayLock.unlock();
        }

        // 1. 请求用户授权并得到录屏对象
        requestProjection(activity, reqCode);

        // 2.初始化录屏操作(采集线程)
        captureTask = new CaptureTask();
        // Until onProjectionResult posts 400 the task has no display and delivers the delayParam
        // placeholder.
        WorkThreadManager.queueEvent(captureTask);
    }

    /**
     * 请求录屏授权
     *
     * @param context 上下文组件
     * @param reqCode 请求码
     */
    @TargetApi(21)
    private void requestProjection(Activity context, int reqCode) {
        // The permission result arrives in the activity's onActivityResult with reqCode and is
        // passed to onProjectionResult.
        projectionManager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        if (projectionManager == null) {
            FrameCallback sink = getSink();
            if (sink != null) {
                sink.onSample(WHError.errMediaProjectionManager);
            }
        } else {
            context.startActivityForResult(projectionManager.createScreenCaptureIntent(), reqCode);
        }
    }

    @TargetApi(21)
    void onProjectionResult(int resultCode, Intent data) {
        // Uses the manager set by requestProjection, so this must follow start().
        mediaProjection = projectionManager.getMediaProjection(resultCode, data);
        if (mediaProjection == null) {
            FrameCallback sink = getSink();
            if (sink != null) {
                sink.onSample(WHError.errMediaProjectionManager);
            }
        } else {
            // 400: 开始录制
            postMessage(400);
        }
    }

    /**
     * Clears lastImage without closing it; the image passed in is closed, and a positive duration
     * adds a wait.
     */
    private void dropImage(Image image, long duration) {
        lastImage = null;
        if (image != null) {
            image.close();
        }

        if (duration > 0) {
            sleepQuietly(duration);
        }
    }

    private Image throttleImage(Image image) {
        // Null image and over 100 ms since the last frame: the deferred image is returned if it is
        // still the newest, else released. A new image under the interval waits and goes out when
        // under 25 ms remain; otherwise it is deferred. At 10 fps, 80 ms after the last frame it
        // sleeps 20 ms and is sent; at 60 ms it is deferred.
        long thisTime = System.currentTimeMillis();
        Image result = image;
        if (image == null) {
            if ((thisTime - lastFrameTime) > 100) {
                result = null;
                // Equal times mean no newer image was acquired after this one was deferred;
                // returning it leaves lastFrameTime unchanged.
                if (lastImage != null && lastImage.timestamp == lastImageTime) {
                    result = lastImage.image;
                }
                if (result == null) {
                    releaseLastImage();
                }
            }
        } else {
            lastImageTime = thisTime;
            long frameInterval = getFrameInterval();
            long elapsedTime = thisTime - lastFrameTime;
            if (elapsedTime < frameInterval) {
                long delayTime = frameInterval - elapsedTime;
                if (delayTime < 25) {
                    sleepQuietly(delayTime);
                    // 唯快的才能存活
                    releaseLastImage();
                    lastFrameTime = thisTime;
                } else {
                    result = null;
                    // 临时缓存
                    releaseLastImage();
                    lastImage = new ImageFrame(thisTime, image);
                }
            } else {
                releaseLastImage();
                lastFrameTime = thisTime;
            }
        }
        return result;
    }

    private void releaseLastImage() {
        // The field is cleared before closing, so the closed image is not reused.
        ImageFrame lastUsedFrame = lastImage;
        if (lastUsedFrame != null) {
            Image lastUsedImg = lastUsedFrame.image;
            lastImage = null;
            if (lastUsedImg != null) {
                lastUsedImg.close();
            }
        }
    }

    /**
     * The current fps travels with every frame, real or placeholder.
     */
    private void deliverFrame(byte[] data, int length, int width, int height, boolean reset) {
        FrameCallback sink = getSink();
        if (sink != null) {
            sink.onFrame(data, length, getFps(), width, height, reset);
        }
    }

    private void sleepQuietly(long ms) {
        // Non-positive durations skip sleeping; an interruption ends the sleep early and the
        // caller carries on.
        if (ms > 0) {
            try {
                Thread.sleep(ms);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 图片帧数据
     */
    private static class ImageFrame {
        /**
         * currentTimeMillis at deferral, compared with lastImageTime.
         */
        long timestamp;
        Image image;

        ImageFrame(long timestamp, Image image) {
            this.timestamp = timestamp;
            this.image = image;
        }
    }

    /**
     * YUV图片帧数据
     */
    private static class I420Frame {
        /**
         * I420 bytes of length width*height*3/2, with both sides multiples of 4.
         */
        byte[] data;
        int width;
        int height;

        I420Frame(byte[] data, int width, int height) {
            this.data = data;
            this.width = width;
            this.height = height;
        }
    }
}
