/*
 * One packet's id, type, priority, flags and payload as public fields.
 */
package app.protocol.model;

public class PacketInfo {
    public int id;
    public byte type;
    public byte priority;
    public short flags;
    public byte[] payload;
}
