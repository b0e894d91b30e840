/*
 * Links screen capture, a stream task and a decode worker thread for a screen-sharing session.
 * Captured frames enter through onFrame, which passes a frame to the EncodeTask only while active
 * and only once per setDecoderNeeded(true). Frames given to queueFrame go into a shared
 * ShareEventQueue, which DecodeWorker drains with a hardware or software H.264 decoder,
 * registering this core as the decoder's listener. Sessions are driven by queued messages:
 * startSession posts 300, stopSession posts 301 and sendResetMessage posts 302. Each mutable field
 * has its own lock, and each pending screenshot request is served by the next frame seen on either
 * path.
 */
package com.wh2007.welvotia.sscore;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;

import com.wh2007.base.log.WHLog;
import com.wh2007.base.memory.ByteArrayPoolManager;
import com.wh2007.base.thread.work.WorkThreadManager;
import com.wh2007.include.data.Info;
import com.wh2007.include.data.Record;
import com.wh2007.media.inter.IEncodeDataSink;
import com.wh2007.media.inter.IFrameSink;
import com.wh2007.media.stream.EncodeTask;
import com.wh2007.media.stream.H264Decoder;
import com.wh2007.media.stream.H264HwDecoder;
import com.wh2007.media.stream.ImageConvert;
import com.wh2007.media.stream.VideoDecoder;
import com.wh2007.open.utils.BitmapUtil;
import com.wh2007.open.utils.LoggerUtil;
import com.wh2007.welvotia.inter.FrameCallback;
import com.wh2007.welvotia.inter.ShareEvents;
import com.wh2007.welvotia.inter.StateListener;
import com.wh2007.welvotia.mark.CoordinateScale;
import app.protocol.codec.PacketBuffer;

import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantLock;
import com.wh2007.include.WHError;

public class WelvoTiaCore
        implements IEncodeDataSink, IFrameSink, StateListener, FrameCallback {

    // 0-软解, 1-硬解
    private static volatile short decodeMode;

    /**
     * One-shot gate for onFrame. Each true value lets exactly one captured frame through, and
     * onFrame then sets it back to false. It starts true, so the first frame passes.
     */
    private boolean decoderNeeded = true;

    /**
     * While false, onFrame drops every captured frame. reset() clears it, and only setActive turns
     * it on.
     */
    private boolean active = false;

    /**
     * Receives captured frames in onFrame. onFrame recreates it there whenever it is null or no
     * longer running, and releaseCapture stops it.
     */
    private EncodeTask streamDecoder = null;

    /**
     * Runnable that drains frameQueue on a WorkThreadManager thread. Only the newest one is
     * referenced, and replacing it tells the old one to quit.
     */
    private DecodeWorker decodeWorker = null;

    /**
     * Created by startSession. The worker sets it back to null after a stop that has no start
     * pending. While it is null, queueFrame, reset and stop requests are dropped.
     */
    private ShareEventQueue frameQueue = null;

    private WelvoTiaAdapter adapter = null;

    private ScreenRecorder capture = null;

    private ShareEvents sink = null;

    /**
     * Screenshot requests, served first in, first out, one per frame, by whichever of onFrame or
     * onFrameDecoded runs next.
     */
    private LinkedList<SaveRequest> pendingSaves = new LinkedList<>();

    /**
     * One lock per field, so a short read or write never blocks unrelated state. The worker's stop
     * path holds queueLock while stopDecodeWorker takes workerLock.
     */
    private ReentrantLock sinkLock = new ReentrantLock();
    private ReentrantLock decoderLock = new ReentrantLock();
    private ReentrantLock saveLock = new ReentrantLock();

    private ReentrantLock captureLock = new ReentrantLock();
    private ReentrantLock streamLock = new ReentrantLock();
    private ReentrantLock workerLock = new ReentrantLock();
    private ReentrantLock activeLock = new ReentrantLock();
    private ReentrantLock queueLock = new ReentrantLock();
    private ReentrantLock adapterLock = new ReentrantLock();

    private void releaseStreamDecoder() {
        streamLock.lock();
        try {
            if (streamDecoder != null) {
                streamDecoder.stop();
                streamDecoder = null;
            }
        } finally {
            streamLock.unlock();
        }
    }

    private ShareEvents getSink() {
        sinkLock.lock();
        try {
            return sink;
        } finally {
            sinkLock.unlock();
        }
    }

    private ScreenRecorder getCapture() {
        captureLock.lock();
        try {
            return capture;
        } finally {
            captureLock.unlock();
        }
    }

    /**
     * Removes and returns the oldest request, or null when none is queued, so each request is
     * served at most once.
     */
    private SaveRequest takeSaveRequest() {
        saveLock.lock();
        try {
            return (pendingSaves == null || pendingSaves.isEmpty())
                    ? null : pendingSaves.removeFirst();
        } finally {
            saveLock.unlock();
        }
    }

    private ShareEventQueue getFrameQueue() {
        queueLock.lock();
        try {
            return frameQueue;
        } finally {
            queueLock.unlock();
        }
    }

    /**
     * Only signals quit. The worker thread leaves its loop on its next check and releases its own
     * decoder.
     */
    private void stopDecodeWorker() {
        workerLock.lock();
        try {
            if (decodeWorker != null) {
                decodeWorker.quit();
                decodeWorker = null;
            }
        } finally {
            workerLock.unlock();
        }
    }

    /**
     * Dropping the reference means the next startSession builds a new queue and starts a fresh
     * worker.
     */
    private void clearFrameQueue() {
        queueLock.lock();
        try {
            frameQueue = null;
        } finally {
            queueLock.unlock();
        }
    }

    public void setRotation(int rotation) {
        ScreenRecorder cap = getCapture();
        if (cap != null) {
            cap.setVideoSize(rotation);
        }
    }

    public boolean isCapturing() {
        ScreenRecorder cap = getCapture();
        if (cap == null) {
            return false;
        }
        return cap.isAcquiring();
    }

    public void pauseCapture() {
        ScreenRecorder cap = getCapture();
        if (cap != null) {
            cap.pause();
        }
    }

    /**
     * Waiting frames are dropped first, then 302 is posted, and the worker answers by recreating
     * its decoder. Nothing happens when no session queue exists.
     */
    public void sendResetMessage() {
        Message message = new Message();
        // 重置
        message.what = 302;

        ShareEventQueue queue = getFrameQueue();
        if (queue != null) {
            queue.clearFrames();
            queue.postMessage(message);
        }
    }

    /**
     * Stops and frees the capture, then stops the stream task after captureLock is released, so
     * the two locks are never held together here.
     */
    public void releaseCapture() {
        captureLock.lock();
        try {
            if (capture != null) {
                capture.stopCaptureTask();
                capture.release();
                capture = null;
            }
        } finally {
            captureLock.unlock();
        }

        releaseStreamDecoder();
    }

    /**
     * Detaches the sink, drops unserved screenshot requests and disables onFrame. Capture, session
     * queue and worker keep running.
     */
    public void reset() {
        sinkLock.lock();
        try {
            sink = null;
        } finally {
            sinkLock.unlock();
        }

        saveLock.lock();
        try {
            if (pendingSaves != null) {
                pendingSaves.clear();
            }
        } finally {
            saveLock.unlock();
        }
        setActive(false);
    }

    /**
     * 设置返回通道
     *
     * @param sink 返回通道
     * @return 0-正常完成
     */
    public int setSink(ShareEvents sink) {
        // A null sink is rejected. To detach the sink, use reset().
        if (sink == null) {
            throw new NullPointerException("IWelvoTiaCaptureSink can't be null !");
        }
        sinkLock.lock();
        try {
            this.sink = sink;
        } finally {
            sinkLock.unlock();
        }
        return 0;
    }

    /**
     * 设置屏幕质量
     *
     * @param quality 质量
     */
    public void setQuality(int quality) {
        ScreenRecorder cap = getCapture();
        if (cap != null) {
            cap.setFrameParam(quality);
        }
    }

    /**
     * 设置放大缩小比例
     *
     * @param zoom 比例
     */
    public void setZoom(int zoom) {
        ScreenRecorder cap = getCapture();
        if (cap != null) {
            cap.setFps(zoom);
        }
    }

    /**
     * An existing adapter is kept rather than replaced. The per-id draw pool, however, is always
     * removed and re-added, so each session start gets a fresh pool.
     */
    private void prepareAdapter(long id) {
        adapterLock.lock();
        try {
            if (adapter == null) {
                adapter = new WelvoTiaAdapter(id, this);
            }
        } finally {
            adapterLock.unlock();
        }

        // 绘制池
        ByteArrayPoolManager.getInstance().removePool("pool_key_data_draw_" + id);
        ByteArrayPoolManager.getInstance().addFixedPool("pool_key_data_draw_" + id,
                3, 0, true);
    }

    /**
     * After this, decoded frames are no longer handed to an adapter, and the draw pool for this id
     * is gone.
     */
    private void releaseAdapter(long id) {
        adapterLock.lock();
        try {
            adapter = null;
        } finally {
            adapterLock.unlock();
        }

        ByteArrayPoolManager.getInstance().removePool("pool_key_data_draw_" + id);
    }

    public CoordinateScale getMark() {
        WelvoTiaAdapter adp = getAdapter();
        // Without an adapter a default CoordinateScale is returned, so callers never get null.
        return adp == null ? new CoordinateScale() : adp.getScaleCopy();
    }

    /**
     * 请求解码器解码帧
     */
    public void setDecoderNeeded(boolean needed) {
        // Arms onFrame to pass the next captured frame. See decoderNeeded.
        decoderLock.lock();
        try {
            decoderNeeded = needed;
        } finally {
            decoderLock.unlock();
        }
    }

    public float getScale() {
        ScreenRecorder cap = getCapture();
        // Defaults to 1 when no capture exists.
        return cap == null ? 1f : cap.getScale();
    }

    /**
     * 启动解码线程
     */
    private void startDecodeWorker(long id) {
        // Any current worker is told to quit before the new one is queued, so only one worker
        // stays referenced for the queue.
        workerLock.lock();
        try {
            if (decodeWorker != null) {
                decodeWorker.quit();
                decodeWorker = null;
            }

            decodeWorker = new DecodeWorker(id);
            WorkThreadManager.queueEvent(decodeWorker);
        } finally {
            workerLock.unlock();
        }
    }

    public void setActive(boolean active) {
        activeLock.lock();
        try {
            this.active = active;
        } finally {
            activeLock.unlock();
        }
    }

    /**
     * 启动视频捕获
     *
     * @param activity 捕获视频的activity
     */
    public void start(Activity activity, int code, int width, int height,
                      int maxW, int maxH) {
        // An existing capture is stopped and released before it is replaced. The new one reports
        // its frames back to this object.
        captureLock.lock();
        try {
            if (capture != null) {
                capture.stopCaptureTask();
                capture.release();
            }

            capture = new ScreenRecorder();
            capture.setSink(this);
            capture.start(activity, code, width, height, maxW, maxH);
        } finally {
            captureLock.unlock();
        }
    }

    /**
     * 开始会话
     */
    public void startSession(long id) {
        prepareAdapter(id);

        Message message = new Message();
        // 开始会话
        message.what = 300;

        // need is set only when a new queue is created, which is the only case that starts a
        // worker. An existing queue is reused with its current worker.
        boolean need = false;
        ShareEventQueue queue;
        queueLock.lock();
        try {
            if (frameQueue == null) {
                queue = new ShareEventQueue();
                frameQueue = queue;
                need = true;
            } else {
                queue = frameQueue;
            }
            // Clearing frames and posting 300 both happen under queueLock, the same lock the
            // worker holds for its stop check. A start posted before that check leaves a 300 that
            // keeps the queue alive. A start posted after the queue is nulled builds a new queue
            // and worker.
            queue.clearFrames();
            queue.postMessage(message);
        } finally {
            queueLock.unlock();
        }

        // The worker is started only after queueLock is released.
        if (need) {
            startDecodeWorker(id);
        }
    }

    /**
     * 停止会话
     */
    public void stopSession(long id) {
        // When the worker handles 301, it releases its decoder and, unless a 300 is also pending,
        // discards the queue and quits.
        releaseAdapter(id);

        Message message = new Message();
        // 停止会话
        message.what = 301;

        ShareEventQueue queue = getFrameQueue();
        if (queue != null) {
            queue.clearFrames();
            queue.postMessage(message);
        }
    }

    /**
     * 转发onActivityResult()的结果
     *
     * @param resultCode onActivityResult()中的resultcode
     * @param data       onActivityResult()中的data
     */
    public void handleActivityResult(int resultCode, Intent data) {
        ScreenRecorder cap = getCapture();
        if (cap != null) {
            cap.onProjectionResult(resultCode, data);
        }
    }

    public void start() {
        ScreenRecorder cap = getCapture();
        if (cap != null) {
            cap.resume();
        }
    }

    public void saveScreenshot(String directory, String fileName) {
        // A request is queued when either a capture or a worker exists, and it is answered by the
        // next frame through onFrame or onFrameDecoded. Otherwise the sink gets errFailed with an
        // empty path right away.
        if (capture != null || decodeWorker != null) {
            SaveRequest req = new SaveRequest(directory, fileName);
            enqueueSave(req);
        } else {
            ShareEvents sink = getSink();
            if (sink != null) {
                sink.onMessage(WHError.errFailed, "");
            }
        }
    }

    private static class SaveRequest {
        String path;
        String name;

        SaveRequest(String dir, String name) {
            this.path = dir;
            this.name = name;
        }
    }

    @Override
    public void onEncodedData(byte data[], int length, Info header) {
        ShareEvents sink = getSink();
        if (sink != null) {
            sink.onResult(data, (byte) 1, null, 0, header);
        }
    }

    @Override
    public void onEncodeFinished(long id) {

    }

    @Override
    public void onStateChanged(boolean start) {

    }

    public WelvoTiaAdapter getAdapter() {
        adapterLock.lock();
        try {
            return adapter;
        } finally {
            adapterLock.unlock();
        }
    }

    @Override
    public void onFrame(byte[] data, int length, int format, int width, int height, boolean key) {
        try {
            // Passes only while active and armed. decoderNeeded is checked and cleared under one
            // lock, so two concurrent frames cannot both pass.
            activeLock.lock();
            boolean localActive = false;
            try {
                localActive = active;
            } finally {
                activeLock.unlock();
            }

            if (!localActive) {
                return;
            }

            decoderLock.lock();
            try {
                if (!decoderNeeded) {
                    return;
                }
                decoderNeeded = false;
            } finally {
                decoderLock.unlock();
            }

            // 确保解码器启动
            EncodeTask localDecoder = null;
            streamLock.lock();
            try {
                // A freshly queued task has seen no earlier frames, so this frame is submitted
                // with key forced to true.
                if (streamDecoder == null || !streamDecoder.isRunning()) {
                    streamDecoder = new EncodeTask(0L, 2, this);
                    streamDecoder.setIdleTimeout(0L);
                    WorkThreadManager.queueEvent(streamDecoder);

                    // 需要重新发I帧
                    key = true;
                }
                localDecoder = streamDecoder;
            } finally {
                streamLock.unlock();
            }

            if (localDecoder != null) {
                // 送解码
                localDecoder.submitFrame(new PacketBuffer(data, length, format,
                        width, height, key, false));

                // 保存截图
                SaveRequest request = takeSaveRequest();
                if (request != null) {
                    saveBitmap(data, width, height, request.path, request.name);
                }
            }
        } catch (Exception e) {
            // Any exception is printed and the frame is dropped, so the capture side never sees
            // it.
            e.printStackTrace();
        }
    }

    public static void setDecodeMode(short mode) {
        // Any value other than 0 or 1 falls back to 0, so decodeMode only holds 0 or 1.
        // createDecoder picks the hardware decoder only for 1. The field is static, so it applies
        // to every instance from the next decoder creation onward.
        if (mode != 0 && mode != 1) {
            decodeMode = 0;
        } else {
            decodeMode = mode;
        }
    }

    @Override
    public void onSample(short sample) {
        ShareEvents sink = getSink();
        if (sink != null) {
            sink.onError(sample);
        }
    }

    /**
     * Hands out a buffer from the running stream task, or a new array of the given size when no
     * task is running.
     */
    @Override
    public byte[] getFrame(int size) {
        streamLock.lock();
        try {
            if (streamDecoder == null || !streamDecoder.isRunning()) {
                return new byte[size];
            }
            return streamDecoder.acquireBuffer(size);
        } finally {
            streamLock.unlock();
        }
    }

    /**
     * 添加一个帧数据
     *
     * @param body   帧数据
     * @param header 帧头描述
     */
    public void queueFrame(byte[] body, int count, long id, Info header) {
        // header.enabled is passed as force, so a frame with it set drops every frame still
        // waiting for decode. Without a session queue the frame is not queued.
        Record one = new Record();
        one.header = header;
        one.body = body;
        one.count = count;

        ShareEventQueue queue = getFrameQueue();
        if (queue != null) {
            queue.enqueueFrame(id, one, header.enabled);
        }
    }

    @Override
    public void onFrameDecoded(long id, Record track) {
        WelvoTiaAdapter adp = getAdapter();
        if (adp != null) {
            adp.addFrame(id, track, false);
        }

        SaveRequest request = takeSaveRequest();
        if (request != null) {
            byte[] data = track.body;
            Info info = track.header;
            saveBitmap(data, info.cols, info.rows, request.path, request.name);
        }
    }

    private void saveBitmap(byte[] data, int width, int height,
                            String path, String name) {
        // 保存截图
        byte[] argb = new byte[(width * height) << 2];
        ImageConvert.I420ToARGB(data, argb, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(argb));

        String result = BitmapUtil.combinedBitmapsToSave(
                bitmap, null, width, height, path, name);
        // An empty result path is reported as errFailed. Otherwise 0 is sent along with the saved
        // path.
        ShareEvents sink = getSink();
        if (sink != null) {
            sink.onMessage(
                    TextUtils.isEmpty(result) ? WHError.errFailed : 0,
                    result);
        }
    }

    private void enqueueSave(SaveRequest req) {
        if (req != null) {
            saveLock.lock();
            try {
                if (pendingSaves != null) {
                    pendingSaves.add(req);
                }
            } finally {
                saveLock.unlock();
            }
        }
    }

    /**
     * Owns the VideoDecoder, and only its run loop creates or releases it, so the decoder field
     * needs no lock. Each pass applies control messages first, then decodes at most one frame.
     */
    class DecodeWorker implements Runnable {
        private VideoDecoder decoder;
        /**
         * volatile so a quit() from another thread is seen by the loop.
         */
        private volatile boolean running = true;

        /**
         * Counts consecutive passes that decoded a frame. It sets how long the loop sleeps.
         */
        private int retryCount = 0;

        private long id;

        DecodeWorker(long id) {
            this.id = id;
        }

        private void useHardwareDecoder() {
            createDecoder(false);
        }

        private void useSoftwareDecoder() {
            createDecoder(true);
        }

        private VideoDecoder getDecoder() {
            return decoder;
        }

        /**
         * Also removes the per-id H.264 pool, which createDecoder adds back.
         */
        private void releaseDecoder() {
            if (decoder != null) {
                decoder.release4();
                decoder = null;
                ByteArrayPoolManager.getInstance().removePool(
                        "pool_key_data_h264_" + id);
            }
        }

        void quit() {
            running = false;
        }

        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_DISPLAY);
            while (running) {
                try {
                    // With no queue the worker waits 30 ms and checks again.
                    ShareEventQueue queue = getFrameQueue();
                    if (queue == null) {
                        Thread.sleep(30);
                        continue;
                    }

                    boolean stop = false;
                    // Messages are taken before the frame and applied in posting order, so within
                    // one batch the later of a start and a stop decides the stop flag.
                    LinkedList<Message> messageList = queue.takeMessages();
                    Record data = queue.pollFrame();

                    for (int i = 0; messageList != null && i < messageList.size(); i++) {
                        Message message = messageList.get(i);
                        if (message == null) {
                            continue;
                        }

                        switch (message.what) {
                            case 300: // 开始会话
                            case 302: // 重置
                                // Both start and reset rebuild the decoder, trying hardware when
                                // decodeMode allows it.
                                useHardwareDecoder();
                                stop = false;
                                break;

                            case 301: // 停止会话
                                releaseDecoder();
                                stop = true;
                                break;

                            default:
                                break;
                        }
                    }

                    if (stop) {
                        queueLock.lock();
                        try {
                            // A pending 300 means a new session was started after this stop. In
                            // that case the queue and worker are kept for it.
                            if (!queue.hasMessage(300)) {
                                queue.clearFrames();

                                stopDecodeWorker();
                                clearFrameQueue();
                            }
                        } finally {
                            queueLock.unlock();
                        }
                    }

                    boolean flag = false;

                    // For one frame: success ends the loop. A hardware create or decode error
                    // swaps in a software decoder and retries the same frame. Any other failure,
                    // or any failure of a software decoder, drops the frame.
                    while (data != null) {
                        VideoDecoder decoder = getDecoder();
                        if (decoder != null) {
                            int result = decoder.decode(data);
                            if (result >= 0) {
                                data = null;
                                flag = true;
                                continue;
                            }

                            // 解码失败
                            if (!decoder.isSoftwareDecode()
                                    && (result == WHError.errH264HWCreate
                                    || result == WHError.errH264HWDecode)) {
                                // 停掉重来
                                useSoftwareDecoder();
                                LoggerUtil.e("VC-D", new String[]{"hw decode failed, cause: " + result + ", " +
                                        "retry soft decoder"});
                                WHLog.logic("media", "hw decode failed, cause: " + result +
                                        ", retry soft decoder");
                                continue;
                            }

                        } else {
                            // With no decoder, the body is returned to the per-id pool instead of
                            // being decoded.
                            ByteArrayPoolManager.getInstance().release("pool_key_data_h264_" + id,
                                    data.body);
                        }

                        data = null;
                    }

                    // Idle passes sleep 10 ms and reset the counter. Busy passes sleep 1 ms,
                    // except every 12th consecutive one: the counter goes 0 to 11, 11 > 10 holds,
                    // it resets to 0 and the pass sleeps 3 ms.
                    if (!flag) {
                        retryCount = 0;
                        Thread.sleep(10);
                    } else {
                        if (retryCount++ > 10) {
                            retryCount = 0;
                            Thread.sleep(3);
                        } else {
                            Thread.sleep(1);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Reached after quit(). The decoder and its pool are released on the worker's own
            // thread.
            releaseDecoder();
        }

        /**
         * Always releases the old decoder first, so its pool is removed and added fresh. sw forces
         * the software decoder; otherwise hardware is used only when decodeMode is 1.
         */
        private void createDecoder(boolean sw) {
            releaseDecoder();

            if (sw) {
                decoder = new H264Decoder(id);
            } else {
                if (WelvoTiaCore.decodeMode == 1) {
                    decoder = new H264HwDecoder(id);
                } else {
                    decoder = new H264Decoder(id);
                }
            }
            decoder.setListener(WelvoTiaCore.this);
            decoder.logHardDecode();

            ByteArrayPoolManager.getInstance().addFixedPool("pool_key_data_h264_" + id,
                    3, 0, true);
        }
    }
}
