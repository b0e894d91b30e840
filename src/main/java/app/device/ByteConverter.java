package app.device;

import java.nio.ByteBuffer;

/**
 * Byte order of MsgBuffer: network order (big-endian), like its varint.
 */
public class ByteConverter {

    public static long toLong(byte[] bytes) {
        return ByteBuffer.wrap(bytes).getLong();
    }

    public static int toInt(byte[] bytes) {
        return ByteBuffer.wrap(bytes).getInt();
    }

    public static short toShort(byte[] bytes) {
        return ByteBuffer.wrap(bytes).getShort();
    }

    public static byte[] fromLong(long value) {
        return ByteBuffer.allocate(8).putLong(value).array();
    }

    public static byte[] fromInt(int value) {
        return ByteBuffer.allocate(4).putInt(value).array();
    }

    public static byte[] fromShort(short value) {
        return ByteBuffer.allocate(2).putShort(value).array();
    }

    public static byte[] fromDouble(double value) {
        return ByteBuffer.allocate(8).putDouble(value).array();
    }
}
