package app.device;

/**
 * A serializable object: readFrom decodes it from a MsgBuffer and writeTo encodes it into one.
 * MsgBuffer.readFrom calls readFrom, and MsgBuffer.writeTo calls writeTo.
 */
public abstract class BufferVisitor {

    public abstract void readFrom(MsgBuffer msgBuffer);

    public abstract void writeTo(MsgBuffer msgBuffer);
}
