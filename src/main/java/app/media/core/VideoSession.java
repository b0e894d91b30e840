package app.media.core;

import app.device.MsgBuffer;
import app.device.TimeUtil;

import com.wh2007.base.log.WHLog;
import com.wh2007.base.memory.ByteArrayPoolManager;
import com.wh2007.include.data.Info;
import com.wh2007.media.inter.IDecoder;
import com.wh2007.media.videocore.VideoCoreManager;
import com.wh2007.include.WHError;

public class VideoSession extends MediaSession {
    /**
     * lastFrameSeq is the sequence of the last frame passed to the decoder. It starts at -1, so
     * sequence 0 is accepted first.
     */
    private int lastFrameSeq;
    private int frameSeq;

    private short keyFrameId;
    private short keyFrameSeq;

    VideoSession(IDecoder tick, long baseSeq, byte streamType, byte type, MediaManager mgr) {
        super(tick, baseSeq, streamType, type, mgr);
        System.currentTimeMillis();
        this.frameSeq = -1; // key frame sequence
        this.lastFrameSeq = -1;
        this.keyFrameId = (short) 0;
        this.keyFrameSeq = (short) 0;
    }

    @Override
    public void onActive(boolean isActive) {
        if (!isActive) {
            System.currentTimeMillis();
        }
    }

    /**
     * Asks the peer for data as message 3002. It sends room id, key, sequence, frameType and both
     * frame sequences in a 128-byte buffer.
     */
    @Override
    public int requestData(short frameType) {
        byte[] dataBuffer = new byte[128];
        MsgBuffer buffer = new MsgBuffer(dataBuffer, dataBuffer.length, false);

        buffer.writeInt(this.callback.getRoomId());
        buffer.writeLong(this.key);
        buffer.writeLong(this.callback.getLocalUserId());
        buffer.writeShort(frameType);
        buffer.writeShort((short) this.frameSeq);
        buffer.writeShort((short) this.lastFrameSeq);

        this.callback.onSendData('\0', (short) 0, (short) 3002, dataBuffer, buffer.getPosition(), true);
        WHLog.logic("media", "request data of : " + TimeUtil.getUserId(this.key));
        return 0;
    }

    /**
     * Returns -5494 when there is no video core. It returns 0 in every other case, including
     * dropped frames.
     */
    @Override
    public int handleData(byte[] msgData, int msgSize) {
        int ret = 0;

        VideoCoreManager core = this.manager.getRenderer();
        if (core == null) {
            return WHError.errNotFind;
        }

        if ((msgData == null) || (msgSize < 0) || (msgSize > msgData.length)) {
            return ret;
        }

        MsgBuffer buffer = new MsgBuffer(msgData, msgSize, true);
        buffer.readInt(); // frame number

        buffer.readLong(); // node info
        int offset = buffer.getPosition();
        Info info = new Info();
        info.category = buffer.readByte(); // frame category
        info.enabled = buffer.readBool(); // key frame flag
        info.sequence = buffer.readShort(); // frame sequence
        info.offset = buffer.readInt(); // frame offset

        int sequence = TimeUtil.toIndex(info.sequence); // get frame sequence
        if (!info.enabled) { // not key frame
            info.cols = this.keyFrameId; // retrieve key frame id
            info.rows = this.keyFrameSeq; // retrieve key frame sequence
        } else { // key frame
            info.cols = buffer.readShort(); // frame id
            info.rows = buffer.readShort(); // frame max sequence
            // A zero id or sequence means no key frame has been seen yet, so the first one never
            // recreates the decoder.
            if ((this.keyFrameId != 0) && (this.keyFrameSeq != 0)) { // but not the first key frame
                if ((this.keyFrameId != info.cols) || (this.keyFrameSeq != info.rows)) { // changed
                    // A key frame with a different id or max sequence means the stream parameters
                    // changed, so the decoder is rebuilt before this frame.
                    core.recreateDecoder(this.key);
                }
            }
            this.keyFrameId = info.cols; // save frame id
            this.keyFrameSeq = info.rows; // save frame sequence
            this.frameSeq = sequence; // save key frame sequence
        }

        if (!info.enabled) { // not key frame
            // Non-key frames pass only in strict order. Example: with lastFrameSeq 5, sequence 7
            // is dropped and lastFrameSeq stays 5. Nothing more passes until sequence 6 or the
            // next key frame. The sender wraps from 30001 to 0, so 0 follows 30001.
            if ((this.lastFrameSeq + 1) % 30002 != sequence) { // still waiting
                return ret;
            }
        }

        int headSize = buffer.getPosition();
        if ((headSize < 0) || (headSize > msgSize)) {
            return ret;
        }
        this.lastFrameSeq = sequence;
        int datasize = msgSize - headSize;
        // The pool buffer is keyed per session and sized with 512 spare bytes. Only datasize bytes
        // are valid.
        byte[] dataBuffer = ByteArrayPoolManager.getInstance().acquire("pool_key_data_h264_" + this.key, datasize + 512);
        System.arraycopy(msgData, headSize, dataBuffer, 0, datasize);

        core.onH264Data(dataBuffer, datasize, this.key, info);
        return ret;
    }

    @Override
    public void syncState() {
    }

    @Override
    public void pushState() {
    }

    @Override
    public void flushState() {
    }
}
