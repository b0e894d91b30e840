/*
 * Routes local capture frames to a preview renderer and, when armed, to an encoder whose packets
 * go to an attached sink, and routes incoming H.264 packets through per-id message queues to
 * pooled decode threads whose output reaches per-id render adapters. addDecoder, tryRemoveDecoder
 * and recreateDecoder only post message codes 300, 301 or 302 to a queue; the decode thread that
 * owns the queue's tag does the real decoder work on its next pass. Decode threads are shared:
 * each id is bound to a task tag, and taskLoads counts how many ids each tag serves, up to
 * maxTaskLoad. Each shared map or flag has its own ReentrantLock, and releaseAll tears everything
 * down.
 */
package com.wh2007.media.videocore;

import app.protocol.codec.PacketBuffer;
import app.runtime.AppContextHolder;
import app.device.TimeUtil;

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
import com.wh2007.media.inter.IPacketSink;
import com.wh2007.media.inter.IStateListener;
import com.wh2007.media.stream.EncodeTask;
import com.wh2007.media.stream.H264Decoder;
import com.wh2007.media.stream.H264HwDecoder;
import com.wh2007.media.stream.VideoDecoder;
import com.wh2007.open.utils.LoggerUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;
import com.wh2007.include.WHError;

/**
 * Serves as the frame sink, encode-data sink and state listener handed to encoders and decoders,
 * so their callbacks come back into this instance.
 */
public class VideoCoreManager
        implements IFrameSink, IEncodeDataSink, IStateListener {
    /**
     * Selects the decoder type: 1 picks H264HwDecoder unless a software decoder is forced, and 0
     * picks H264Decoder; setDecodeMode stores only these two values.
     */
    private static volatile short decodeMode = 0;
    /**
     * Most ids one decode thread may serve; setMaxTaskLoad keeps it between 1 and 3.
     */
    private static volatile short maxTaskLoad = 1;
    /**
     * When false, isRenderEnabled reports every id as enabled and the states from onStateChanged
     * are ignored.
     */
    private static volatile boolean renderCheckEnabled = true;

    /**
     * Encoder for local capture frames; created, read and cleared only under streamLock, and null
     * while no encoder runs.
     */
    private EncodeTask streamTask;

    /**
     * -1 until the first encoded packet is sent, then a counter used only to log progress every so
     * many packets.
     */
    private int encodeCount = -1;

    private int decodeCount = -1;

    /**
     * Milliseconds added up across rendered capture frames and written as each frame's offset;
     * sendFrameToRender never resets it to zero.
     */
    private int accumulatedTime = 0;
    private long currentSinkId = 0;

    /**
     * Used only by sendFrameToRender, which touches it and the next two fields without a lock, so
     * they assume a single capture thread.
     */
    private long lastFrameTime = 0;
    private short frameIndex = 0;
    private boolean firstFrame = true;

    /**
     * Starts true, so the first frame arriving while paused starts the encoder without a prior
     * requestKeyFrame call.
     */
    private boolean keyFrameRequested = true;

    /**
     * One flag for all ids; pause and resume ignore their id argument.
     */
    private boolean paused = false;

    /**
     * When set, onFrameData drops capture frames and decode threads stop taking frames from their
     * queues.
     */
    private volatile boolean disabled = false;

    /**
     * Task tag to the number of ids bound to it; an entry whose count reaches zero is removed and
     * its thread stopped.
     */
    private HashMap<String, Short> taskLoads = new HashMap<>();
    /**
     * Remote id to its message and frame queue; the queue's tag names the decode thread that
     * serves it.
     */
    private HashMap<Long, MessageFrameQueue> decoders = new HashMap<>();
    private HashMap<Long, RenderAdapter> renderAdapters = new HashMap<>();
    private HashMap<Long, Boolean> renderStates = new HashMap<>();

    /**
     * Ids with a registered render adapter plus the local sink id, without duplicates;
     * getIdsForSink filters it by unique id.
     */
    private LinkedList<Long> activeIds = new LinkedList<>();

    private LinkedList<DecodeTask> decodeTasks = new LinkedList<>();

    private IPacketSink sink = null;

    private ReentrantLock idLock = new ReentrantLock();
    private ReentrantLock renderStateLock = new ReentrantLock();
    private ReentrantLock decoderLock = new ReentrantLock();
    private ReentrantLock adapterLock = new ReentrantLock();
    private ReentrantLock taskLoadLock = new ReentrantLock();
    private ReentrantLock sinkLock = new ReentrantLock();
    private ReentrantLock keyFrameLock = new ReentrantLock();
    private ReentrantLock pauseLock = new ReentrantLock();
    private ReentrantLock streamLock = new ReentrantLock();
    private ReentrantLock taskLock = new ReentrantLock();

    /**
     * Clears the single pause flag, after which feedStream stops the encoder on the next capture
     * frame.
     */
    public void resume(long id){
        pauseLock.lock();
        try {
            paused = false;
        } finally {
            pauseLock.unlock();
        }
    }

    /**
     * Returns a new list built under idLock, so callers can iterate it without holding the lock;
     * each active id is kept when TimeUtil.getUniId of it equals sinkUniID.
     */
    public LinkedList<Long> getIdsForSink(long sinkUniID) {
        LinkedList<Long> ids = new LinkedList<>();
        idLock.lock();
        try {
            for (Long id : activeIds) {
                long sinkID = TimeUtil.getUniId(id);
                if (sinkID == sinkUniID) {
                    ids.add(id);
                }
            }
        } finally {
            idLock.unlock();
        }
        return ids;
    }

    /**
     * Takes each lock separately, one step at a time, so other threads can run between steps; any
     * exception aborts the remaining steps and is only printed.
     */
    public void releaseAll() {
        try {
            removeActiveId(getCurrentSinkId());
            // removeRenderAdapter ignores the current sink id, so this call leaves the local
            // adapter, its render state and its draw pool registered.
            removeRenderAdapter(getCurrentSinkId());
            resume(getCurrentSinkId());
            keyFrameLock.lock();
            try {
                keyFrameRequested = false;
            } finally {
                keyFrameLock.unlock();
            }
            sinkLock.lock();
            try {
                sink = null;
            } finally {
                sinkLock.unlock();
            }
            renderStateLock.lock();
            try {
                renderStates.clear();
            } finally {
                renderStateLock.unlock();
            }
            // Stopping the decode tasks only sets their quit flags; each thread releases its own
            // decoders when its loop exits.
            releaseStreamTask();
            clearDecodeTasks();
            taskLoadLock.lock();
            try {
                taskLoads.clear();
            } finally {
                taskLoadLock.unlock();
            }
            decoderLock.lock();
            try {
                decoders.clear();
            } finally {
                decoderLock.unlock();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the render adapter first, then reuses the id's queue (and its task binding) or
     * binds a new queue to a task, drops queued frames and posts 300 so the owning thread creates
     * the decoder.
     */
    public void addDecoder(long id, boolean confirm, boolean support) {
        LoggerUtil.e("VC-D", "try add decoder");
        addRenderAdapter(id, confirm, support);

        Message message = new Message();
        message.what = 300;
        // Held across lookup, creation and store; the decode thread checks for a pending 300 under
        // this same lock before dropping a queue, so a re-add that races a removal keeps its
        // queue.
        decoderLock.lock();
        try {
            MessageFrameQueue queue = getDecoder(id);
            // Only a new queue calls acquireTaskKey, so re-adding an existing id does not raise
            // its task's load.
            if (queue == null) {
                String tag = acquireTaskKey();
                queue = new MessageFrameQueue(tag);
                LoggerUtil.e("VC-D", "add decoder confirm");
            }
            // Frames queued for the old decoder are dropped before the create message, so the new
            // decoder starts from fresh input.
            queue.clearFrames();
            queue.enqueueMessage(message);
            putDecoder(id, queue);
        } finally {
            decoderLock.unlock();
        }
    }

    /**
     * Removes the render adapter at once, but the decoder is released, the task load lowered and
     * the queue dropped later on the decode thread when it handles 301; does nothing further if
     * the id has no queue.
     */
    public void tryRemoveDecoder(long id) {
        LoggerUtil.e("VC-D", "try remove decoder");
        removeRenderAdapter(id);

        Message message = new Message();
        message.what = 301;
        MessageFrameQueue queue = getDecoder(id);
        if (queue != null) {
            queue.clearFrames();
            queue.enqueueMessage(message);
            LoggerUtil.e("VC-D", "remove decoder confirm");
        }
    }

    /**
     * Posts 302 so the decode thread releases and rebuilds the id's decoder; pending frames are
     * dropped first, and an id with no queue is ignored.
     */
    public void recreateDecoder(long id) {
        Message message = new Message();
        message.what = 302;
        MessageFrameQueue queue = getDecoder(id);
        if (queue != null) {
            queue.clearFrames();
            queue.enqueueMessage(message);
        }
    }

    /**
     * Registers the local user's stream: the id is built from the sink's local user id with the
     * values 1 and 0, becomes the current sink id and gets an adapter whose forbidden flag follows
     * Enable. Always returns 0.
     */
    public int attachSink(IPacketSink Sink, boolean Enable) {
        if (Sink == null) {
            throw new NullPointerException("IVideoCaptureSink can't be null !");
        }
        this.sink = Sink;
        long strID = TimeUtil.makeId(Sink.getLocalUserId(), (byte) 1, (byte) 0);
        setCurrentSinkId(strID);
        addActiveId(strID);
        addRenderAdapter(strID, Enable, false);
        return 0;
    }

    /**
     * The stored state is read by isRenderEnabled, which decides whether a decode thread takes
     * frames for this id.
     */
    @Override
    public void onStateChanged(long id, boolean active) {
        putRenderState(id, active);
    }

    /**
     * Decoded pictures go to the id's adapter; when the adapter was removed the record is dropped
     * here.
     */
    @Override
    public void onFrameDecoded(long id, Record record) {
        RenderAdapter adapter = findRenderAdapter(id);
        if (adapter != null) {
            adapter.addFrame(id, record, false, false);
        }
    }

    /**
     * Each capture frame may be handed to the encoder by feedStream, then either returned to the
     * draw pool when AppContextHolder.isReady() is true or passed on for local preview.
     */
    public void onFrameData(int Type, int Format, byte[] Data, int Length, int Stride, int Width, int Height, boolean Extract) {
        try {
            if (disabled) return;
            feedStream(Data, Length, Stride, Width, Height, Extract);
            // In this state the buffer is not rendered, so it goes straight back to the local
            // sink's draw pool.
            if (AppContextHolder.isReady()) {
                ByteArrayPoolManager.getInstance().release("pool_key_data_draw_" + getCurrentSinkId(), Data);
                return;
            }
            sendFrameToRender(Data, Length, Width, Height, Extract);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores any nonzero value as disabled and returns WHError.errFailed on every call.
     */
    public int setDisabled(int disabled) {
        this.disabled = disabled != 0;
        return WHError.errFailed;
    }

    /**
     * Applies a flag to every render adapter whose id belongs to the given unique id, skipping
     * channel 15; the two method values are tested separately and the result is always 0.
     */
    public int applyRenderFlags(long id, int methodValue, int option) {
        // Sets the render-forbidden flag when option is 0 and clears it otherwise.
        if (8388608 == methodValue) {
            LinkedList<Long> ids = getIdsForSink(id);
            for (int i = 0; ids != null && i < ids.size(); i++) {
                Long item = ids.get(i);
                if (item == null || TimeUtil.getChannel(item) == 15) {
                    continue;
                }
                RenderAdapter adapter = findRenderAdapter(item);
                if (adapter != null) {
                    boolean forbidden = option == 0;
                    adapter.setRenderForbidden(forbidden);
                }
            }
        }
        // Sets the render-null flag when TimeUtil.getUniId(option) is 0 and clears it otherwise.
        if (4194304 == methodValue) {
            LinkedList<Long> ids = getIdsForSink(id);
            for (int i = 0; ids != null && i < ids.size(); i++) {
                Long item = ids.get(i);
                if (item == null || TimeUtil.getChannel(item) == 15) {
                    continue;
                }
                RenderAdapter adapter = findRenderAdapter(item);
                if (adapter != null) {
                    boolean enable = TimeUtil.getUniId(option) == 0;
                    adapter.setRenderNull(enable);
                }
            }
        }
        return 0;
    }

    /**
     * The channel argument is ignored; the request is a single flag that feedStream consumes with
     * the next paused capture frame.
     */
    public void requestKeyFrame(short channel) {
        keyFrameLock.lock();
        try {
            keyFrameRequested = true;
        } finally {
            keyFrameLock.unlock();
        }
    }

    /**
     * Decode thread loop: each pass collects the ids whose queue carries this task's tag, handles
     * their queued messages, decodes at most one frame per id, then sleeps briefly. Inside this
     * class, decoders and decoderLock mean the task's own id-to-decoder map and lock, not the
     * manager fields of the same names.
     */
    private class DecodeTask implements Runnable {
        private int frameCount = 0;
        /**
         * Shadows the manager's decodeCount; -1 until this thread's first successful decode, then
         * counts decodes for logging.
         */
        private int decodeCount = -1;

        HashMap<Long, VideoDecoder> decoders = new HashMap<>();

        /**
         * Guards only this task's decoder map; the manager's queue map lock is reached through
         * VideoCoreManager.this.decoderLock.
         */
        private ReentrantLock decoderLock = new ReentrantLock();
        private ReentrantLock timeLock = new ReentrantLock();

        private String name;

        private volatile boolean quit = false;

        /**
         * The name is this object's toString() value, the same string queueNewDecodeTask returns
         * as the task tag, so queue tags and quitDecodeTask match against it.
         */
        DecodeTask() {
            this.name = toString();
            System.currentTimeMillis();
            LoggerUtil.e("VC-D", "new task for decoders");
        }

        void stop() {
            this.quit = true;
        }

        void touch() {
            timeLock.lock();
            try {
                System.currentTimeMillis();
            } finally {
                timeLock.unlock();
            }
        }

        /**
         * The loop ends only after stop() sets quit; any exception in a pass is printed and the
         * loop continues.
         */
        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_DISPLAY);
            while (!quit) {
                try {
                    touch();
                    // With no ids bound to this tag the thread idles at 30 ms intervals until a
                    // queue names it or the task is stopped.
                    LinkedList<Long> ids = getIdsByTask(name);
                    if (ids.isEmpty()) {
                        Thread.sleep(30);
                        continue;
                    }
                    int count = 0;
                    for (Long id : ids) {
                        // This is the manager's id-to-queue lookup, not the task's own decoder
                        // map.
                        MessageFrameQueue queue = getDecoder(id);
                        LinkedList<Message> messages = queue.drainMessages();
                        Record Frame = null;
                        // The frame is taken before messages are handled, so a frame polled in the
                        // same pass as a 301 finds no decoder below and its buffer goes back to
                        // the pool.
                        if (isRenderEnabled(id) && !AppContextHolder.isReady() && !disabled) {
                            Frame = queue.pollFrame(false);
                        }
                        boolean remove = false;
                        // Messages run in queue order; remove reflects only the last create,
                        // remove or recreate code seen.
                        for (int i = 0; messages != null && i < messages.size(); i++) {
                            Message msg = messages.get(i);
                            if (msg == null) continue;
                            switch (msg.what) {
                                case 300:
                                    createSoftDecoder(id);
                                    // createSoftDecoder passes soft=false, so the decoder type
                                    // still follows the decode mode.
                                    remove = false;
                                    LoggerUtil.e("VC-D", "create decoder for " + TimeUtil.getUniId(id));
                                    WHLog.logic("media", "create decoder for : " + TimeUtil.getUniId(id));
                                    break;
                                case 301:
                                    removeDecoderById(id);
                                    // Only a pass whose last handled message is 301 unbinds the
                                    // queue below.
                                    remove = true;
                                    LoggerUtil.e("VC-D", "remove decoder for " + TimeUtil.getUniId(id));
                                    WHLog.logic("media", "remove decoder for : " + TimeUtil.getUniId(id));
                                    break;
                                case 302:
                                    removeDecoderById(id);
                                    createSoftDecoder(id);
                                    remove = false;
                                    LoggerUtil.e("VC-D", "recreate decoder for " + TimeUtil.getUniId(id));
                                    WHLog.logic("media", "recreate decoder for : " + TimeUtil.getUniId(id));
                                    break;
                                default:
                                    break;
                            }
                        }
                        // A 300 posted by addDecoder after the drain keeps the queue and its task
                        // load, so the next pass recreates the decoder.
                        VideoCoreManager.this.decoderLock.lock();
                        try {
                            if (remove && !queue.hasMessage(300)) {
                                queue.clearFrames();
                                releaseTaskLoad(name);
                                removeDecoder(id);
                            }
                        } finally {
                            VideoCoreManager.this.decoderLock.unlock();
                        }
                        // The loop reruns for the same frame when a failed decoder is rebuilt by
                        // continue, and ends once Frame is set to null.
                        while (Frame != null) {
                            VideoDecoder decoder = getDecoderById(id);
                            if (decoder != null) {
                                // Until the decoder has taken its first frame, frames whose
                                // header.enabled is false are dropped and their buffers returned
                                // to the id's H.264 pool.
                                if (decoder.isAwaitingFirstFrame() && !Frame.header.enabled) {
                                    ByteArrayPoolManager.getInstance().release("pool_key_data_h264_" + id, Frame.body);
                                    Frame = null;
                                    continue;
                                }
                                // A result of zero or more counts as progress for the sleep policy
                                // below; with decodeCount at 0 after the first decode, every 200
                                // further decodes log a line.
                                int ret = decoder.decode(Frame);
                                if (ret >= 0) {
                                    count = 1;
                                    if (decodeCount == -1) {
                                        decodeCount = 0;
                                        LoggerUtil.e("VC-D", "decode the first piece of data");
                                        WHLog.logic("media", "decode the first piece of data");
                                    } else {
                                        decodeCount++;
                                        if (decodeCount >= 200) {
                                            decodeCount = 0;
                                            LoggerUtil.e("VC-D", "decode 200 piece of data");
                                            WHLog.logic("media", "decode 200 piece of data");
                                        }
                                    }
                                } else if (decoder.isSoftwareDecode()) {
                                    // A software decoder that reports errH264SoftDecode is rebuilt
                                    // as a new software decoder and the same frame is tried again;
                                    // other negative results leave the frame dropped.
                                    if (ret == WHError.errH264SoftDecode) {
                                        resetDecoder(id);
                                        LoggerUtil.e("VC-D", "soft decode failed, cause: " + ret + ", retry soft decoder");
                                        WHLog.logic("media", "soft decode failed, cause: " + ret + ", retry soft decoder");
                                        continue;
                                    }
                                } else if (ret == WHError.errH264HWCreate ||
                                        ret == WHError.errH264HWDecode) {
                                    // A hardware decoder that fails to create or decode is
                                    // replaced by a software decoder, since resetDecoder forces
                                    // soft, and the same frame is retried.
                                    resetDecoder(id);
                                    LoggerUtil.e("VC-D", "hw decode failed, cause: " + ret + ", retry soft decoder");
                                    WHLog.logic("media", "hw decode failed, cause: " + ret + ", retry soft decoder");
                                    continue;
                                }
                            } else {
                                // No decoder exists for the id (not yet created or already
                                // removed), so the buffer goes back to its pool.
                                ByteArrayPoolManager.getInstance().release("pool_key_data_h264_" + id, Frame.body);
                            }
                            Frame = null;
                        }
                    }
                    // A pass with no successful decode resets the burst counter and waits 5 ms.
                    if (count == 0) {
                        frameCount = 0;
                        Thread.sleep(5);
                        continue;
                    }
                    // After 16 productive passes in a row at 3 ms each, the 17th waits 8 ms
                    // instead and restarts the count.
                    if (frameCount > 15) {
                        frameCount = 0;
                        Thread.sleep(8);
                        continue;
                    }
                    frameCount++;
                    Thread.sleep(3);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Runs once after stop(), so every decoder this thread created is released on its own
            // thread.
            releaseAllDecoders();
            LoggerUtil.e("VC-D", "decode task quit");
        }

        private void resetDecoder(long id) {
            createDecoder(id, true);
        }

        /**
         * Releases any decoder the id already has along with its H.264 pool, then builds the new
         * one: software when soft is true, otherwise hardware only in decode mode 1.
         */
        private void createDecoder(long id, boolean soft) {
            if (decoders != null) {
                decoderLock.lock();
                try {
                    if (decoders.containsKey(id)) {
                        VideoDecoder decoder = decoders.get(id);
                        if (decoder != null) {
                            decoder.release4();
                        }
                        decoders.remove(id);
                        ByteArrayPoolManager.getInstance().removePool("pool_key_data_h264_" + id);
                    }
                    VideoDecoder decoder;
                    if (soft) {
                        decoder = new H264Decoder(id);
                    } else if (getDecodeMode() == 1) {
                        decoder = new H264HwDecoder(id);
                    } else {
                        decoder = new H264Decoder(id);
                    }
                    // The manager is set as listener, so the decoder's callbacks arrive in this
                    // manager.
                    decoder.setListener(VideoCoreManager.this);
                    decoder.logHardDecode();
                    decoders.put(id, decoder);
                    // The H.264 buffer pool for the id is rebuilt together with its decoder and
                    // removed together with it.
                    ByteArrayPoolManager.getInstance().addFixedPool("pool_key_data_h264_" + id, 3, 0, true);
                } finally {
                    decoderLock.unlock();
                }
            }
        }

        private void createSoftDecoder(long id) {
            createDecoder(id, false);
        }

        /**
         * No-op when the id has no decoder; otherwise releases it and removes its H.264 pool.
         */
        private void removeDecoderById(long id) {
            if (decoders != null && !decoders.isEmpty()) {
                decoderLock.lock();
                try {
                    if (decoders.containsKey(id)) {
                        VideoDecoder decoder = decoders.get(id);
                        if (decoder != null) {
                            decoder.release4();
                        }
                        decoders.remove(id);
                        ByteArrayPoolManager.getInstance().removePool("pool_key_data_h264_" + id);
                    }
                } finally {
                    decoderLock.unlock();
                }
            }
        }

        /**
         * Empties the whole map, releasing each decoder and removing the pool named by its session
         * id.
         */
        private void releaseAllDecoders() {
            decoderLock.lock();
            try {
                if (decoders == null || decoders.isEmpty()) {
                    return;
                }
                Iterator<Map.Entry<Long, VideoDecoder>> itor = decoders.entrySet().iterator();
                while (itor.hasNext()) {
                    Map.Entry<Long, VideoDecoder> item = itor.next();
                    if (item == null) {
                        itor.remove();
                        continue;
                    }
                    VideoDecoder Decoder = item.getValue();
                    Decoder.release4();
                    itor.remove();
                    ByteArrayPoolManager.getInstance().removePool("pool_key_data_h264_" + Decoder.getSessionID());
                }
            } finally {
                decoderLock.unlock();
            }
        }

        /**
         * Reads the task's map without decoderLock; it is only called on this task's own thread,
         * which is also the one that changes the map.
         */
        private VideoDecoder getDecoderById(long id) {
            if (decoders != null && !decoders.isEmpty() && decoders.containsKey(id)) {
                return decoders.get(id);
            }
            return null;
        }
    }

    /**
     * Any value other than 0 or 1 falls back to 0; the mode applies only to decoders created
     * afterwards.
     */
    public static void setDecodeMode(short mode) {
        switch (mode) {
            case 0:
            case 1:
                decodeMode = mode;
                break;
            default:
                decodeMode = 0;
                break;
        }
    }

    public static short getDecodeMode() {
        return decodeMode;
    }

    /**
     * Clamps to 1..3: 0 or a negative value gives 1, 2 stays 2, and 4 or more gives 3. Existing
     * bindings are not moved.
     */
    public static void setMaxTaskLoad(short maxLoad) {
        short load = maxLoad > 0 ? maxLoad : 1;
        maxTaskLoad = load >= 4 ? 3 : load;
    }

    private MessageFrameQueue getDecoder(long id) {
        decoderLock.lock();
        try {
            return decoders.get(id);
        } finally {
            decoderLock.unlock();
        }
    }


    private RenderAdapter findRenderAdapter(long id) {
        adapterLock.lock();
        try {
            return renderAdapters.get(id);
        } finally {
            adapterLock.unlock();
        }
    }

    /**
     * Test-and-clear under keyFrameLock, so each request is seen by exactly one caller.
     */
    private boolean consumeKeyFrameRequest() {
        boolean requested = false;
        keyFrameLock.lock();
        try {
            requested = keyFrameRequested;
            if (keyFrameRequested) {
                keyFrameRequested = false;
            }
        } finally {
            keyFrameLock.unlock();
        }
        return requested;
    }

    /**
     * Stops every task and empties the list; each thread exits after its current pass.
     */
    private void clearDecodeTasks() {
        LoggerUtil.e("VC-D", "remove all decode task");
        taskLock.lock();
        try {
            Iterator<DecodeTask> itor = decodeTasks.iterator();
            while (itor.hasNext()) {
                DecodeTask task = itor.next();
                if (task == null) {
                    itor.remove();
                    continue;
                }
                task.stop();
                itor.remove();
            }
        } finally {
            taskLock.unlock();
        }
    }

    /**
     * Wraps a capture buffer as a category 3 record for the local adapter; the buffer is returned
     * to the draw pool when no adapter is registered.
     */
    private void sendFrameToRender(byte[] data, int length, int width, int height, boolean extract) {
        long now = System.currentTimeMillis();
        // On the first frame or an extract frame the clock restarts, so that frame adds 0 ms and
        // its sequence is 0.
        if (firstFrame || extract) {
            firstFrame = false;
            lastFrameTime = now;
            frameIndex = 0;
        }
        // Example: frames at 1000 ms, 1033 ms and 1066 ms after a restart give offsets of A, A+33
        // and A+66, where A is the total carried in from before.
        accumulatedTime = (int) (accumulatedTime + (now - lastFrameTime));
        lastFrameTime = now;

        long sinkId = getCurrentSinkId();
        RenderAdapter adapter = findRenderAdapter(sinkId);
        if (adapter != null) {
            Info PictureInfo = new Info();
            PictureInfo.category = 3;
            PictureInfo.sequence = frameIndex;
            PictureInfo.offset = accumulatedTime;
            PictureInfo.enabled = true;
            PictureInfo.cols = (short) width;
            PictureInfo.rows = (short) height;
            PictureInfo.length = length;
            Record Frame = new Record();
            Frame.body = data;
            Frame.header = PictureInfo;
            Frame.count = length;
            adapter.addFrame(sinkId, Frame, false, true);
            // The sequence is a short, so after 32767 it wraps to -32768.
            frameIndex = (short) (frameIndex + 1);
        } else {
            ByteArrayPoolManager.getInstance().release("pool_key_data_draw_" + sinkId, data);
        }
    }

    /**
     * Lowers a task's load by one; reaching zero removes the entry and stops the thread. An empty
     * tag or one not in the map is ignored.
     */
    private void releaseTaskLoad(String task) {
        if (TextUtils.isEmpty(task)) return;
        boolean reset = false;
        taskLoadLock.lock();
        try {
            if (taskLoads.containsKey(task)) {
                Short load = taskLoads.get(task);
                // Example: a load of 2 becomes 1 and is stored; a load of 1 or a null entry
                // becomes 0 and ends the task.
                load = (load != null && load > 0 ? --load : 0);
                if (load == 0) {
                    reset = true;
                    taskLoads.remove(task);
                } else {
                    taskLoads.put(task, load);
                }
            }
        } finally {
            taskLoadLock.unlock();
        }
        // The task is stopped after taskLoadLock is released, so this path never holds both locks.
        if (reset) {
            quitDecodeTask(task);
        }
    }

    /**
     * Replaces any previous adapter for the id, marks it active and renderable, and rebuilds its
     * draw pool, so buffers from the old pool are not reused.
     */
    private void addRenderAdapter(long id, boolean confirm, boolean enable) {
        LoggerUtil.e("VC-D", "add render adapter for " + TimeUtil.describe(id));
        removeAdapter(id);
        RenderAdapter adapter = new RenderAdapter(id, this);
        // Channel 15 ids always get both flags cleared, matching applyRenderFlags, which skips
        // channel 15.
        adapter.setRenderForbidden(TimeUtil.getChannel(id) != 15 && confirm);
        adapter.setRenderNull(TimeUtil.getChannel(id) != 15 && enable);
        putRenderAdapter(id, adapter);
        putRenderState(id, true);
        addActiveId(id);
        ByteArrayPoolManager.getInstance().removePool("pool_key_data_draw_" + id);
        ByteArrayPoolManager.getInstance().addFixedPool("pool_key_data_draw_" + id, 3, 0, true);
    }

    /**
     * The current sink's id is never removed here, so the local adapter survives remote teardown
     * and releaseAll.
     */
    private void removeRenderAdapter(long id) {
        LoggerUtil.e("VC-D", "remove render adapter for " + TimeUtil.describe(id));
        if (id != getCurrentSinkId()) {
            removeActiveId(id);
            removeAdapter(id);
            removeRenderState(id);
            ByteArrayPoolManager.getInstance().removePool("pool_key_data_draw_" + id);
        }
    }

    /**
     * Stops and removes the decode tasks whose tag matches.
     */
    private void quitDecodeTask(String task) {
        if (TextUtils.isEmpty(task)) return;
        taskLock.lock();
        try {
            Iterator<DecodeTask> itor = decodeTasks.iterator();
            while (itor.hasNext()) {
                DecodeTask decodeTask = itor.next();
                if (decodeTask == null) {
                    itor.remove();
                    continue;
                }
                // Tags are compared with the task's toString() value, which is what
                // queueNewDecodeTask returned when the tag was made.
                if (!task.equals(decodeTask.toString())) continue;
                decodeTask.stop();
                itor.remove();
                LoggerUtil.e("VC-D", "quit decode task: " + decodeTask.toString());
            }
        } finally {
            taskLock.unlock();
        }
    }

    /**
     * Keeps the list free of duplicates, so removeActiveId's single removal clears an id fully.
     */
    private void addActiveId(long id) {
        idLock.lock();
        try {
            if (!activeIds.contains(id)) {
                activeIds.add(id);
            }
        } finally {
            idLock.unlock();
        }
    }

    private void removeActiveId(long id) {
        idLock.lock();
        try {
            activeIds.remove(id);
        } finally {
            idLock.unlock();
        }
    }

    private long getCurrentSinkId() {
        idLock.lock();
        try {
            return currentSinkId;
        } finally {
            idLock.unlock();
        }
    }

    private void setCurrentSinkId(long id) {
        idLock.lock();
        try {
            currentSinkId = id;
        } finally {
            idLock.unlock();
        }
    }

    private boolean isPaused() {
        pauseLock.lock();
        try {
            return paused;
        } finally {
            pauseLock.unlock();
        }
    }

    // Binds to the least loaded task, or queues a new task once all are at the max load.
    private String acquireTaskKey() {
        // Example with maxTaskLoad 2: loads {A=2, B=1} bind to B, which becomes 2; loads {A=2}
        // start task C with load 1. With maxTaskLoad 1 every id gets its own thread.
        int counter = (int) maxTaskLoad;
        LoggerUtil.e("VC-D", "bind decode to task with load " + counter);
        Short load = 1;
        String taskKey = "";

        taskLoadLock.lock();
        try {
            // With no tasks yet, a new thread is started and given load 1.
            if (taskLoads.isEmpty()) {
                taskKey = queueNewDecodeTask();
                taskLoads.put(taskKey, load);
                return taskKey;
            }
            Short minLoad = 0;
            Iterator<Map.Entry<String, Short>> itor = taskLoads.entrySet().iterator();
            while (itor.hasNext()) {
                Map.Entry<String, Short> item = itor.next();
                if (item != null && item.getKey() != null && item.getValue() != null) {
                    String key = item.getKey();
                    Short value = item.getValue();
                    // Zero and null entries are pruned while scanning, so they are never picked as
                    // the lightest task.
                    if (value == 0) {
                        itor.remove();
                        continue;
                    }
                    if (minLoad == 0 || minLoad > value) {
                        minLoad = value;
                        taskKey = key;
                    }
                    continue;
                }
                itor.remove();
            }
            // If every entry was pruned, minLoad stays 0 and a new task is started, just as when
            // all tasks are full.
            if (minLoad < maxTaskLoad && minLoad != 0) {
                load = (short) ++minLoad;
            } else {
                taskKey = queueNewDecodeTask();
            }
            // load is still 1 when a new task was started, and minLoad plus one when an existing
            // task was chosen.
            taskLoads.put(taskKey, load);
        } finally {
            taskLoadLock.unlock();
        }

        return taskKey;
    }

    /**
     * Queues the runnable on the shared work-thread manager and records it so clearDecodeTasks and
     * quitDecodeTask can stop it.
     */
    private String queueNewDecodeTask() {
        taskLock.lock();
        try {
            DecodeTask task = new DecodeTask();
            WorkThreadManager.queueEvent(task);
            decodeTasks.add(task);
            LoggerUtil.e("VC-D", "queue new decode task");
            return task.toString();
        } finally {
            taskLock.unlock();
        }
    }

    /**
     * Returns a snapshot of the ids bound to one task, dropping null queue entries on the way.
     */
    private LinkedList<Long> getIdsByTask(String task) {
        LinkedList<Long> ids = new LinkedList<>();
        decoderLock.lock();
        try {
            Iterator<Map.Entry<Long, MessageFrameQueue>> itor = decoders.entrySet().iterator();
            while (itor.hasNext()) {
                Map.Entry<Long, MessageFrameQueue> item = itor.next();
                if (item.getValue() == null) {
                    itor.remove();
                    continue;
                }
                if (item.getValue().getTag().equals(task)) {
                    ids.add(item.getKey());
                }
            }
        } finally {
            decoderLock.unlock();
        }
        return ids;
    }

    private void putDecoder(long id, MessageFrameQueue queue) {
        decoderLock.lock();
        try {
            decoders.put(id, queue);
        } finally {
            decoderLock.unlock();
        }
    }

    private void putRenderState(long id, boolean enable) {
        renderStateLock.lock();
        try {
            renderStates.put(id, enable);
        } finally {
            renderStateLock.unlock();
        }
    }

    private boolean isRenderEnabled(long id) {
        if (renderCheckEnabled) {
            renderStateLock.lock();
            try {
                Boolean state = renderStates.get(id);
                // An id with no recorded state counts as enabled.
                return state == null || state;
            } finally {
                renderStateLock.unlock();
            }
        }
        return true;
    }

    private void putRenderAdapter(long id, RenderAdapter adapter) {
        adapterLock.lock();
        try {
            renderAdapters.put(id, adapter);
        } finally {
            adapterLock.unlock();
        }
    }

    private void removeAdapter(long id) {
        adapterLock.lock();
        try {
            renderAdapters.remove(id);
        } finally {
            adapterLock.unlock();
        }
    }

    private void removeDecoder(long id) {
        decoderLock.lock();
        try {
            decoders.remove(id);
        } finally {
            decoderLock.unlock();
        }
    }

    public static void setRenderCheckEnabled(boolean enabled) {
        VideoCoreManager.renderCheckEnabled = enabled;
    }

    /**
     * Queues a received packet for the id's decode thread; with no queue the packet is dropped and
     * only logged. The counter logs on the first packet and then every 201 packets.
     */
    public void onH264Data(byte[] data, int length, long id, Info PictureInfo) {
        Record Frame = new Record();
        Frame.header = PictureInfo;
        Frame.body = data;
        Frame.count = length;
        MessageFrameQueue queue = getDecoder(id);
        if (queue != null) {
            if (decodeCount == -1) {
                decodeCount = 0;
                LoggerUtil.e("VC-D", "receive the first piece of 264 data");
                WHLog.logic("media", "receive the first piece of 264 data");
            } else {
                decodeCount++;
                if (decodeCount > 200) {
                    decodeCount = 0;
                    LoggerUtil.e("VC-D", "receive 200 piece of 264 data");
                    WHLog.logic("media", "receive 200 piece of 264 data");
                }
            }
            // The header's enabled flag is passed along with the frame to the queue.
            queue.addFrame(id, Frame, PictureInfo.enabled, false);
        } else {
            LoggerUtil.e("VC-D", "there is no adapter to receive h264 data, must be released!");
        }
    }

    /**
     * Looks up the adapter by the id built from the given id, the value 1 and caller, the same way
     * attachSink builds the local id.
     */
    public RenderAdapter getRenderAdapter(long id, byte caller) {
        return findRenderAdapter(TimeUtil.makeId(id, (byte) 1, caller));
    }

    /**
     * Forwards the option to the adapter's addVolume; unknown ids are ignored.
     */
    public void setRenderOption(long id, int option) {
        RenderAdapter adapter = findRenderAdapter(id);
        if (adapter != null) {
            adapter.addVolume(option);
        }
    }

    /**
     * Sets the single pause flag; while it stays set, feedStream passes frames to the encoder only
     * when a key-frame request is pending.
     */
    public void pause(long id) {
        pauseLock.lock();
        try {
            paused = true;
        } finally {
            pauseLock.unlock();
        }
    }

    private void removeRenderState(long id) {
        renderStateLock.lock();
        try {
            renderStates.remove(id);
        } finally {
            renderStateLock.unlock();
        }
    }

    /**
     * Controls the encoder from the capture path: not paused stops the encoder; paused with a
     * pending request starts the encoder if needed and submits a copy of this frame.
     */
    private void feedStream(byte[] data, int length, int stride, int width, int height, boolean extract) {
        if (!isPaused()) {
            releaseStreamTask();
        } else if (consumeKeyFrameRequest()) {
            streamLock.lock();
            EncodeTask task;
            try {
                // A new or restarted encoder forces extract on its first frame.
                if (streamTask == null || !streamTask.isRunning()) {
                    streamTask = new EncodeTask(0L, 2, this);
                    WorkThreadManager.queueEvent(streamTask);
                    extract = true;
                }
                task = streamTask;
            } finally {
                streamLock.unlock();
            }
            // The task is captured under streamLock and used after it is released, so a concurrent
            // releaseStreamTask may stop it while the frame is being submitted.
            if (task != null) {
                byte[] copy = task.acquireBuffer(length);
                System.arraycopy(data, 0, copy, 0, data.length);
                PacketBuffer packet = new PacketBuffer(copy, length, stride, width, height, extract, false);
                task.submitFrame(packet);
            }
        }
    }

    /**
     * Stops and clears the encoder under streamLock; safe to call when none is running.
     */
    private void releaseStreamTask() {
        streamLock.lock();
        try {
            if (streamTask != null) {
                streamTask.stop();
                streamTask = null;
            }
        } finally {
            streamLock.unlock();
        }
    }

    /**
     * Forwards each encoded packet to the attached sink under the current sink id; nothing is sent
     * after releaseAll clears the sink or while the id is still 0. The counter logs on the first
     * packet and then every 201 packets.
     */
    @Override
    public void onEncodedData(byte[] data, int length, Info PictureInfo) {
        IPacketSink snk;
        sinkLock.lock();
        try {
            snk = sink;
        } finally {
            sinkLock.unlock();
        }
        long strID = getCurrentSinkId();
        if (snk != null && strID != 0) {
            snk.onPacket(data, length, PictureInfo, (byte) 0, strID);
            if (encodeCount == -1) {
                encodeCount = 0;
                LoggerUtil.e("VC-E", "encode the first piece of camera data");
                WHLog.logic("media", "encode the first piece of camera data");
            } else {
                encodeCount++;
                if (encodeCount > 200) {
                    encodeCount = 0;
                    LoggerUtil.e("VC-E", "encode 200 piece of camera data");
                    WHLog.logic("media", "encode 200 piece of camera data");
                }
            }
        }
    }

    /**
     * The encoder reports completion here, which clears streamTask so the next paused request
     * starts a new encoder.
     */
    @Override
    public void onEncodeFinished(long id) {
        releaseStreamTask();
    }
}
