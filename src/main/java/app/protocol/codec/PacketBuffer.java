package app.protocol.codec;

/**
 * Wraps the data array by reference, without copying; start and end bound the valid bytes, and the
 * two switches mark signing and compression.
 */
public class PacketBuffer {
    private byte[] data;// 有效数据

    private int start;// 有效数据的开始位置
    private int end; // 有效数据的结束位置
    private int mask = 0x0f;
    private boolean signed = false; // 数据签名开关
    private boolean compressed = false; // 数据压缩开关

    public PacketBuffer(byte[] data, int dataOffset, int length, int start, int end, boolean signed, boolean compressed) {
        super();
        this.data = data;
        this.start = start;
        this.end = end;
        this.mask = length;
        this.signed = signed;
        this.compressed = compressed;
    }

    public int getMask() {
        return mask;
    }

    public int getEnd() {
        return end;
    }

    public byte[] getData() {
        return data;
    }

    public int getStart() {
        return start;
    }

    public boolean isCompressed() {
        return compressed;
    }

    public boolean isSigned() {
        return signed;
    }

}
