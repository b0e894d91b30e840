package app.protocol.codec;

/**
 * Wraps the data array by reference, without copying; width and height give the frame size, and the
 * two switches mark signing and compression.
 */
public class PacketBuffer {
    private byte[] data;// 有效数据

    private int width;// 帧宽度
    private int height; // 帧高度
    private int mask = 0x0f;
    private boolean signed = false; // 数据签名开关
    private boolean compressed = false; // 数据压缩开关

    public PacketBuffer(byte[] data, int length, int mask, int width, int height, boolean signed, boolean compressed) {
        super();
        this.data = data;
        this.width = width;
        this.height = height;
        this.mask = mask;
        this.signed = signed;
        this.compressed = compressed;
    }

    public int getMask() {
        return mask;
    }

    public int getHeight() {
        return height;
    }

    public byte[] getData() {
        return data;
    }

    public int getWidth() {
        return width;
    }

    public boolean isCompressed() {
        return compressed;
    }

    public boolean isSigned() {
        return signed;
    }

}
