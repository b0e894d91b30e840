/*
 * Buffers decoded frames for one session between a decoder that calls addFrame and renderers that
 * call getData, pacing playback by the frames' timestamps. enqueueFrame caps the queue according
 * to render mode and drops the oldest frames when it is over that cap. After each add or poll, an
 * IStateListener is told whether the queue has room, so the producer can throttle. Renderers
 * register through lock and unlock, and only the owner at the head of the list may take frames or
 * volume samples, or any caller when the list is empty. Frame state is guarded by frameLock, while
 * mode, flags, volumes, callback and owners each have their own lock.
 */
package com.wh2007.media.videocore;

import android.text.TextUtils;

import app.device.TimeUtil;
import com.wh2007.base.memory.ByteArrayPoolManager;
import com.wh2007.include.control.SessionControl;
import com.wh2007.include.data.Record;
import com.wh2007.media.inter.IStateListener;
import com.wh2007.open.utils.LoggerUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantLock;

public final class RenderAdapter extends MessageFrameQueue implements SessionControl {
    private final long sessionId;

    /**
     * Arrival time of the last enqueued frame; together with lastFrameTimestamp, both being zero
     * means no frame has arrived yet.
     */
    private long lastArrivalMillis;

    private long lastFrameTimestamp;

    /**
     * Timestamp gap between the last two enqueued frames, used as the target delay between
     * released frames.
     */
    private long frameIntervalMs;

    /**
     * Playback anchor: the timestamp and wall-clock time of the last released frame, both zero
     * until the first non-local poll.
     */
    private long playbackTimestamp;

    private long playbackWallMillis;

    /**
     * Mode 0 keeps up to 10 frames, mode 1 up to 5 and mode 2 up to 20; see getMaxSize.
     */
    private volatile int renderMode = 0;

    private boolean started;

    private boolean renderForbidden;

    private boolean renderNull = false;

    private boolean local;

    private ReentrantLock renderModeLock = new ReentrantLock();

    private ReentrantLock stateLock = new ReentrantLock();

    private ReentrantLock volumeLock = new ReentrantLock();

    private ReentrantLock callbackLock = new ReentrantLock();

    private ReentrantLock ownerLock = new ReentrantLock();

    /**
     * Owners in priority order; only the one at index 0 may read data.
     */
    private ArrayList<String> lockOwners;

    private LinkedList<Integer> volumes = new LinkedList<>();

    private IStateListener renderCallback;

    RenderAdapter(long sessionId, IStateListener renderCallback) {
        super("");
        this.renderCallback = renderCallback;
        this.sessionId = sessionId;
        this.lockOwners = new ArrayList<>();
    }

    /**
     * Polls under frameLock, then, after unlocking, tells the listener there is room whenever the
     * queue is below capacity, even if no frame was taken.
     */
    @Override
    Record pollFrame(boolean local) {
        frameLock.lock();

        Record ret;

        try {
            ret = pollFrameLocked(local);
        } finally {
            frameLock.unlock();

            IStateListener listener = getRenderCallback();
            if (listener != null) {
                if (hasRoom()) {
                    listener.onStateChanged(sessionId, true);
                }
            }
        }

        return ret;
    }

    /**
     * Returns null until the first frame has been enqueued. A null head is removed and null
     * returned. Local frames and the first non-local frame are released at once, and the latter
     * also sets the playback anchor.
     */
    private Record pollFrameLocked(boolean local) {
        Record ret = null;
        try {
            if (!started) {
                return ret;
            }

            int size = frames.size();
            if (size <= 0) {
                return ret;
            }

            ret = frames.getFirst();
            if (ret == null) {
                frames.removeFirst();
                ret = null;
                return ret;
            }

            if (local) {
                frames.removeFirst();
                return ret;
            }

            if (0 == playbackTimestamp && 0 == playbackWallMillis) {
                playbackTimestamp = ret.header.offset;
                playbackWallMillis = System.currentTimeMillis();

                frames.removeFirst();
                return ret;
            }

            // the fuller the queue, the faster frames are released
            float weight = 1f;
            // Fewer than 3 queued frames keep the weight at 1, so the wait equals the full frame
            // interval.
            if (size >= 15) {
                weight = 2.0f;
            } else if (size >= 12) {
                weight = 1.75f;
            } else if (size >= 10) {
                weight = 1.5f;
            } else if (size >= 8) {
                weight = 1.35f;
            } else if (size >= 5) {
                weight = 1.2f;
            } else if (size >= 3) {
                weight = 1.15f;
            }

            // Example: with a 40 ms interval and 6 queued frames the weight is 1.2, so after 34 ms
            // the product truncates to 40 and the frame is released; after 33 ms it gives 39 and
            // null is returned.
            long dt = System.currentTimeMillis() - playbackWallMillis;
            int interval = (int) (weight * dt);
            if (frameIntervalMs > interval) {
                ret = null;
                return ret;
            }

            // Releasing a frame resets the wall-clock anchor, so the next wait is measured from
            // now.
            ret = frames.removeFirst();
            playbackTimestamp = TimeUtil.toMillis(ret.header.offset);
            playbackWallMillis = System.currentTimeMillis();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Head of the owner list, or null when nobody has locked the adapter.
     */
    private String getLockOwner() {
        ownerLock.lock();
        String result = null;
        try {
            if (!lockOwners.isEmpty()) {
                result = lockOwners.get(0);
            }
        } finally {
            ownerLock.unlock();
        }
        return result;
    }

    private int getMaxSize() {
        int maxSize = 10;

        renderModeLock.lock();
        try {
            int renderMode = this.renderMode;

            switch (renderMode) {
                case 2:
                    maxSize = 20;
                    break;
                case 1:
                    maxSize = 5;
                    break;
                case 0:
                default:
                    maxSize = 10;
                    break;
            }
        } finally {
            renderModeLock.unlock();
        }


        return maxSize;
    }

    /**
     * Because frameLock is reentrant, this also works when the caller already holds it.
     */
    private boolean hasRoom() {
        boolean result = false;
        frameLock.lock();
        try {
            int maxSize = getMaxSize();
            result = frames.size() < maxSize;
        } finally {
            frameLock.unlock();
        }
        return result;
    }

    /**
     * The replaceAll flag is not used; enqueueFrame trims by capacity instead. The local flag is
     * stored for getData, and the listener, if set, hears the resulting room state.
     */
    @Override
    void addFrame(long sessionId, Record record, boolean replaceAll, boolean local) {
        this.local = local;

        boolean hasRoom = enqueueFrame(sessionId, record, local);
        IStateListener listener = getRenderCallback();
        if (listener != null) {
            listener.onStateChanged(this.sessionId, hasRoom);
        }
    }

    /**
     * Capacity is 3 for local frames and otherwise comes from the render mode. Trimming happens
     * only when the queue already exceeds capacity; it drops the oldest frames down to capacity
     * and then appends. So with capacity 10 and 12 queued, 2 are dropped, the new frame makes 11,
     * and hasRoom is false.
     */
    private boolean enqueueFrame(long sessionId, Record record, boolean local) {
        boolean hasRoom = true;

        int maxSize = getMaxSize();
        if (local) {
            maxSize = 3;
        }

        frameLock.lock();
        try {
            if (frames.size() > maxSize) {
                int count = frames.size() - maxSize;
                while (count > 0) {
                    count--;

                    Record dropped = frames.removeFirst();
                    if (dropped != null) {
                        // Dropped bodies go back to the session's draw pool, which the decoder
                        // acquired them from.
                        ByteArrayPoolManager.getInstance().release("pool_key_data_draw_" + sessionId, dropped.body);
                    }
                }

                hasRoom = false;
            }

            frames.add(record);
        } finally {
            frameLock.unlock();
        }

        // The first frame only records its arrival and sets started, which lets pollFrameLocked
        // release frames. Later frames set frameIntervalMs from the timestamp difference: offsets
        // of 1000 and 1040 ms give 40.
        if (0 == lastArrivalMillis && 0 == lastFrameTimestamp) {
            lastArrivalMillis = System.currentTimeMillis();
            lastFrameTimestamp = TimeUtil.toMillis(record.header.offset);
            started = true;
        } else {
            frameIntervalMs = TimeUtil.toMillis(record.header.offset) - lastFrameTimestamp;
            lastArrivalMillis = System.currentTimeMillis();
            lastFrameTimestamp = TimeUtil.toMillis(record.header.offset);
        }

        return hasRoom;
    }

    private IStateListener getRenderCallback() {
        IStateListener result = null;
        callbackLock.lock();
        try {
            result = renderCallback;
        } finally {
            callbackLock.unlock();
        }

        return result;
    }

    /**
     * When more than 20 samples are pending, the list is emptied before adding, so it never holds
     * more than 21.
     */
    void addVolume(int volume) {
        volumeLock.lock();
        try {
            if (volumes.size() > 20) {
                volumes.clear();
            }

            volumes.add(volume);
        } finally {
            volumeLock.unlock();
        }
    }

    void setRenderNull(boolean renderNull) {
        stateLock.lock();
        try {
            this.renderNull = renderNull;
        } finally {
            stateLock.unlock();
        }
    }

    /**
     * An empty owner gets null; otherwise a frame is polled only when no owner is registered or
     * the caller is the head owner.
     */
    @Override
    public Record getData(String owner) {
        Record result = null;

        if (!TextUtils.isEmpty(owner)) {
            String lockOwner = getLockOwner();
            if (TextUtils.isEmpty(lockOwner)
                    || owner.equals(lockOwner)) {
                result = pollFrame(local);
            }
        }

        return result;
    }

    public int getRenderMode() {
        renderModeLock.lock();
        try {
            return renderMode;
        } finally {
            renderModeLock.unlock();
        }
    }

    public void setRenderMode(int mode) {
        renderModeLock.lock();
        try {
            renderMode = mode;
        } finally {
            renderModeLock.unlock();
        }
    }

    @Override
    public long getSessionID() {
        return sessionId;
    }

    /**
     * Uses the same ownership check as getData and returns the oldest volume sample, or 0 when
     * none is queued or access is refused.
     */
    @Override
    public int getVolumeData(String owner) {
        int result = 0;

        if (!TextUtils.isEmpty(owner)) {
            String lockOwner = getLockOwner();
            if (TextUtils.isEmpty(lockOwner)
                    || owner.equals(lockOwner)) {
                volumeLock.lock();
                try {
                    if (volumes != null && !volumes.isEmpty()) {
                        result = volumes.remove();
                    }
                } finally {
                    volumeLock.unlock();
                }
            }
        }

        return result;
    }

    /**
     * local play
     * @return local : true, or false
     */
    public boolean isLocal() {
        return local;
    }

    @Override
    public boolean isRenderForbid() {
        stateLock.lock();
        try {
            return renderForbidden;
        } finally {
            stateLock.unlock();
        }
    }

    @Override
    public boolean isRenderNull() {
        stateLock.lock();
        try {
            return renderNull;
        } finally {
            stateLock.unlock();
        }
    }

    /**
     * Removes any earlier entry for the owner and reinserts it at the head, so the latest locker
     * takes priority and each owner appears once.
     */
    public void lock(String owner) {
        if (!TextUtils.isEmpty(owner)) {
            ownerLock.lock();
            try {
                lockOwners.remove(owner);

                lockOwners.add(0, owner);

                LoggerUtil.e("RA", new String[]{"adapter lock by: " + owner});
            } finally {
                ownerLock.unlock();
            }
        }
    }

    /**
     * Registers the owner like the other lock method, then sets the render mode, which changes
     * queue capacity.
     */
    @Override
    public void lock(String owner, int mode) {
        if (!TextUtils.isEmpty(owner)) {
            ownerLock.lock();
            try {
                lockOwners.remove(owner);

                lockOwners.add(0, owner);

                LoggerUtil.e("RA", new String[]{"adapter lock by: " + owner});
            } finally {
                ownerLock.unlock();
            }

            setRenderMode(mode);
        }
    }

    /**
     * Removes the owner and resets the render mode to 0 even if other owners remain, so capacity
     * returns to 10.
     */
    @Override
    public void unlock(String owner) {
        if (!TextUtils.isEmpty(owner)) {
            ownerLock.lock();
            try {
                lockOwners.remove(owner);
                LoggerUtil.e("RA", new String[]{"adapter unlock by: " + owner});
            } finally {
                ownerLock.unlock();
            }

            setRenderMode(0);
        }
    }

    void setRenderForbidden(boolean renderForbidden) {
        stateLock.lock();
        try {
            this.renderForbidden = renderForbidden;
        } finally {
            stateLock.unlock();
        }
    }
}
