package app.net.protocol;

/**
 * A session hands out PacketReaders and takes a single ProtocolWriter through setWriter.
 */
public interface ProtocolSession {

    int transmit(short frameId, short mainCommand, byte[] output, int length, boolean lastFrame);

    PacketReader getReader();

    PacketReader getReaderFor(short index);

    void setWriter(ProtocolWriter writer);

    void flush();

    void open(short type);

    void close(short index);

    void clear();

    boolean isActive(short frameId);
}
