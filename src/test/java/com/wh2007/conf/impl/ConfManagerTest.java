package com.wh2007.conf.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.device.MsgBuffer;
import app.device.TimeUtil;

import com.wh2007.conf.inter.IConfEventListener;
import com.wh2007.include.model.RoomAttr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * How ConfManager turns what its parts report into listener calls, and its own join and server
 * time replies.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfManagerTest {
    private final List<String> events = new ArrayList<>();
    private final ConfManager conf;
    private final IConfEventListener listener = ConfMeetingTest.recorder(events);

    public ConfManagerTest() {
        ConfManager.install(RuntimeEnvironment.getApplication());
        conf = new ConfManager();
        conf.addConfEventListener(listener);
    }

    private static MsgBuffer buffer() {
        return new MsgBuffer(new byte[256], 256, false);
    }

    @Test
    public void eventsReachListenersOnTheMainThreadWithUserIdsFromKeys() {
        MsgBuffer buf = buffer();
        buf.writeShort((short) 0);
        buf.writeLong(1001);
        buf.writeLong(TimeUtil.makeMediaId(1002, (byte) 0, (byte) 0));
        conf.sendMessage(45217, buf.getPosition(), buf.getData());
        assertTrue(events.isEmpty());

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[onTryMakeASpeaker[0, 1001, 1002]]", events.toString());

        conf.removeConfEventListener(listener);
        conf.sendMessage(45217, buf.getPosition(), buf.getData());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, events.size());
    }

    @Test
    public void joinReplyAndServerTime() {
        assertNull(conf.getRoomAttribute());
        MsgBuffer refused = buffer();
        refused.writeInt(7);
        refused.writeShort((short) -5488);
        conf.onReceive((short) 1, ConfManager.JOIN_REPLY, refused.getData(), refused.getPosition());

        RoomAttr attr = new RoomAttr();
        attr.setRoomId(7);
        attr.setRoomEndTime(4102415998L);
        MsgBuffer joined = buffer();
        joined.writeInt(7);
        joined.writeShort((short) 0);
        joined.writeTo(attr);
        conf.onReceive((short) 1, ConfManager.JOIN_REPLY, joined.getData(), joined.getPosition());
        assertEquals(7, conf.getRoomAttribute().getRoomID());
        assertEquals(4102415998000L, conf.getRoomAttribute().getRoomEndTime());

        MsgBuffer time = buffer();
        time.writeInt(7);
        time.writeLong(1234567L);
        conf.onReceive((short) 1, ConfManager.SRV_TIME_REPLY, time.getData(), time.getPosition());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[onJoinConfRoom[-5488, 7, 0, null], onGetSrvTime[1234567]]", events.toString());
    }
}
