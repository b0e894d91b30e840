package com.wh2007.conf.inter;

import app.net.protocol.PacketReader;

/**
 * What ConfRoomHandler needs from its owner: events, module notifications, the local attender id,
 * channel access and the outgoing path.
 */
public interface IConfRoomCallback {
    /** An event for the listeners. */
    int sendMessage(int msg, int length, byte[] data);

    /** A notification for a module: 0 media, 1 screen share, 2 file share. */
    int sendMessageWithSize(int module, int msg, byte[] data, int length);

    /** The local attender id. */
    long getLocalUserId();

    /** Holds the channel until releaseRequestSession. */
    PacketReader getRequestSession(short channelId);

    void releaseRequestSession(short channelId);

    int onSendData(char binding, short index, short opcode, byte[] data, int length, boolean flush);
}
