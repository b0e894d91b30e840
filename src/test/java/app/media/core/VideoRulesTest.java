package app.media.core;

import static org.junit.Assert.assertEquals;

import app.device.MsgBuffer;
import app.device.TimeUtil;

import com.wh2007.include.data.Record;
import com.wh2007.media.stream.H264Encoder;
import com.wh2007.media.videocore.RenderAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoRulesTest {
    private final MediaManager media = new MediaManager();
    private final long remoteKey = TimeUtil.makeKey(9, (byte) 1, (byte) 0);

    /** Sends one 64x48 picture, every byte of it the given value, as packet seq of user 9. */
    private void send(int seq, boolean key, int value) {
        byte[] i420 = new byte[64 * 48 * 3 / 2];
        Arrays.fill(i420, (byte) value);
        H264Encoder encoder = new H264Encoder();
        encoder.open(64, 48, 150, 30, 20);
        byte[] h264 = new byte[64 * 48];
        int length = encoder.encode(i420, h264, 1) & 0xFFFFFF;
        encoder.close();
        byte[] packet = new byte[length + 64];
        MsgBuffer writer = new MsgBuffer(packet, packet.length, false);
        writer.writeInt(1);
        writer.writeLong(remoteKey);
        writer.writeByte((byte) 3);
        writer.writeBool(key);
        writer.writeShort((short) seq);
        writer.writeInt(0);
        if (key) {
            writer.writeShort((short) 64);
            writer.writeShort((short) 48);
        }
        writer.writeRaw(h264, length);
        media.onNotification(3001, packet, writer.getPosition());
    }

    private static void show(RenderAdapter adapter, List<Integer> shown, int last) throws Exception {
        NetworkSink.await(() -> {
            Record frame = adapter.getData("test");
            if (frame != null) shown.add((int) frame.body[0]);
            return shown.contains(last);
        });
    }

    @Test
    public void framesWaitForAKeyFrameAndComeInSequence() throws Exception {
        media.initial(new NetworkSink(7));
        byte[] query = new byte[16];
        MsgBuffer writer = new MsgBuffer(query, 16, false);
        writer.writeLong(7);
        writer.writeLong(remoteKey);
        media.onNotification(45204, query, 16);
        RenderAdapter adapter = media.getRenderAdapter(9, (byte) 0);

        send(0, false, 10); // before any key frame: dropped
        send(1, true, 11);
        send(3, false, 13); // a gap: dropped
        send(2, false, 12);
        List<Integer> shown = new ArrayList<>();
        show(adapter, shown, 12);
        send(30001, true, 21); // a key frame drops the frames still queued before it
        send(0, false, 22); // the sequence wraps after 30001
        show(adapter, shown, 22);
        assertEquals(Arrays.asList(11, 12, 21, 22), shown);
        media.unInitial();
    }
}
