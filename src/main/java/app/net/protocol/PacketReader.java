package app.net.protocol;

/**
 * One TCP connection as its owner sees it; NioConnection implements it.
 */
public interface PacketReader {
    int connect(String ip, int port, char linkType, short connIndex);

    int send(short type, byte[] dataBuffer, int dataLength, boolean selfBuffer);

    long getToken();

    void setToken(long token);

    short getChannelId();

    int addRef();

    short getServerId();

    void stop();

    short getConnIndex();

    long getServerTime();

    int getRefCount();

    int release();

    char getConnType();
}
