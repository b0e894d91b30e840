package com.wh2007.welvotia.inter;

public interface ShareConfig {
    long getLocalUserId();

    int getRoomId();

    int sendMessage(int what, int data, byte[] result);

    /**
     * Sends data on the connection of the given char binding, with a short opcode, while
     * sendMessage takes an int message code.
     */
    int onSendData(char binding, short index, short opcode, byte[] data, int length, boolean flush);
}
