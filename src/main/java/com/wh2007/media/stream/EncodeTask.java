/*
 * Runs an encode loop for one session. Producers fill buffers from acquireBuffer and hand them to
 * submitFrame, and addToQueue stores them under queueLock. run() takes frames one at a time and
 * reopens the H264Encoder when the size changes, a flagged frame arrives, 12 s pass since the last
 * key frame, or output stalls. Each non-empty result goes with an Info descriptor to the
 * IEncodeDataSink. Frame buffers come from and return to a pool named after this instance's
 * toString(), which exists only while run() executes.
 */
package com.wh2007.media.stream;

import com.wh2007.base.memory.ByteArrayPoolManager;
import com.wh2007.include.data.Info;
import com.wh2007.media.inter.IEncodeDataSink;
import com.wh2007.open.utils.ListUtil;
import com.wh2007.open.utils.ThreadUtil;
import app.protocol.codec.PacketBuffer;

import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Encodes raw frames for one session on the thread that runs run(). Frames come from submitFrame.
 * The loop ends on stop(), on an end-of-stream packet, or after idleTimeout ms without frames.
 */
public class EncodeTask implements Runnable {
    private IEncodeDataSink sink;

    private long sessionId;

    /**
     * Volatile because stop() and submitFrame run on threads other than the one in run().
     */
    private volatile boolean running;

    /**
     * Counts processed frames so that every 20th one pauses 20 ms instead of 5 ms.
     */
    private int sleepCounter;

    /**
     * Milliseconds accumulated between processed frames, sent as Info.offset; it stays 0 until the
     * sink gets its first output, because firstFrame pins lastFrameTime to now on each frame.
     */
    private int encodedMs;

    /**
     * Shared across frames and handed to the sink directly, so the sink must use or copy the bytes
     * before returning; the next encode overwrites them.
     */
    private byte[] encodeBuffer;

    /**
     * Only touched while holding queueLock; addToQueue bounds it by queueSize.
     */
    private LinkedList<PacketBuffer> frameQueue;

    private H264Encoder encoder;

    private ReentrantLock queueLock;

    /**
     * Frame size the current encoder was opened with; a different size on a later frame forces a
     * reopen.
     */
    private int lastWidth;

    private int lastHeight;

    /**
     * Time of the last key frame actually emitted; 12 s later the encoder is reopened to request
     * another.
     */
    private long lastKeyTime;

    private long lastFrameTime;

    /**
     * Only set when the encoder is reopened after an empty result, which limits such reopens to
     * one per 5 s.
     */
    private long lastSendTime;

    private short frameSeq;

    private boolean firstFrame;

    private String tag;

    private int queueSize;

    /**
     * A value of 0 or less disables the idle stop; volatile so setIdleTimeout can change it from
     * another thread.
     */
    private volatile long idleTimeout;

    public EncodeTask(long sessionId, int queueSize, IEncodeDataSink sink) {
        this.sleepCounter = 0;
        this.encodedMs = 0;
        this.encodeBuffer = null;
        this.encoder = null;
        this.running = true;
        this.frameQueue = new LinkedList<>();
        this.queueLock = new ReentrantLock();
        this.lastWidth = 0;
        this.lastHeight = 0;
        this.lastKeyTime = 0L;
        this.lastFrameTime = 0L;
        this.lastSendTime = 0L;
        this.frameSeq = 0;
        this.firstFrame = true;
        this.idleTimeout = 5000L;
        // With 0, addToQueue's loop would keep removing until the list is empty, and removeFirst
        // would then throw.
        if (queueSize <= 0)
            throw new IllegalArgumentException("EncodeTask queue size error !");
        if (sink == null)
            throw new NullPointerException("IEncodeDataSink can't be null !");
        // Starting the idle clock here lets the timeout also end a task that never receives a
        // frame.
        this.lastFrameTime = System.currentTimeMillis();
        this.queueSize = queueSize;
        this.sessionId = sessionId;
        this.sink = sink;
        this.tag = toString();
    }

    /**
     * Reads the head of frameQueue under queueLock through ListUtil.getFirst; run() treats a null
     * result as an empty queue.
     */
    private PacketBuffer pollFrame() {
        this.queueLock.lock();
        try {
            return (PacketBuffer) ListUtil.getFirst(this.frameQueue);
        } finally {
            this.queueLock.unlock();
        }
    }

    /**
     * Nulling the field makes the next frame reopen the encoder through the encoder == null check
     * in run().
     */
    private void closeEncoder() {
        if (this.encoder != null) {
            this.encoder.close();
            this.encoder = null;
        }
    }


    private void touch() {
        this.queueLock.lock();
        try {
            long current = System.currentTimeMillis();
        } finally {
            this.queueLock.unlock();
        }
    }

    public void setIdleTimeout(long idleTimeout) {
        this.idleTimeout = idleTimeout;
    }

    /**
     * Only clears the flag; run() sees it at the next loop check, so a frame already taken is
     * finished first.
     */
    public void stop() {
        this.running = false;
    }


    @Override
    public void run() {
        // Registers this instance's pool, which acquireBuffer draws from and the finally block
        // below releases into; it is removed again after the loop.
        ByteArrayPoolManager.getInstance().addFixedPool("pool_key_data_encode_" + this.tag, 2, 0, true);
        touch();
        while (this.running) {
            PacketBuffer packet = null;
            try {
                touch();
                packet = pollFrame();
                // now is read before the 20 ms sleep, so the idle check measures from when the
                // queue was found empty.
                long now = System.currentTimeMillis();
                if (packet == null) {
                    Thread.sleep(20L);
                    // Idle stop: with the default 5000 ms, an empty queue more than 5 s after the
                    // last processed frame closes the encoder and ends the loop.
                    if (this.idleTimeout > 0L && now - this.lastFrameTime > this.idleTimeout) {
                        closeEncoder();
                        this.running = false;
                    }
                    continue;
                }
                // An end-of-stream packet ends the task; its buffer is still released in finally.
                if (packet.isEndOfStream()) {
                    closeEncoder();
                    this.running = false;
                    continue;
                }
                // Until the sink has had output, both timestamps are pinned to now, so encodedMs
                // does not grow and the 12 s key timer does not start.
                if (this.firstFrame) {
                    this.lastFrameTime = now;
                    this.lastKeyTime = now;
                }
                this.encodedMs = (int) (this.encodedMs + now - this.lastFrameTime);
                this.lastFrameTime = now;
                boolean isOpen = false;
                // Periodic key frame: the first frame 12000 ms or more after the last emitted key
                // reopens the encoder and encodes with key 1.
                if (now - this.lastKeyTime >= 12000L) {
                    ensureEncoder(packet.getWidth(), packet.getHeight(), packet.getMask());
                    this.lastWidth = packet.getWidth();
                    this.lastHeight = packet.getHeight();
                    isOpen = true;
                }
                // A 640x480 frame gives a 307200-byte output buffer; it is reallocated only when
                // width*height changes.
                int length = packet.getWidth() * packet.getHeight();
                if (this.encodeBuffer == null || this.encodeBuffer.length != length)
                    this.encodeBuffer = new byte[packet.getWidth() * packet.getHeight()];
                // A flagged (isSigned) frame is treated like a size change and forces a reopen.
                if (this.lastWidth != packet.getWidth() || this.lastHeight != packet.getHeight() || packet.isSigned()) {
                    ensureEncoder(packet.getWidth(), packet.getHeight(), packet.getMask());
                    this.lastWidth = packet.getWidth();
                    this.lastHeight = packet.getHeight();
                    isOpen = true;
                }
                // Covers the first frame and any frame after closeEncoder, such as after an
                // exception.
                if (this.encoder == null) {
                    ensureEncoder(packet.getWidth(), packet.getHeight(), packet.getMask());
                    this.lastWidth = packet.getWidth();
                    this.lastHeight = packet.getHeight();
                    isOpen = true;
                }
                boolean isKey = false;
                int resultLength = 0;
                short resultWidth = 0;
                short resultHeight = 0;
                if (this.encoder != null) {
                    // The key argument is 1 whenever the encoder was reopened earlier in this
                    // iteration.
                    resultLength = this.encoder.encode(packet.getData(), this.encodeBuffer, isOpen ? 1 : 0);
                    resultWidth = (short) this.encoder.getWidth();
                    resultHeight = (short) this.encoder.getHeight();
                }
                // the high byte flags a key frame, the low 24 bits hold the encoded length
                if ((0xFF000000 & resultLength) > 0)
                    isKey = true;
                // For a result of 0x01002000, isKey is set and 0x2000 remains, so 8192 bytes of
                // encodeBuffer are sent.
                resultLength &= 0xFFFFFF;
                // Stall recovery: once output has started, an empty result more than 5 s after the
                // previous such reopen reopens the encoder. This also retries when
                // H264Encoder.open returned 0, since encode then keeps returning 0.
                if (now - this.lastSendTime > 5000L && resultLength <= 0 && !this.firstFrame) {
                    ensureEncoder(packet.getWidth(), packet.getHeight(), packet.getMask());
                    this.lastWidth = packet.getWidth();
                    this.lastHeight = packet.getHeight();
                    this.lastSendTime = now;
                }
                if (resultLength > 0) {
                    // cols and rows come from the encoder rather than the packet, and offset
                    // carries encodedMs.
                    Info info = new Info();
                    info.category = 3;
                    info.sequence = this.frameSeq;
                    info.offset = this.encodedMs;
                    info.enabled = isKey;
                    info.cols = resultWidth;
                    info.rows = resultHeight;
                    info.length = resultLength;
                    if (this.sink != null) {
                        this.sink.onEncodedData(this.encodeBuffer, resultLength, info);
                        this.firstFrame = false;
                    }
                    // The post-increment compares the old value: 30000 is sent, then 30001, after
                    // which the counter resets to 0.
                    if (this.frameSeq++ > 30000)
                        this.frameSeq = 0;
                    if (isKey)
                        this.lastKeyTime = now;
                }
                this.sleepCounter++;
                if (this.sleepCounter >= 20) {
                    this.sleepCounter = 0;
                    ThreadUtil.delay(20L);
                } else {
                    ThreadUtil.delay(5L);
                }
            } catch (Exception e) {
                // A failure drops the encoder so the next frame reopens it; the loop keeps
                // running.
                closeEncoder();
                e.printStackTrace();
            } finally {
                // The task owns each polled frame's buffer and returns it to the pool here,
                // including end-of-stream frames and frames that failed to encode.
                if (packet != null && packet.getData() != null)
                    ByteArrayPoolManager.getInstance().release("pool_key_data_encode_" + this.tag, packet.getData());
            }
        }
        closeEncoder();
        ByteArrayPoolManager.getInstance().removePool("pool_key_data_encode_" + this.tag);
        // The sink is notified before sessionId and sink are cleared, so onEncodeFinished still
        // gets the real session id.
        if (this.sink != null)
            this.sink.onEncodeFinished(this.sessionId);
        this.sessionId = -1L;
        this.sink = null;
        this.encodeBuffer = null;
        // Frames still queued are dropped here without release, because the pool was removed
        // above.
        this.queueLock.lock();
        try {
            this.frameQueue.clear();
        } finally {
            this.queueLock.unlock();
        }
    }


    public boolean isRunning() {
        return this.running;
    }


    /**
     * Producers take frame buffers from here so the run loop can release them into the same pool,
     * which exists only while run() is active.
     */
    public byte[] acquireBuffer(int length) {
        return ByteArrayPoolManager.getInstance().acquire("pool_key_data_encode_" + this.tag, length);
    }


    /**
     * Frames arriving after stop are ignored. An end-of-stream packet stops the task instead of being
     * queued.
     */
    public void submitFrame(PacketBuffer packet) {
        if (packet == null || !isRunning())
            return;
        if (packet.isEndOfStream()) {
            stop();
        } else {
            // isSigned is passed as the flush flag, so such a frame replaces the whole queue.
            addToQueue(packet.isSigned(), packet);
        }
    }


    /**
     * Keeps at most queueSize frames. For an unflagged frame the oldest are dropped: queueSize 3
     * with [A,B,C] and new D leaves [B,C,D]. If a dropped frame is flagged, the new frame's buffer
     * is released instead, the rest is cleared and the flagged frame stays alone, so [A*,B,C] with
     * D leaves [A*]. A flagged new frame clears everything and is queued alone.
     */
    private void addToQueue(boolean isWidthChange, PacketBuffer packet) {
        this.queueLock.lock();
        try {
            if (!isWidthChange) {
                while (this.frameQueue.size() > this.queueSize - 1) {
                    PacketBuffer removed = this.frameQueue.removeFirst();
                    if (removed.isSigned()) {
                        ByteArrayPoolManager.getInstance().release("pool_key_data_encode_" + this.tag, packet.getData());
                        clearQueue();
                        packet = removed;
                        break;
                    }
                    ByteArrayPoolManager.getInstance().release("pool_key_data_encode_" + this.tag, removed.getData());
                }
            } else {
                clearQueue();
            }
            this.frameQueue.add(packet);
        } finally {
            this.queueLock.unlock();
        }
    }


    /**
     * Callers must hold queueLock; each queued buffer goes back to the pool before the list is
     * emptied.
     */
    private void clearQueue() {
        for (PacketBuffer queued : this.frameQueue)
            ByteArrayPoolManager.getInstance().release("pool_key_data_encode_" + this.tag, queued.getData());
        this.frameQueue.clear();
    }


    /**
     * Always builds a new encoder, because closeEncoder nulls the field first. The mask goes in as
     * open's last argument, with 150 and 30 in the parameters that H264Encoder.open names bitrate
     * and frame rate.
     */
    private void ensureEncoder(int width, int height, int packetSize) {
        closeEncoder();
        if (this.encoder == null) {
            this.encoder = new H264Encoder();
            this.encoder.open(width, height, 150, 30, packetSize);
        }
    }
}
