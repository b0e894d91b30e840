package app.media.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import app.device.MsgBuffer;
import app.device.TimeUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class AudioTest {
    private final MediaManager media = new MediaManager();

    private static byte[] keys(long userId, long key) {
        byte[] message = new byte[16];
        MsgBuffer writer = new MsgBuffer(message, 16, false);
        writer.writeLong(userId);
        writer.writeLong(key);
        return message;
    }

    private static byte[] audioPacket(long key, int seq, byte[] pcm) {
        byte[] packet = new byte[pcm.length + 64];
        MsgBuffer writer = new MsgBuffer(packet, packet.length, false);
        writer.writeInt(1);
        writer.writeLong(key);
        writer.writeByte((byte) -53);
        writer.writeShort((short) seq);
        writer.writeInt(50 * seq);
        writer.writeRaw(pcm, pcm.length);
        return Arrays.copyOf(packet, writer.getPosition());
    }

    @After
    public void stop() {
        media.unInitial();
    }

    @Test
    public void capturedAudioIsSentAndReceivedAudioIsPlayed() throws Exception {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++) buffer[offset + i] = (byte) (offset + i);
                return size;
            }
        });
        final List<byte[]> played = new CopyOnWriteArrayList<>();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.add(data));
        final NetworkSink network = new NetworkSink(7);
        media.initial(network);
        long localKey = TimeUtil.makeKey(7, (byte) 0, (byte) 0);
        long remoteKey = TimeUtil.makeKey(9, (byte) 0, (byte) 0);
        media.onNotification(45217, keys(7, localKey), 16);
        media.onNotification(45217, keys(7, remoteKey), 16);

        NetworkSink.await(() -> !network.packets(3000).isEmpty());
        byte[] sent = network.packets(3000).get(0);
        MsgBuffer reader = new MsgBuffer(sent, sent.length, true);
        reader.readInt();
        assertEquals(localKey, reader.readLong());
        reader.readByte();
        reader.readShort();
        reader.readInt();
        byte[] pcm = Arrays.copyOfRange(sent, reader.getPosition(), sent.length);
        assertEquals(1600, pcm.length);
        assertEquals((byte) 1599, pcm[1599]);

        byte[] packet = audioPacket(remoteKey, 0, pcm);
        media.onNotification(3000, packet, packet.length);
        NetworkSink.await(() -> !played.isEmpty());
        assertArrayEquals(pcm, played.get(0));
    }

    @Test
    public void receivedAudioIsPlayedInSequenceOrder() throws Exception {
        final List<Byte> played = new CopyOnWriteArrayList<>();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.add(data[0]));
        media.initial(new NetworkSink(7));
        long remoteKey = TimeUtil.makeKey(9, (byte) 0, (byte) 0);
        media.onNotification(45217, keys(7, remoteKey), 16);
        for (int seq : new int[]{1, 3, 2}) {
            byte[] pcm = new byte[320];
            Arrays.fill(pcm, (byte) seq);
            byte[] packet = audioPacket(remoteKey, seq, pcm);
            media.onNotification(3000, packet, packet.length);
        }
        NetworkSink.await(() -> played.size() == 3);
        assertEquals(Arrays.asList((byte) 1, (byte) 2, (byte) 3), played);
    }
}
