package app.device;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimeUtilTest {
    @Test
    public void mediaKeysOfEveryMakerAreOnePackingAndComeApart() {
        long user = 0x0000123456789ABCL;
        long key = TimeUtil.makeMediaId(user, (byte) 1, (byte) 15);
        assertEquals(key, TimeUtil.makeKey(user, (byte) 1, (byte) 15));
        assertEquals(key, TimeUtil.makeId(user, (byte) 1, (byte) 15));
        assertEquals(TimeUtil.makeKey(42, (byte) 1, (byte) 0), TimeUtil.makeHandle(42, (byte) 1, (byte) 0));
        assertEquals(user, TimeUtil.getUserId(key));
        assertEquals(user, TimeUtil.getId(key));
        assertEquals(user, TimeUtil.getUniId(key));
        assertEquals(1, TimeUtil.getMediaType(key));
        assertEquals(1, TimeUtil.getMode(key));
        assertEquals(15, TimeUtil.getChannel(key));
    }

    @Test
    public void fileIdsUserIdsAndPointsComeBack() {
        assertEquals(0x87654321L, TimeUtil.getFileId(TimeUtil.combineId(77, (byte) 7, 0x87654321L)));
        assertEquals(0x0000000300000005L, TimeUtil.makeUserId(3, 5));
        assertEquals(-1L & 0xFFFFFFFFL, TimeUtil.makeUserId(0, -1));
        int packed = TimeUtil.packInts(-20, 300);
        assertEquals(-20, TimeUtil.unpackX(packed));
        assertEquals(300, TimeUtil.unpackY(packed));
    }

    @Test
    public void frameLengthsAndSequencesAreUnsigned() {
        assertEquals(65531, TimeUtil.toInt((short) 65531));
        assertEquals(65535, TimeUtil.toIndex((short) -1));
        assertEquals(-4527, (short) TimeUtil.toInt((short) -4527));
        assertEquals(-5484, TimeUtil.toResultCode((short) -5484));
        assertEquals(0xFFFFFFFEL, TimeUtil.toMillis(-2));
    }
}
