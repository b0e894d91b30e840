package com.wh2007.welvotia.inter;

import com.wh2007.include.data.Info;

public interface ShareEvents {
    void onMessage(int msgType, String message);

    void onError(int msgType);

    /**
     * Reports an encoded frame: buffer holds info.length bytes, and contentLen is the length of
     * content, which is sent with type ahead of the frame.
     */
    void onResult(byte[] buffer, byte type, byte[] content, int contentLen, Info info);
}
