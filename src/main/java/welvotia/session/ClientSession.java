package welvotia.session;

import app.device.MsgBuffer;

import com.wh2007.include.data.Info;
import com.wh2007.welvotia.inter.ShareConfig;
import com.wh2007.welvotia.sscore.WelvoTiaCore;
import com.wh2007.include.WHError;

public class ClientSession extends BaseSession {
    short remoteSeq;
    short lastSeq;
    short keyFrameCols;
    short keyFrameRows;
    ClientSession(ShareConfig config, long sessionId, byte mode, byte sessionValue,WelvoTiaManagerImpl manager) {
        super(config,sessionId,mode,sessionValue,manager);
        // -1 means no frame has been seen yet. A first non-key frame with sequence 0 still passes
        // the continuity check in handleIncoming.
        this.remoteSeq = -1;
        this.lastSeq = -1;
        this.keyFrameCols =0;
        this.keyFrameRows =0;
        System.currentTimeMillis();
    }
    public int sendControl(short command) {
        if (null != this.config) {
            byte[] buf = new byte[128];
            MsgBuffer mbuf = new MsgBuffer(buf, buf.length,false);
            mbuf.writeInt(this.config.getRoomId());
            mbuf.writeLong(this.key);
            mbuf.writeLong(this.config.getLocalUserId());
            mbuf.writeShort(command);
            mbuf.writeShort(this.remoteSeq);
            mbuf.writeShort(this.lastSeq);
            // The payload is 26 bytes (4+8+8+2+2+2), well within the 128-byte buffer.
            this.config.onSendData('\0',(short)0, (short)5003, buf, mbuf.getPosition(  ), true);
        }
        return 0;
    }
    public int handleIncoming(byte[] buffer, int size) {
        WelvoTiaCore recorder=this.manager.getRecorder();
        int status=0;
        if(null==recorder){
            status=WHError.errNotFind;
        }
        else {
            MsgBuffer mbuf = new MsgBuffer(buffer, size,true);
            // Skip the room id int and session key, the same header onResult writes ahead of each
            // frame.
            mbuf.readInt();
            mbuf.readLong();
            Info info = new Info();
            info.category=mbuf.readByte();
            info.enabled=mbuf.readBool();
            info.sequence=mbuf.readShort();
            info.offset=mbuf.readInt();
            if (info.enabled) {
                info.cols=mbuf.readShort();
                info.rows=mbuf.readShort();
                // size changed since the last key frame
                if(this.keyFrameCols!=0&&this.keyFrameRows!=0&&(this.keyFrameCols!=info.cols||this.keyFrameRows!=info.rows))
                    recorder.sendResetMessage();
                this.keyFrameCols=info.cols;
                this.keyFrameRows=info.rows;
                this.remoteSeq=info.sequence;
            } else {
                // Non-key frames reuse the last key frame's size, which stays 0 until one arrives.
                info.cols=this.keyFrameCols;
                info.rows=this.keyFrameRows;
            }
            mbuf.readByte();
            int tlen = mbuf.readInt();
            // Reject a negative length or one longer than the bytes left, before allocating.
            if (tlen < 0 || tlen > size - mbuf.getPosition()) {
                return WHError.errNotFind;
            }
            byte[] temp=new byte[tlen];
            if (tlen > 0) {
                mbuf.readRaw( temp,tlen);
            }
            // only key frames or frames continuing the sequence are queued
            if (info.enabled||this.lastSeq + 1 == info.sequence) {
                int cur = mbuf.getPosition(  );
                // This also updates on key frames, so the next delta must carry the key frame's
                // sequence plus one.
                this.lastSeq = info.sequence;
                int dataLen = size - cur;
                // Only dataLen bytes are filled. The extra 512 stay zero.
                byte[] outData = new byte[dataLen + 512];
                System.arraycopy( buffer, cur, outData, 0, dataLen);
                recorder.queueFrame(outData,dataLen,this.key,info);
            }
        }
        return status;
    }
}
