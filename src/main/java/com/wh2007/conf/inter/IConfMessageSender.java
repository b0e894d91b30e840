package com.wh2007.conf.inter;

import app.net.protocol.PacketReader;

/**
 * What NetSessionManager reports from its channels.
 */
public interface IConfMessageSender {
    /** A channel's login result, or a connect failure (the channel is dropped after a failure). */
    int onLoginResult(PacketReader channel, int code);

    /** Every inbound frame but the login reply; payload excludes length and opcode. */
    int onReceive(short channelId, short opcode, byte[] payload, int length);

    /** The channel of the given connection type and index may take more data. */
    int onWritable(short channelId, char connType, short index);

    /** Sending a frame of the given opcode failed with code. */
    int onSendFailed(int code, short opcode);

    /** The channel was lost. */
    int onChannelLost(PacketReader channel);
}
