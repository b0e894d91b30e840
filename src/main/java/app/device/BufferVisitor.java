package app.device;

/**
 * A serializable object. MsgBuffer.readFrom calls writeTo, and MsgBuffer.writeTo calls readFrom.
 */
public abstract class BufferVisitor {

    public abstract void writeTo(MsgBuffer msgBuffer);

    public abstract void readFrom(MsgBuffer msgBuffer);
}
