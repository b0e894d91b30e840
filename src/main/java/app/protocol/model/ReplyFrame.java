package app.protocol.model;

/**
 * A frame queued by NetNioTcpManager, with plain mutable fields; nothing here checks body against
 * them.
 */
public class ReplyFrame {
    public boolean flush;
    public short pointId;
    public int length;
    public short command;
    public byte[] body;
}
