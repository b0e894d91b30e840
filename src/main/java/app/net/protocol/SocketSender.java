package app.net.protocol;

import java.net.InetSocketAddress;

/**
 * What a NioConnection reports to its owner, and where it runs its worker: startTask returns the
 * task id that stopTask takes together with the same Runnable.
 */
public interface SocketSender {
    int onConnectResult(int code, InetSocketAddress address, short pointId);

    int onSendFailed(int code, short opcode);

    int onReceive(int code, byte[] data, int dataLength, short pointId, short command, int packetLength);

    int onConnected(short pointId, InetSocketAddress address);

    int onReplyReceived(short pointId, short command, byte[] data, int length);

    String startTask(Runnable task, char priority);

    void stopTask(String taskId, Runnable task);

    int onReady(int code, short pointId);

    int onError(int code, short pointId);
}
