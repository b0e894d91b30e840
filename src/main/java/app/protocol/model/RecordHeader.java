package app.protocol.model;

/**
 * Per-connection probe state kept by NetNioTcpManager, with public access; nothing here validates
 * it.
 */
public class RecordHeader {
    public short pointId;
    public boolean active;
    public int sentCount;
    public int receivedCount;
    public int status;
    public long connectTime;
}
