package com.wh2007.conf.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.device.MsgBuffer;
import app.device.TimeUtil;
import app.net.protocol.PacketReader;

import com.wh2007.conf.inter.IConfRoomCallback;
import com.wh2007.include.model.Attender;
import com.wh2007.include.model.RoomAttr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.Deflater;

/**
 * The room rules the meeting rests on: the snapshot, join and leave notices, the speaker grant.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfRoomHandlerTest {
    private static final long SELF = 1001;
    private static final long OTHER = 1002;

    private final List<Integer> events = new ArrayList<>();
    private final List<String> modules = new ArrayList<>();
    private final ConfRoomHandler room;

    public ConfRoomHandlerTest() {
        RoomAttr attr = new RoomAttr();
        attr.setRoomId(7);
        room = new ConfRoomHandler(attr, new IConfRoomCallback() {
            public int sendMessage(int msg, int length, byte[] data) {
                events.add(msg);
                return 0;
            }

            public int sendMessageWithSize(int module, int msg, byte[] data, int length) {
                modules.add(module + ":" + msg);
                return 0;
            }

            public long getLocalUserId() {
                return SELF;
            }

            public PacketReader getRequestSession(short channelId) {
                return (PacketReader) Proxy.newProxyInstance(PacketReader.class.getClassLoader(),
                        new Class[]{PacketReader.class}, (p, m, a) -> m.getReturnType() == char.class ? (Object) '\0'
                                : m.getReturnType() == short.class ? (Object) (short) 0 : m.getReturnType() == long.class ? (Object) 0L : (Object) 0);
            }

            public void releaseRequestSession(short channelId) {
            }

            public int onSendData(char binding, short index, short opcode, byte[] data, int length, boolean flush) {
                return 0;
            }
        });
    }

    private static Attender attender(long id) {
        Attender attender = new Attender();
        attender.setUserId(id);
        attender.setUsername("js" + id);
        attender.setStatus(0);
        return attender;
    }

    private static MsgBuffer buffer() {
        return new MsgBuffer(new byte[4096], 4096, false);
    }

    private int dispatch(int opcode, MsgBuffer buf) {
        return room.dispatch((short) 1, (short) opcode, buf.getData(), buf.getPosition());
    }

    private void snapshot(long... ids) {
        snapshot(Integer.MAX_VALUE, ids);
    }

    /** A snapshot whose compressed part is cut to at most cut bytes. */
    private void snapshot(int cut, long... ids) {
        MsgBuffer raw = buffer();
        raw.writeVarint(ids.length);
        for (long id : ids) {
            raw.writeTo(attender(id));
        }
        raw.writeLong(SELF);
        raw.writeString("", false);
        Deflater deflater = new Deflater();
        deflater.setInput(raw.getData(), 0, raw.getPosition());
        deflater.finish();
        byte[] zipped = new byte[4096];
        int size = deflater.deflate(zipped);
        MsgBuffer buf = buffer();
        buf.writeInt(7);
        buf.writeInt(raw.getPosition());
        buf.writeRaw(zipped, Math.min(size, cut));
        dispatch(313, buf);
    }

    @Test
    public void aTruncatedSnapshotDropsNoAttender() {
        snapshot(SELF, OTHER);
        events.clear();
        snapshot(2, SELF, OTHER);
        assertTrue(room.getAttender(OTHER) != null);
        assertFalse(events.contains(45201));
    }

    @Test
    public void snapshotAddsNewAttendersAndDropsVanishedOnesButNeverSelf() {
        snapshot(SELF, OTHER, 1003);
        assertEquals(3, room.getAttenderList().size());
        assertEquals(3, events.stream().filter(e -> e == 45202).count());
        assertEquals(45203, (int) events.get(events.size() - 1));

        events.clear();
        snapshot(OTHER);
        assertTrue(events.contains(45201));
        assertNull(room.getAttender(1003));
        assertTrue(room.getAttender(SELF) != null && room.getAttender(OTHER) != null);
    }

    @Test
    public void joinNoticeAddsAndLeaveNoticeRemovesTheAttender() {
        MsgBuffer join = buffer();
        join.writeInt(7);
        join.writeTo(attender(OTHER));
        dispatch(310, join);
        assertEquals("js" + OTHER, room.getAttenderInfo(OTHER).getUsername());
        assertTrue(events.contains(45202));

        MsgBuffer leave = buffer();
        leave.writeInt(7);
        leave.writeLong(OTHER);
        leave.writeShort((short) 0);
        dispatch(307, leave);
        assertNull(room.getAttender(OTHER));
        assertTrue(events.contains(45201) && modules.contains("0:45003"));
    }

    private void speaker(int opcode, long id, short result) {
        MsgBuffer buf = buffer();
        buf.writeInt(7);
        buf.writeLong(id);
        buf.writeLong(TimeUtil.makeMediaId(id, (byte) 0, (byte) 0));
        buf.writeShort(result);
        dispatch(opcode, buf);
    }

    @Test
    public void speakerGrantOpensAudioWaitingDoesNotAndCancelClears() {
        snapshot(SELF, OTHER);
        speaker(316, OTHER, (short) -5473);
        assertTrue(room.getAttender(OTHER).hasStatus(4));
        assertFalse(modules.contains("0:45217"));

        speaker(316, OTHER, (short) 0);
        assertTrue(room.getAttender(OTHER).hasStatus(2));
        assertFalse(room.getAttender(OTHER).hasStatus(4));
        assertTrue(modules.contains("0:45217") && events.contains(45217));

        speaker(319, OTHER, (short) 0);
        assertFalse(room.getAttender(OTHER).hasStatus(2));
        assertTrue(modules.contains("0:45218") && events.contains(45218));
    }
}
