/*
 * Reads one array byte as an unsigned value from 0 to 255.
 */
package app.device;

public class ByteUtil {


    public static int readUnsignedByte(byte[] buffer, int offset) {
        return ((buffer[offset]) & 0x0FF);
    }
}
