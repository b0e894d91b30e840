/*
 * Reads or writes binary fields over a byte array using a moving cursor, with the direction fixed
 * by init. Read methods throw IllegalStateException in write mode, and write methods throw it in
 * read mode. Every transfer goes through transferFrom, which checks the span against limit,
 * advances position and copies in the set direction. Fixed-size numbers go through ByteConverter,
 * lengths can use a 1 to 5 byte varint, and BufferVisitor objects serialize themselves through
 * readFrom and writeTo. Static helpers such as readIntAt work at a given array offset without
 * touching the cursor.
 */
package app.device;

import java.io.UnsupportedEncodingException;

public class MsgBuffer {
    /**
     * data is the backing array, limit is one past the last usable index, and position is the next
     * byte to read or write.
     */
    protected byte[] data;
    protected int limit;
    protected int position;
    protected boolean reading;

    public MsgBuffer(byte[] bytes, int len, boolean isRead) {
        init(bytes, len, isRead);
    }

    public static long bytesToLong(byte[] buffer, int i) {
        byte[] result = new byte[8];
        System.arraycopy(buffer, i, result, 0, 8);
        return ByteConverter.toLong(result);
    }

    public static short bytesToShort(byte[] buffer, int i) {
        byte[] result = new byte[2];
        System.arraycopy(buffer, i, result, 0, 2);
        return ByteConverter.toShort(result);
    }

    /**
     * Resets the cursor to 0 so one MsgBuffer can be reused for another array. len may be smaller
     * than bytes.length to use only a prefix.
     */
    public void init(byte[] bytes, int len, boolean isRead) {
        this.data = bytes;
        this.position = 0;
        this.limit = len;
        this.reading = isRead;
    }


    public void writeRaw(byte[] bytes, int numberOfBytes) {
        if (this.reading) {
            throw new IllegalStateException("MSProtBuffer error=" + -0xfffc);
        }

        if (numberOfBytes != 0) {
            this.transfer(0, numberOfBytes, bytes);
        }
    }

    // Variable-length encoding: the high bits of the first byte give the total length (1 to 5 bytes).
    public int writeVarint(int value) {
        int length = 1;
        byte[] encoded = new byte[5];
        // Example: 200 takes the 2-byte branch, with first byte 0 + 128 = 0x80 and second byte
        // 200, and readVarint gives ((0x80 & 63) << 8) + 200 = 200. The first byte sets the
        // length: 0x00-0x7F means 1 byte, 0x80-0xBF 2, 0xC0-0xDF 3, 0xE0-0xEF 4 and 0xF0 5.
        if (value >= 0 && value <= 127) {
            encoded[0] = (byte) value;
        } else if (value >= 0 && value <= 16383) {
            encoded[0] = (byte) ((value & '\uff00') >> 8);
            encoded[0] = (byte) (encoded[0] + 128);
            encoded[1] = (byte) (value & 255);
            length = 2;
        } else if (value >= 0 && value <= 2097151) {
            encoded[0] = (byte) ((value & 16711680) >> 16);
            encoded[0] = (byte) (encoded[0] + 192);
            encoded[1] = (byte) ((value & '\uff00') >> 8);
            encoded[2] = (byte) (value & 255);
            length = 3;
        } else if (value >= 0 && value <= 268435455) {
            encoded[0] = (byte) ((value & -16777216) >> 24);
            encoded[0] = (byte) (encoded[0] + 224);
            encoded[1] = (byte) ((value & 16711680) >> 16);
            encoded[2] = (byte) ((value & '\uff00') >> 8);
            length = 4;
            encoded[3] = (byte) (value & 255);
        } else {
            // Negative values and values above 268435455 land here and take 5 bytes, with the
            // whole int in the last four.
            encoded[0] = -16;
            encoded[1] = (byte) ((value & -16777216) >> 24);
            encoded[2] = (byte) ((value & 16711680) >> 16);
            encoded[3] = (byte) ((value & '\uff00') >> 8);
            length = 5;
            encoded[4] = (byte) (value & 255);
        }

        this.writeRaw(encoded, length);
        return length;
    }

    public int readVarint() {
        byte[] bytes = new byte[5];
        this.readRaw(bytes, 1);
        int value;
        if ((value = ByteUtil.readUnsignedByte(bytes, 0)) > 127) {
            byte[] extra;
            if (value <= 191) {
                extra = new byte[1];
                this.readRaw(extra, 1);
                System.arraycopy(extra, 0, bytes, 1, 1);
                value = ((ByteUtil.readUnsignedByte(bytes, 0) & 63) << 8) + ByteUtil.readUnsignedByte(bytes, 1);
            } else if (value <= 223) {
                extra = new byte[2];
                this.readRaw(extra, 2);
                System.arraycopy(extra, 0, bytes, 1, 2);
                value = ((((ByteUtil.readUnsignedByte(bytes, 0) & 31) << 8) + ByteUtil.readUnsignedByte(bytes, 1)) << 8) + ByteUtil.readUnsignedByte(bytes, 2);
            } else if (value <= 239) {
                extra = new byte[3];
                this.readRaw(extra, 3);
                System.arraycopy(extra, 0, bytes, 1, 3);
                value = ((((((ByteUtil.readUnsignedByte(bytes, 0) & 15) << 8) + ByteUtil.readUnsignedByte(bytes, 1)) << 8) + ByteUtil.readUnsignedByte(bytes, 2)) << 8) + ByteUtil.readUnsignedByte(bytes, 3);
            } else if (value == 240) {
                extra = new byte[4];
                this.readRaw(extra, 4);
                System.arraycopy(extra, 0, bytes, 1, 4);
                // The 240 marker is shifted past bit 31 and drops out, so value ends as the four
                // following bytes in order. For example, -1 written as F0 FF FF FF FF reads back
                // as -1.
                value = (ByteUtil.readUnsignedByte(bytes, 0) << 8) + ByteUtil.readUnsignedByte(bytes, 1);
                value = ((value = ((value = (value << 8) + ByteUtil.readUnsignedByte(bytes, 2)) << 8) + ByteUtil.readUnsignedByte(bytes, 3)) << 8) + ByteUtil.readUnsignedByte(bytes, 4);
            } else {
                value = 0;

                try {
                    throw new Exception("MSProtBuffer error=" + -0x10000);
                } catch (Exception ignored) {
                }
            }
        }

        return value;
    }

    public long readLong() {
        byte[] bytes = new byte[8];
        this.readRaw(bytes, 8);
        return ByteConverter.toLong(bytes);
    }

    public short readShort() {
        byte[] bytes = new byte[2];
        this.readRaw(bytes, 2);
        return ByteConverter.toShort(bytes);
    }

    public int getPosition() {
        return this.position;
    }

    /**
     * Returns the backing array itself, not a copy; written bytes end at getPosition.
     */
    public byte[] getData() {
        return this.data;
    }

    public byte readByte() {
        byte[] bytes = new byte[1];
        this.readRaw(bytes, 1);
        return bytes[0];
    }

    public int readInt() {
        byte[] bytes = new byte[4];
        this.readRaw(bytes, 4);
        return ByteConverter.toInt(bytes);
    }

    public void checkRange(int start, int length) {
        // The check is written as limit - start rather than start + length, so a huge length
        // cannot overflow into a passing sum. The error code differs between read and write mode.
        if (start < 0 || length < 0 || length > this.limit - start) {
            int code = this.reading ? -65536 : -65535;
            throw new IndexOutOfBoundsException("MSProtBuffer error=" + code);
        }
    }

    public void transfer(int offset, int numberOfBytes, byte[] buffer) {
        this.transferFrom(offset, numberOfBytes, buffer, 0);
    }

    public void transferFrom(int offset, int numberOfBytes, byte[] buffer, int bufferOffset) {
        // Example: at position 10 with offset 0, numberOfBytes 4 covers data[10..13] and leaves
        // position at 14.
        int start = this.position + offset;
        this.checkRange(start, numberOfBytes);
        // Position moves even when buffer is null; skip uses this to reposition without copying.
        this.position = start + numberOfBytes;
        if (buffer == null) {
            return;
        }
        if (this.reading) {
            System.arraycopy(this.data, start, buffer, bufferOffset, numberOfBytes);
        } else {
            System.arraycopy(buffer, bufferOffset, this.data, start, numberOfBytes);
        }
    }

    public int remaining() {
        return this.limit - this.position;
    }

    /**
     * Returns the number of bytes written, so callers can advance their own offset.
     */
    public static int writeIntAt(byte[] buffer, int bufferOffset, int value) {
        byte[] intBytes = ByteConverter.fromInt(value);
        System.arraycopy(intBytes, 0, buffer, bufferOffset, 4);
        return 4;
    }

    public void writeBool(boolean block) {
        byte[] bytes = new byte[1];
        if (block) {
            bytes[0] = 1;
        } else {
            bytes[0] = 0;
        }

        this.writeRaw(bytes, 1);
    }

    public void writeInt(int value) {
        this.writeRaw(ByteConverter.fromInt(value), 4);
    }

    public static int readIntAt(byte[] buffer, int bufferOffset) {
        byte[] intBytes = new byte[4];
        System.arraycopy(buffer, bufferOffset, intBytes, 0, 4);
        return ByteConverter.toInt(intBytes);
    }

    public void readRaw(byte[] buffer, int length) {
        if (!this.reading) {
            throw new IllegalStateException("MSProtBuffer error=" + -0xfffb);
        }

        if (length != 0) {
            this.transfer(0, length, buffer);
        }
    }

    public void readFrom(BufferVisitor visitor) {
        visitor.readFrom(this);
    }

    /**
     * Only the byte 1 reads as true; 2 or any other value reads as false.
     */
    public boolean readBool() {
        byte[] bytes = new byte[1];
        this.readRaw(bytes, 1);
        return bytes[0] == 1;
    }

    public void writeSlice(byte[] bytes, int start, int length) {
        if (this.reading) {
            throw new IllegalStateException("MSProtBuffer error=" + -0xfffc);
        }

        // start is an offset into bytes, while the destination is the current position.
        if (length != 0) {
            this.transferFrom(0, length, bytes, start);
        }
    }


    /**
     * Moves position to the absolute index length rather than forward by it, and returns the old
     * position. At position 10, skip(4) sets position to 4 and returns 10. length must lie between
     * 0 and limit.
     */
    public int skip(int length) {
        int pos, offset;
        offset = (pos = this.position) - length;
        this.transfer(-offset, 0, null);
        return pos;
    }

    public String readString(boolean isInt) {
        int numberOfBytes;
        numberOfBytes = isInt ? this.readInt() : this.readVarint();
        int start = this.position;
        // The length is checked before allocating. A corrupt or negative length larger than what
        // remains throws IndexOutOfBoundsException instead of creating a huge array.
        this.checkRange(start, numberOfBytes);
        byte[] stringData = new byte[numberOfBytes];
        this.readRaw(stringData, numberOfBytes);
        // If decoding fails, the result is an empty string and the bytes are still consumed.
        String units = "";
        try {
            units = new String(stringData, "UTF-8");
        } catch (Exception ignored) {

        }
        return units;
    }

    public void writeString(String str, boolean flag) {
        try {
            byte[] stringBytes = str.getBytes("UTF-8");
            // flag chooses a 4-byte length through writeInt or a varint length, and readString
            // must be called with the same choice.
            if (flag) {
                this.writeInt(stringBytes.length);
            } else {
                this.writeVarint(stringBytes.length);
            }
            // An empty string writes only its zero length.
            if (str.isEmpty()) {
                return;
            }
            this.writeRaw(stringBytes, stringBytes.length);
        } catch (UnsupportedEncodingException ignored) {
        }
    }

    public static int writeShortAt(byte[] bytes, int index, short value) {
        byte[] shortBytes = ByteConverter.fromShort(value);
        System.arraycopy(shortBytes, 0, bytes, index, 2);
        return 2;
    }

    public void writeByte(byte byteValue) {
        byte[] byteArray = new byte[]{byteValue};
        this.writeRaw(byteArray, 1);
    }

    public void writeShort(short shortValue) {
        byte[] byteBuffer = ByteConverter.fromShort(shortValue);
        this.writeRaw(byteBuffer, 2);
    }

    public void writeLong(long number) {
        byte[] longToBytes = ByteConverter.fromLong(number);
        this.writeRaw(longToBytes, 8);
    }

    public void writeDouble(double value) {
        byte[] doubleToBytes = ByteConverter.fromDouble(value);
        this.writeRaw(doubleToBytes, 8);
    }

    public void writeTo(BufferVisitor visitor) {
        visitor.writeTo(this);
    }
}
