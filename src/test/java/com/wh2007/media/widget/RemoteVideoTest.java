package com.wh2007.media.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;

import app.device.MsgBuffer;
import app.device.TimeUtil;
import app.media.core.MediaManager;
import app.media.core.NetworkSink;
import app.runtime.AppContextHolder;

import com.wh2007.include.data.Record;
import com.wh2007.media.stream.H264Encoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RemoteVideoTest {
    static Object drawState(WHMediaLayout layout, String name) throws Exception {
        Object task = layout.drawTask;
        Field field = task.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(task);
    }

    @Test
    public void receivedPacketIsDecodedAndDrawnByTheLayout() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.init(app);
        MediaManager media = new MediaManager();
        media.initial(new NetworkSink(7));
        long remoteKey = TimeUtil.makeKey(9, (byte) 1, (byte) 0);
        byte[] query = new byte[16];
        MsgBuffer writer = new MsgBuffer(query, 16, false);
        writer.writeLong(7);
        writer.writeLong(remoteKey);
        media.onNotification(45204, query, 16); // we watch user 9

        final WHMediaLayout layout = new WHMediaLayout(app);
        layout.setRenderAdapter(media.getRenderAdapter(9, (byte) 0));
        layout.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(240, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 320, 240);
        layout.videoSurface.surfaceCreated(layout.videoSurface.getHolder());

        byte[] i420 = new byte[320 * 240 * 3 / 2];
        for (int i = 0; i < i420.length; i++) i420[i] = (byte) (i / 320);
        H264Encoder encoder = new H264Encoder();
        encoder.open(320, 240, 150, 30, 20);
        byte[] h264 = new byte[320 * 240];
        int length = encoder.encode(i420, h264, 1) & 0xFFFFFF;
        byte[] packet = new byte[length + 64];
        writer = new MsgBuffer(packet, packet.length, false);
        writer.writeInt(1);
        writer.writeLong(remoteKey);
        writer.writeByte((byte) 3);
        writer.writeBool(true);
        writer.writeShort((short) 0);
        writer.writeInt(0);
        writer.writeShort((short) 320);
        writer.writeShort((short) 240);
        writer.writeRaw(h264, length);
        media.onNotification(3001, packet, writer.getPosition());

        NetworkSink.await(() -> (Integer) drawState(layout, "lastFrameWidth") == 320);
        assertEquals(240, drawState(layout, "lastFrameHeight"));
        Record drawn = (Record) drawState(layout, "currentFrame");
        assertArrayEquals(i420, Arrays.copyOf(drawn.body, drawn.count));
        layout.release();
        media.unInitial();
    }
}
