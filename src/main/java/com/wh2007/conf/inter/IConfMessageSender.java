package com.wh2007.conf.inter;

import app.net.protocol.PacketReader;

/**
 * What NetSessionManager reports from its channels. Despite the names, every call is an inbound
 * notification.
 */
public interface IConfMessageSender {
    /** A channel's login result, or a connect failure (the channel is dropped after a failure). */
    int sendCommandWithType(PacketReader channel, int code);

    /** Every inbound frame but the login reply; payload excludes length and opcode. */
    int sendBuffer(short channelId, short opcode, byte[] payload, int length);

    /** The channel of the given connection type and index may take more data. */
    int sendFlag(short channelId, char connType, short index);

    /** Sending a frame of the given opcode failed with code. */
    int sendStatus(int code, short opcode);

    /** The channel was lost. */
    int sendCommand(PacketReader channel);
}
