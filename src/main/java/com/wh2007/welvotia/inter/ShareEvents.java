package com.wh2007.welvotia.inter;

import com.wh2007.include.data.Info;

public interface ShareEvents {
    void onMessage(int msgType, String message);

    void onError(int msgType);

    /**
     * Reports a request's result; finished arrives as an int, not a boolean.
     */
    void onResult(byte[] requestDoc, byte action, byte[] result, int finished, Info info);
}
