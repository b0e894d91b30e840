package app.net.protocol;

/**
 * Contract for reading typed values from a packet; every method here is abstract.
 */
public interface PacketReader {
    int hashRecord(String slice, int count, char fill, short value);

    int readBlock(short count, byte[] target, int offset, boolean direct);

    long readLong();

    void setOffset(long offset);

    short readShort();

    int readInt();

    short readFlags();

    void reset();

    short readPort();

    long readLongId();

    int readVarint();

    int readPosition();

    char readChar();
}
