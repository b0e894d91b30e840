package app.protocol.codec;

/**
 * Wraps the data array by reference, without copying; width and height give the frame size, and the
 * two switches mark signing and the end of the stream.
 */
public class PacketBuffer {
    private byte[] data;// 有效数据

    private int width;// 帧宽度
    private int height; // 帧高度
    private int mask = 0x0f;
    private boolean signed = false; // 数据签名开关
    private boolean endOfStream = false; // 流结束标志

    public PacketBuffer(byte[] data, int length, int mask, int width, int height, boolean signed, boolean endOfStream) {
        super();
        this.data = data;
        this.width = width;
        this.height = height;
        this.mask = mask;
        this.signed = signed;
        this.endOfStream = endOfStream;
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

    public boolean isEndOfStream() {
        return endOfStream;
    }

    public boolean isSigned() {
        return signed;
    }

}
