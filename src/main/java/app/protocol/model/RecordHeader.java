package app.protocol.model;

/**
 * Plain mutable header fields with public access; nothing here validates them.
 */
public class RecordHeader {
    public short kind;
    public boolean urgent;
    public int sequence;
    public int checksum;
    public int length;
    public long timestamp;
}
