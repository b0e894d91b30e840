package app.net.protocol;

/**
 * A session hands out PacketReaders and takes a single ProtocolWriter through setWriter.
 * createConnection makes a new one, acquire adds a reference to a reader, and release gives it back.
 */
public interface ProtocolSession {

    int transmit(short channelId, short opcode, byte[] payload, int length, boolean flush);

    PacketReader createConnection();

    PacketReader acquire(short channelId);

    void setWriter(ProtocolWriter writer);

    void flush();

    void release(short channelId);

    void close(short channelId);

    void clear();

    boolean isActive(short channelId);
}
