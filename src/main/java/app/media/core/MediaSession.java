/*
 * Base for media sessions. It holds the decoder callback, the manager, the session id and a key
 * built by TimeUtil.makeKey from baseSeq, streamType and type. It also provides no-op hooks that
 * subclasses override. A flag byte is kept, and changes only for streamType 0.
 */
package app.media.core;

import app.device.TimeUtil;

import com.wh2007.media.inter.IDecoder;

public class MediaSession {
    IDecoder callback;
    MediaManager manager;
    long key;
    long sessionId;
    byte streamType;
    byte flags;

    /**
     * Throws NullPointerException for a null tick or mgr.
     */
    MediaSession(IDecoder tick, long baseSeq, byte streamType, byte type, MediaManager mgr) {
        this.sessionId = baseSeq;
        this.streamType = streamType;
        this.flags = (byte) 0;
        this.key = TimeUtil.makeKey(baseSeq, streamType, type);

        if (tick == null) {
            throw new NullPointerException("IMediaCallback can't be null !");
        }
        if (mgr == null) {
            throw new NullPointerException("MediaManager can't be null in Session!");
        }
        this.callback = tick;
        this.manager = mgr;
    }

    public int requestData(short frameType) {
        return 0;
    }

    public void onMessage(String msg) {

    }

    public void onActive(boolean isActive) {
    }

    public void syncState() {
    }

    public void flushState() {
    }

    void pushState() {
    }

    int handleData(byte[] data, int length) {
        return 0;
    }

    /**
     * Clears bit flag, only when streamType is 0. Example: flags 6 with flag 1 becomes 4.
     */
    void clearFlag(byte flag) {
        if (this.streamType == 0) {
            this.flags = (byte) (this.flags & (~(1 << flag)));
        }
    }

    /**
     * Sets bit flag, only when streamType is 0. Example: flags 0 with flag 2 becomes 4. For a flag
     * above 7 the bit falls outside the byte and the cast drops it.
     */
    void setFlag(byte flag) {
        if (this.streamType == 0) {
            this.flags = (byte) (this.flags | (1 << flag));
        }
    }

    byte getFlags() {
        return this.flags;
    }

    long getKey() {
        return this.key;
    }

    public long getSessionId() {
        return this.sessionId;
    }

    public byte getStreamType() {
        return this.streamType;
    }
}
