/*
 * Wraps a native decoder for one session. logHardDecode opens the handle, decode feeds one Record
 * and turns the decoded picture into a new Record for the IFrameSink, and release4 closes the
 * handle. Input bodies go back to the session's "pool_key_data_h264_" pool, and output pictures
 * come from its "pool_key_data_draw_" pool.
 */
package com.wh2007.media.stream;

import com.wh2007.base.memory.ByteArrayPoolManager;
import com.wh2007.include.data.Record;
import com.wh2007.media.inter.IFrameSink;
import com.wh2007.open.utils.LoggerUtil;

import java.util.concurrent.locks.ReentrantLock;

public class H264Decoder implements VideoDecoder {
    private IFrameSink frameSink;

    private long sessionId;

    private int handle = 0;

    static {
        System.loadLibrary("ms2");
    }

    /**
     * Static, so opening and closing native decoders is serialised across instances; decode itself
     * runs without it.
     */
    private static ReentrantLock lock = new ReentrantLock();

    /**
     * Cleared by the first Decode call, even one that fails.
     */
    private boolean firstDecode = true;

    public H264Decoder(long sessionId){this.sessionId=sessionId;}

    @Override
    public void setListener(IFrameSink listener) {
        this.frameSink=listener;
    }

    @Override
    public int decode(Record frame) {
        byte[] data = null;
        int width = 0;
        int height = 0;
        int result = 0;
        // On this early return frame.body is not released to the pool.
        if (frame == null || this.handle == 0)
            return -1;
        try {
            // From here the finally block always returns frame.body to the h264 pool, so callers
            // must not reuse it after decode.
            result = Decode(this.handle, frame.body, frame.count, frame.header.enabled);
            this.firstDecode = false;
            if (result < 0)
                return -1;
            width = getWidth();
            height = getHeight();
            int length = width * height;
            // A 0 size means no picture is available yet; the decode result is returned without
            // output.
            if (length == 0)
                return result;
            // The picture takes width*height*3/2 bytes, so 640x480 gives 460800.
            data = ByteArrayPoolManager.getInstance().acquire("pool_key_data_draw_" + this.sessionId, length * 3 >> 1);
            readYuv(data);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ByteArrayPoolManager.getInstance().release("pool_key_data_h264_" + this.sessionId, frame.body);
        }
        // The sink takes ownership of data. The caller's header object is reused, and its cols and
        // rows are overwritten with the decoded size.
        if (this.frameSink != null && data != null && width != 0 && height != 0) {
            Record mediaFrame = new Record();
            mediaFrame.header = frame.header;
            mediaFrame.header.cols = (short) width;
            mediaFrame.header.rows = (short) height;
            mediaFrame.body = data;
            mediaFrame.count = width * height * 3 >> 1;
            this.frameSink.onFrameDecoded(this.sessionId, mediaFrame);
        } else if (data != null) {
            ByteArrayPoolManager.getInstance().release("pool_key_data_draw_" + this.sessionId, data);
        }
        return result;
    }

    @Override
    public boolean isSoftwareDecode() {
        return true;
    }

    @Override
    public void logHardDecode() {
        LoggerUtil.e("H264Decoder", "use soft decode");
        // Opens the native decoder only if none exists, so repeated calls keep the same handle;
        // decode returns -1 until this has run.
        lock.lock();
        try {
            if (this.handle == 0)
                this.handle = Open();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean isAwaitingFirstFrame() {
        return this.firstDecode;
    }

    @Override
    public long getSessionID() {
        return this.sessionId;
    }

    @Override
    public void release4() {
        lock.lock();
        try {
            if (this.handle == 0)
                return;
            Close(this.handle);
        } finally {
            // handle and frameSink are reset in finally, so both are cleared even when no decoder
            // was open.
            this.handle = 0;
            lock.unlock();
            this.frameSink = null;
        }
    }

    private void readYuv(byte[] buffer) {
        if (this.handle != 0)
            GetYUVData(this.handle, buffer);
    }


    private int getHeight() {
        return (this.handle == 0) ? 0 : GetHeight(this.handle);
    }


    private int getWidth() {
        return (this.handle == 0) ? 0 : GetWidth(this.handle);
    }

    public native int Open();


    public native int Close(int handle);


    public native int Decode(int handle, byte[] data, int length, boolean keyFrame);

    public native int GetWidth(int handle);


    public native int GetHeight(int handle);


    public native int GetYUVData(int handle, byte[] buffer);
}
