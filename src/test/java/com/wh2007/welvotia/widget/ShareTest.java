package com.wh2007.welvotia.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;

import app.device.MsgBuffer;
import app.device.TimeUtil;
import app.media.core.NetworkSink;
import app.runtime.AppContextHolder;

import com.wh2007.base.widget.WHSurfaceView;
import com.wh2007.include.data.Record;
import com.wh2007.media.stream.H264Encoder;
import com.wh2007.welvotia.inter.ShareConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;

import welvotia.session.WelvoTiaManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void receivedShareFramesAreDecodedAndDrawnByTheShareLayout() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.init(app);
        WelvoTiaManagerImpl share = new WelvoTiaManagerImpl();
        share.initial(new ShareConfig() {
            @Override
            public long getLocalUserId() {
                return 7;
            }

            @Override
            public int getRoomId() {
                return 1;
            }

            @Override
            public int sendMessage(int what, int length, byte[] data) {
                return 0;
            }

            @Override
            public int onSendData(char type, short from, short command, byte[] data, int length, boolean reliable) {
                return 0;
            }
        });
        long shareKey = TimeUtil.makeKey(9, (byte) 3, (byte) 0);
        byte[] start = new byte[16];
        MsgBuffer writer = new MsgBuffer(start, 16, false);
        writer.writeLong(9);
        writer.writeLong(shareKey);
        share.onNotification(45240, start, 16); // user 9 starts sharing

        WHWelvoTiaLayout layout = new WHWelvoTiaLayout(app);
        layout.setWelvoTiaAdapter(share.getWelvoTiaAdapter());
        layout.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(240, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 320, 240);
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof WHSurfaceView) {
                WHSurfaceView view = (WHSurfaceView) layout.getChildAt(i);
                view.surfaceCreated(view.getHolder());
            }
        }

        byte[] i420 = new byte[160 * 120 * 3 / 2];
        for (int i = 0; i < i420.length; i++) i420[i] = (byte) (i / 160);
        H264Encoder encoder = new H264Encoder();
        encoder.open(160, 120, 150, 30, 10);
        byte[] h264 = new byte[160 * 120];
        int length = encoder.encode(i420, h264, 1) & 0xFFFFFF;
        byte[] packet = new byte[length + 64];
        writer = new MsgBuffer(packet, packet.length, false);
        writer.writeInt(1);
        writer.writeLong(shareKey);
        writer.writeByte((byte) 3);
        writer.writeBool(true);
        writer.writeShort((short) 0);
        writer.writeInt(0);
        writer.writeShort((short) 160);
        writer.writeShort((short) 120);
        writer.writeByte((byte) 1);
        writer.writeInt(0);
        writer.writeRaw(h264, length);
        share.onNotification(5002, packet, writer.getPosition());

        final Object task = field(layout, "drawTask");
        NetworkSink.await(() -> (Integer) field(task, "lastFrameWidth") == 160);
        assertEquals(120, field(task, "lastFrameHeight"));
        Record drawn = (Record) field(task, "currentRecord");
        assertArrayEquals(i420, Arrays.copyOf(drawn.body, drawn.count));
        layout.release();
        share.unInitial();
    }
}
