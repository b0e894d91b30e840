package app.device;

import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Id packing and unsigned conversions. A media key is the user id shifted left by 8 bits, the
 * media type in bits 4-7 and the channel index in bits 0-3; makeKey, makeMediaId, makeId and
 * makeHandle are one packing. A file or transfer id keeps the user id in bits 36-63, the type in
 * bits 32-35 and the file id in bits 0-31.
 */
public class TimeUtil {

    public static long makeKey(long id, byte type, byte index) {
        return (id << 8) | ((type & 0x0F) << 4) | (index & 0x0F);
    }

    public static long makeMediaId(long id, byte type, byte index) {
        return makeKey(id, type, index);
    }

    public static long makeId(long id, byte type, byte index) {
        return makeKey(id, type, index);
    }

    public static long makeHandle(long id, byte type, byte index) {
        return makeKey(id, type, index);
    }

    public static long getUserId(long key) {
        return key >> 8;
    }

    public static long getId(long key) {
        return getUserId(key);
    }

    public static long getUniId(long key) {
        return getUserId(key);
    }

    public static byte getMediaType(long key) {
        return (byte) ((key >> 4) & 0x0F);
    }

    public static byte getMode(long key) {
        return getMediaType(key);
    }

    public static int getChannel(long key) {
        return (int) (key & 0x0F);
    }

    public static long combineId(long userId, byte type, long fileId) {
        return (userId << 36) | ((long) (type & 0x0F) << 32) | (fileId & 0xFFFFFFFFL);
    }

    public static long makeTransferId(long userId, byte type, long fileId) {
        return combineId(userId, type, fileId);
    }

    public static long getFileId(long key) {
        return key & 0xFFFFFFFFL;
    }

    /**
     * The attender id from its high and low 32-bit parts.
     */
    public static long makeUserId(int high, int low) {
        return ((long) high << 32) | (low & 0xFFFFFFFFL);
    }

    public static int toInt(short value) {
        return value & 0xFFFF;
    }

    public static int toIndex(short value) {
        return value & 0xFFFF;
    }

    public static int toResultCode(short value) {
        return value;
    }

    public static long toMillis(int timestamp) {
        return timestamp & 0xFFFFFFFFL;
    }

    public static long convertTimestamp(int timestamp) {
        return toMillis(timestamp);
    }

    public static long toTimestamp(int timestamp) {
        return toMillis(timestamp);
    }

    /**
     * IPv4 address as an int, first byte highest; 0 when unresolved or not IPv4.
     */
    public static int addressToInt(InetSocketAddress address) {
        InetAddress inet = address == null ? null : address.getAddress();
        if (inet == null || inet.getAddress().length != 4) {
            return 0;
        }
        byte[] b = inet.getAddress();
        return ((b[0] & 0xFF) << 24) | ((b[1] & 0xFF) << 16) | ((b[2] & 0xFF) << 8) | (b[3] & 0xFF);
    }

    public static String describe(long key) {
        return getUserId(key) + "-" + getMediaType(key) + "-" + getChannel(key);
    }

    public static String format(long key) {
        return describe(key);
    }

    public static int packInts(int x, int y) {
        return (x << 16) | (y & 0xFFFF);
    }

    public static short unpackX(int packed) {
        return (short) (packed >> 16);
    }

    public static short unpackY(int packed) {
        return (short) packed;
    }
}
