package app.net.protocol;

import java.net.InetSocketAddress;

/**
 * Send-side contract: bindTask returns a String, and schedule takes a String tag together with the
 * Runnable to run.
 */
public interface SocketSender {
    int sendTo(int channel, InetSocketAddress address, short size);

    int sendCode(int route, short port);

    int sendPayload(int channel, byte[] slice, int cmd, short slotType, short size, int offset);

    int connect(short timeout, InetSocketAddress address);

    int sendBuffer(short flags, short size, byte[] payload, int offset);

    String bindTask(Runnable task, char source);

    void schedule(String tag, Runnable runnable);

    int receiveCode(int channel, short payloadSize);

    int queryCode(int commandType, short itemId);
}
