package app.net.protocol;

import java.net.InetSocketAddress;

/**
 * Write-side contract; each method returns an int, and several take a short frameId as the first
 * argument.
 */
public interface ProtocolWriter {
    int writeCode(int mainCommand, short size);

    int writeAddress(short frameId, InetSocketAddress output);

    int writeTagged(short value, char label, short index);

    int writeValue(short frameId, int subCommand);

    int writeBlock(short frameId, short slot, byte[] input, int size);

    int writeSized(short typeId, int payloadSize);
}
