/*
 * One queued outgoing packet: body bytes, count to write, type code.
 */
package app.protocol.model;

public class PendingPacket {
    public int length;
    public short type;
    public byte[] body;
}
