package app.net.nio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import app.net.protocol.PacketReader;
import app.net.protocol.ProtocolWriter;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetNioTcpManagerTest {
    /** What the transport reports upwards, one string or byte array per event. */
    private final BlockingQueue<Object> events = new LinkedBlockingQueue<>();

    private final ProtocolWriter writer = new ProtocolWriter() {
        public int onSendFailed(int code, short type) { return 0; }
        public int onConnected(short id, InetSocketAddress address) { events.add("connected " + id); return 0; }
        public int onWritable(short id, char type, short index) { return 0; }
        public int onChannelLost(short id, int code) { events.add("lost " + id + " " + (short) code); return 0; }
        public int onConnectFailed(short id, int code) { events.add("failed " + (short) code); return 0; }
        public int onReceive(short id, short type, byte[] data, int len) {
            events.add("frame " + id + " " + type + " " + len);
            byte[] copy = new byte[len];
            System.arraycopy(data, 0, copy, 0, len);
            events.add(copy);
            return 0;
        }
    };

    private Object next() throws InterruptedException {
        Object event = events.poll(10, TimeUnit.SECONDS);
        assertNotNull("no event from the transport", event);
        return event;
    }

    private static byte[] readFrame(DataInputStream in) throws IOException {
        byte[] frame = new byte[in.readUnsignedShort()];
        in.readFully(frame);
        return frame;
    }

    @Test
    public void framesSplitsJoinsKeepsAliveAndReportsTheDrop() throws Exception {
        byte[] big = new byte[100000];
        new Random(1).nextBytes(big);
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            NetNioTcpManager manager = new NetNioTcpManager();
            manager.setWriter(writer);
            PacketReader link = manager.createConnection();
            short id = link.getChannelId();
            link.connect("127.0.0.1", server.getLocalPort(), (char) 0, (short) 0);

            Socket socket = server.accept();
            DataInputStream in = new DataInputStream(socket.getInputStream());
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            DataInputStream hello = new DataInputStream(new java.io.ByteArrayInputStream(readFrame(in)));
            assertEquals(258, hello.readShort());
            assertEquals(id, hello.readShort());

            out.writeShort(12); out.writeShort(259); out.writeShort(7); out.writeLong(123456789L);
            assertEquals("connected " + id, next());

            // a message over the limit leaves as two type-254 pieces
            manager.transmit(id, (short) 300, big, big.length, true);
            byte[][] pieces = new byte[2][];
            for (int i = 0; i < 2; i++) {
                pieces[i] = readFrame(in);
                DataInputStream piece = new DataInputStream(new java.io.ByteArrayInputStream(pieces[i]));
                assertEquals(254, piece.readShort());
                piece.readInt();
                assertEquals(300, piece.readShort());
                assertEquals(2, piece.readByte());
                assertEquals(i, piece.readByte());
            }
            assertEquals(65531, pieces[0].length);

            // a small frame, then the two pieces sent back, arrive as two whole messages
            out.writeShort(4); out.writeShort(400); out.write(new byte[]{5, 6});
            for (byte[] piece : pieces) {
                out.writeShort(piece.length);
                out.write(piece);
            }
            assertEquals("frame " + id + " 400 2", next());
            assertArrayEquals(new byte[]{5, 6}, (byte[]) next());
            assertEquals("frame " + id + " 300 " + big.length, next());
            assertArrayEquals(big, (byte[]) next());

            // keep-alive: 260 is answered with 261,
            out.writeShort(2); out.writeShort(260);
            byte[] reply = readFrame(in);
            assertEquals(261, new DataInputStream(new java.io.ByteArrayInputStream(reply)).readShort());
            // and after 5 s without inbound data the link sends its own 260
            socket.setSoTimeout(8000);
            assertEquals(260, new DataInputStream(new java.io.ByteArrayInputStream(readFrame(in))).readShort());

            socket.close();
            assertEquals("lost " + id + " -4532", next());
            manager.flush();
        }
    }

    @Test
    public void joinsAMessageOfMoreThan127Pieces() throws Exception {
        NetNioTcpManager manager = new NetNioTcpManager();
        manager.setWriter(writer);
        for (int i = 0; i < 128; i++) {
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            DataOutputStream piece = new DataOutputStream(bytes);
            piece.writeShort(0); piece.writeShort(254);
            piece.writeInt(42); piece.writeShort(300); piece.writeByte(128); piece.writeByte(i);
            piece.write(i == 127 ? 1 : 0);
            byte[] frame = bytes.toByteArray();
            manager.onReceive(0, frame, frame.length, (short) 1, (short) 254, frame.length - 2);
        }
        assertEquals("frame 1 300 " + (127 * 65521 + 1), next());
        manager.flush();
    }
}
