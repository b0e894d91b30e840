package com.wh2007.welvotia.inter;

public interface ShareConfig {
    long getLocalUserId();

    int getRoomId();

    int sendMessage(int what, int data, byte[] result);

    /**
     * Takes a char message code, while sendMessage takes an int.
     */
    int onSendData(char what, short arg1, short arg2, byte[] strResult, int arg3, boolean arg4);
}
