package app.protocol.model;

/**
 * Plain mutable reply fields; nothing here checks body against them.
 */
public class ReplyFrame {
    public boolean ok;
    public short code;
    public int length;
    public short subtype;
    public byte[] body;
}
