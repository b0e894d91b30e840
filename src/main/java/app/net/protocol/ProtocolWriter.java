package app.net.protocol;

import java.net.InetSocketAddress;

/**
 * What NetNioTcpManager reports to its sink; each method returns an int, and several take a short
 * channelId as the first argument.
 */
public interface ProtocolWriter {
    int onSendFailed(int code, short opcode);

    int onConnected(short channelId, InetSocketAddress address);

    int onWritable(short channelId, char connType, short connIndex);

    int onChannelLost(short channelId, int code);

    int onReceive(short channelId, short opcode, byte[] payload, int length);

    int onConnectFailed(short channelId, int code);
}
