package com.wh2007.media.stream;

import com.wh2007.include.data.Record;
import com.wh2007.media.inter.IFrameSink;

/**
 * Decoder for one session's video that pushes decoded frames to its IFrameSink listener.
 */
public interface VideoDecoder {
    int decode(Record record);

    void setListener(IFrameSink listener);

    /**
     * check decoder is waiting for playing ?
     * @return true: waiting
     */
    boolean isAwaitingFirstFrame();

    void logHardDecode();

    boolean isSoftwareDecode();

    void release4();

    long getSessionID();
}
