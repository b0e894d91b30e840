// Stand-in for the conference server (a host that can't be had); see the class comment below.
package stubs.conf;

import app.core.runtime.device.StringEncoder;
import app.device.MsgBuffer;
import app.device.TimeUtil;

import com.wh2007.include.model.Attender;
import com.wh2007.include.model.RoomAttr;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.Deflater;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the conference server, a host that can't be had. It speaks the protocol as the
 * client (NioConnection, NetSessionManager, ConfRoomHandler, ConfManager) writes it, on loopback:
 * handshake 258/259, login 262/266 answered by 263 (the token is the attender id), keep-alive
 * 260/261, rooms made on first join (300/301, snapshot 313, notices 310/307, leave 303, server
 * time 304/305), room commands answered as opcode+1, and every frame of the media, share and file
 * links passed unchanged to the room's other attenders. Start: {@code ConfServer <port>}.
 */
public class ConfServer {
    private final ServerSocket server;
    private final Map<String, Long> ids = new HashMap<>();
    private final Map<Short, Link> mains = new HashMap<>();
    private final Map<Integer, ArrayList<User>> rooms = new HashMap<>();
    private short serverIds = 0;

    public static void main(String[] args) throws IOException {
        new ConfServer(Integer.parseInt(args[0])).run();
    }

    public ConfServer(int port) throws IOException {
        this.server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public void start() {
        Thread thread = new Thread(this::run, "conf-server");
        thread.setDaemon(true);
        thread.start();
    }

    public void close() throws IOException {
        server.close();
    }

    private void run() {
        try {
            while (true) {
                Link link = new Link(server.accept());
                Thread thread = new Thread(link::serve, "conf-link");
                thread.setDaemon(true);
                thread.start();
            }
        } catch (IOException e) {
            // closed
        }
    }

    private static class User {
        final Attender attender = new Attender();
        final Map<Integer, Link> links = new HashMap<>();
        int room = 0;
    }

    private class Link {
        final Socket socket;
        final DataInputStream in;
        final DataOutputStream out;
        short serverId;
        long serverTime = System.currentTimeMillis();
        int type;
        User user;

        Link(Socket socket) throws IOException {
            this.socket = socket;
            this.in = new DataInputStream(socket.getInputStream());
            this.out = new DataOutputStream(socket.getOutputStream());
        }

        synchronized void send(int opcode, byte[] data, int length) {
            try {
                out.writeShort(length + 2);
                out.writeShort(opcode);
                out.write(data, 0, length);
                out.flush();
            } catch (IOException e) {
                // the reader of this link sees the close
            }
        }

        void send(int opcode, MsgBuffer buf) {
            send(opcode, buf.getData(), buf.getPosition());
        }

        void serve() {
            try {
                while (true) {
                    int length = in.readUnsignedShort() - 2;
                    int opcode = in.readUnsignedShort();
                    byte[] data = new byte[length];
                    in.readFully(data);
                    onFrame(opcode, data, length);
                }
            } catch (Exception e) {
                // link closed
            }
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
            if (user != null && type == 0) {
                synchronized (ConfServer.this) {
                    leave(user, (short) -4532);
                    mains.remove(serverId);
                }
            }
        }

        void onFrame(int opcode, byte[] data, int length) throws Exception {
            MsgBuffer in = new MsgBuffer(data, length, true);
            if (opcode == 258) {
                in.readShort();
                type = in.readByte() & 0xFF;
                synchronized (ConfServer.this) {
                    serverId = ++serverIds;
                }
                MsgBuffer reply = buffer(16);
                reply.writeShort(serverId);
                reply.writeLong(serverTime);
                send(259, reply);
            } else if (opcode == 262 || opcode == 266) {
                login(opcode, in);
            } else if (opcode == 260) {
                send(261, new byte[0], 0);
            } else if (opcode != 261 && user != null) {
                synchronized (ConfServer.this) {
                    if (type == 0) {
                        command(opcode, data, length, in);
                    } else {
                        for (User other : members(user.room)) {
                            Link link = other.links.get(type);
                            if (other != user && link != null) {
                                link.send(opcode, data, length);
                            }
                        }
                    }
                }
            }
        }

        /**
         * The body is AES keyed as NetSessionManager keys it; the account decides the attender id.
         */
        void login(int opcode, MsgBuffer in) throws Exception {
            byte[] secret = new byte[in.readInt()];
            in.readRaw(secret, secret.length);
            String time = Long.toString(serverTime);
            byte[] key = new StringEncoder().encode(time.getBytes(), time.length()).getBytes();
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key, 16), "AES"));
            byte[] plain = cipher.doFinal(secret);
            MsgBuffer body = new MsgBuffer(plain, plain.length, true);
            MsgBuffer reply = buffer(64);
            synchronized (ConfServer.this) {
                if (opcode == 262) {
                    String account = body.readString(false);
                    Long id = ids.get(account);
                    if (id == null) {
                        id = 1000L + ids.size() + 1;
                        ids.put(account, id);
                    }
                    user = new User();
                    user.attender.setUserId(id);
                    user.attender.setUsername(account);
                    user.attender.setNickName(account);
                    user.attender.setStatus(0);
                    mains.put(serverId, this);
                } else {
                    Link main = mains.get(body.readShort());
                    long token = body.readLong();
                    if (main == null || main.user.attender.getUserId() != token) {
                        reply.writeShort((short) -5484);
                        send(263, reply);
                        return;
                    }
                    user = main.user;
                }
                user.links.put(type, this);
            }
            reply.writeShort((short) 0);
            reply.writeLong(user.attender.getUserId());
            if (opcode == 262) {
                reply.writeString("secret", false);
            }
            send(263, reply);
        }

        /**
         * Main-link commands; the caller holds the server lock.
         */
        void command(int opcode, byte[] data, int length, MsgBuffer in) {
            long self = user.attender.getUserId();
            switch (opcode) {
                case 300: {
                    int roomId = in.readInt();
                    leave(user, (short) 0);
                    user.room = roomId;
                    ArrayList<User> room = members(roomId);
                    for (User other : room) {
                        MsgBuffer notice = buffer(1024);
                        notice.writeInt(roomId);
                        notice.writeTo(user.attender);
                        main(other).send(310, notice);
                    }
                    room.add(user);
                    RoomAttr attr = new RoomAttr();
                    attr.setRoomId(roomId);
                    attr.setRoomEndTime(4102415998L);
                    MsgBuffer reply = buffer(1024);
                    reply.writeInt(roomId);
                    reply.writeShort((short) 0);
                    reply.writeTo(attr);
                    send(301, reply);
                    send(313, snapshot(roomId, room, self, socket.getInetAddress().getHostAddress()));
                    // 3004: the speakers' audio the joiner is to open (flag 1), no tags
                    ArrayList<Long> speakers = new ArrayList<>();
                    for (User other : room) {
                        if (other.attender.hasStatus(2)) {
                            speakers.add(TimeUtil.makeMediaId(other.attender.getUserId(), (byte) 0, (byte) 0));
                        }
                    }
                    MsgBuffer batch = buffer(64 + 9 * speakers.size());
                    batch.writeInt(roomId);
                    batch.writeVarint(speakers.size());
                    for (long key : speakers) {
                        batch.writeLong(key);
                    }
                    batch.writeVarint(speakers.size());
                    for (int i = 0; i < speakers.size(); i++) {
                        batch.writeByte((byte) 1);
                    }
                    batch.writeVarint(0);
                    send(3004, batch);
                    break;
                }
                case 303:
                    leave(user, (short) 0);
                    break;
                case 304: {
                    MsgBuffer reply = buffer(16);
                    reply.writeInt(user.room);
                    reply.writeLong(System.currentTimeMillis());
                    send(305, reply);
                    break;
                }
                case 315:
                case 318:
                case 336:
                case 339: {
                    in.readInt();
                    in.readLong();
                    User owner = find(TimeUtil.getUserId(in.readLong()));
                    if (owner != null) {
                        int flag = opcode < 336 ? 2 : 64;
                        if (opcode == 315 || opcode == 336) {
                            owner.attender.addStatus(flag);
                        } else {
                            owner.attender.removeStatus(flag);
                        }
                    }
                    for (User other : members(user.room)) {
                        answer(other, opcode, data, length);
                    }
                    break;
                }
                case 321: {
                    in.readInt();
                    in.readLong();
                    User owner = find(TimeUtil.getUserId(in.readLong()));
                    answer(user, opcode, data, length);
                    if (owner != null && owner != user) {
                        answer(owner, opcode, data, length);
                    }
                    break;
                }
                case 324: {
                    in.readInt();
                    in.readLong();
                    User owner = find(TimeUtil.getUserId(in.readLong()));
                    if (owner != null) {
                        main(owner).send(325, data, length);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    private static MsgBuffer buffer(int size) {
        return new MsgBuffer(new byte[size], size, false);
    }

    private ArrayList<User> members(int roomId) {
        ArrayList<User> room = rooms.get(roomId);
        if (room == null) {
            room = new ArrayList<>();
            rooms.put(roomId, room);
        }
        return room;
    }

    private User find(long id) {
        for (Link link : mains.values()) {
            if (link.user.attender.getUserId() == id) {
                return link.user;
            }
        }
        return null;
    }

    private static Link main(User user) {
        return user.links.get(0);
    }

    /**
     * The request comes back as opcode+1 with result 0 appended.
     */
    private static void answer(User user, int opcode, byte[] data, int length) {
        byte[] reply = Arrays.copyOf(data, length + 2);
        reply[length] = 0;
        reply[length + 1] = 0;
        main(user).send(opcode + 1, reply, reply.length);
    }

    /**
     * Every attender, the one asking too, is told by 307; the caller holds the server lock.
     */
    private void leave(User user, short reason) {
        ArrayList<User> room = rooms.get(user.room);
        if (room == null || !room.contains(user)) {
            return;
        }
        for (User other : room) {
            MsgBuffer notice = buffer(16);
            notice.writeInt(user.room);
            notice.writeLong(user.attender.getUserId());
            notice.writeShort(reason);
            Link link = main(other);
            if (link != null) {
                link.send(307, notice);
            }
        }
        room.remove(user);
        user.attender.setStatus(0);
    }

    /**
     * 313: room, raw length, then zlib of {varint count, attenders, i64 current user, string ip}.
     */
    private static MsgBuffer snapshot(int roomId, ArrayList<User> room, long self, String ip) {
        MsgBuffer raw = buffer(1024 * (room.size() + 1));
        raw.writeVarint(room.size());
        for (User user : room) {
            raw.writeTo(user.attender);
        }
        raw.writeLong(self);
        raw.writeString(ip, false);
        Deflater deflater = new Deflater();
        deflater.setInput(raw.getData(), 0, raw.getPosition());
        deflater.finish();
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        while (!deflater.finished()) {
            zipped.write(chunk, 0, deflater.deflate(chunk));
        }
        deflater.end();
        MsgBuffer reply = buffer(zipped.size() + 8);
        reply.writeInt(roomId);
        reply.writeInt(raw.getPosition());
        reply.writeRaw(zipped.toByteArray(), zipped.size());
        return reply;
    }
}
