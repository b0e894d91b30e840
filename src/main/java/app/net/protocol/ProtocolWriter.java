package app.net.protocol;

import java.net.InetSocketAddress;

/**
 * Write-side contract; each method returns an int, and several take a short channelId as the first
 * argument.
 */
public interface ProtocolWriter {
    int writeCode(int code, short opcode);

    int writeAddress(short channelId, InetSocketAddress address);

    int writeTagged(short channelId, char connType, short connIndex);

    int writeValue(short channelId, int code);

    int writeBlock(short channelId, short opcode, byte[] payload, int length);

    int writeSized(short channelId, int code);
}
