/*
 * Binds one audio media session to a node in the manager's AudioCaptureManager. syncState adds the
 * node, as solo when the session id equals the local user id, and stores the returned index.
 * pushState and flushState remove it. handleData strips the frame header and queues the payload
 * under that index and the session key. nodeIndex is -1 until syncState runs.
 */
package app.media.core;

import app.media.audio.AudioCaptureManager;
import app.device.MsgBuffer;
import app.device.TimeUtil;

import com.wh2007.media.inter.IDecoder;

import java.util.concurrent.locks.ReentrantLock;
import com.wh2007.include.WHError;

public class AudioSession extends MediaSession {
    private int nodeIndex;
    private ReentrantLock lock;

    AudioSession(IDecoder tick, long baseSeq, byte streamType, byte type, MediaManager mgr) {
        super(tick, baseSeq, streamType, type, mgr);
        this.nodeIndex = -1; // no node yet
        this.lock = new ReentrantLock();
    }

    public void setNodeIndex(int index) {
        this.lock.lock();
        try {
            this.nodeIndex = index;
        } finally {
            this.lock.unlock();
        }
    }

    @Override
    public void syncState() {
        boolean solo = this.sessionId == this.callback.getLocalUserId();
        AudioCaptureManager capture = this.manager.getAudioManager();
        if (capture != null) {
            // addNode returns the existing node for a known key, so repeated syncState calls keep
            // the same index.
            int index = capture.addNode(solo, this.key);
            this.lock.lock();
            try {
                this.nodeIndex = index;
            } finally {
                this.lock.unlock();
            }
        }
    }

    @Override
    public void pushState() {
        boolean solo = this.sessionId == this.callback.getLocalUserId();
        AudioCaptureManager capture = this.manager.getAudioManager();
        if (capture != null) {
            capture.removeNode(this.nodeIndex, solo, this.key);
        }
    }

    @Override
    public void flushState() {
        pushState();
    }

    @Override
    public int handleData(byte[] msgData, int msgSize) {
        int ret;
        int node;

        this.lock.lock();
        try {
            node = this.nodeIndex;
        } finally {
            this.lock.unlock();
        }

        AudioCaptureManager capture = this.manager.getAudioManager();
        if (capture == null) {
            return WHError.errNotFind;
        }

        if ((msgData == null) || (msgSize < 0) || (msgSize > msgData.length)) {
            return 0;
        }

        MsgBuffer buffer = new MsgBuffer(msgData, msgSize, true);
        // Skips the leading int, the node info and the marker to reach the sequence.
        buffer.readInt();
        buffer.readLong(); // node info
        buffer.readByte(); // frame marker

        short seq = buffer.readShort(); // frame sequence
        int timestamp = buffer.readInt(); // timestamp
        int offset = buffer.getPosition();
        int size = msgSize - offset;
        if ((offset < 0) || (size < 0)) {
            return 0;
        }
        byte[] data = new byte[size];
        System.arraycopy(msgData, offset, data, 0, size);
        // The short sequence is converted with TimeUtil.toIndex before queuing, and pushData
        // orders packets by that value.
        ret = capture.pushData(data, size, node, this.key, TimeUtil.toIndex(seq));
        return ret;
    }
}
