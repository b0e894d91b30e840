package app.net.nio;

import app.device.MsgBuffer;
import app.net.protocol.PacketReader;
import app.net.protocol.ProtocolSession;
import app.net.protocol.ProtocolWriter;
import app.net.protocol.SocketSender;
import app.protocol.model.PacketInfo;
import app.protocol.model.RecordHeader;
import app.protocol.model.ReplyFrame;
import app.protocol.model.SendQueues;

import android.text.TextUtils;

import com.wh2007.base.thread.net.NetThreadManager;
import com.wh2007.open.utils.LoggerUtil;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;
import com.wh2007.include.WHError;

public class NetNioTcpManager implements SocketSender, ProtocolSession {
    private String sendTaskId;
    private String receiveTaskId;
    private ProtocolWriter sink;
    private NetThreadManager threadManager;
    private NetNioTcpManager.SendTask sendTask;
    private NetNioTcpManager.ReceiveTask receiveTask;
    private ReentrantLock sendLock;
    private ReentrantLock receiveLock;
    private ReentrantLock segmentLock;
    private ReentrantLock pointLock;
    private ReentrantLock stateLock;
    private LinkedList<PacketInfo> pendingSegments;
    private LinkedList<ReplyFrame> sendQueue;
    private LinkedList<ReplyFrame> receiveQueue;
    private Map<Short, NioConnection> points;
    private ArrayList<RecordHeader> connectionStates;
    private long pointIdCounter = 0L;

    public NetNioTcpManager() {
        this.pendingSegments = new LinkedList();
        this.sendQueue = new LinkedList();
        this.receiveQueue = new LinkedList();
        this.points = new HashMap();
        this.connectionStates = new ArrayList();
        new SendQueues();
        this.sink = null;
        this.sendLock = new ReentrantLock();
        this.receiveLock = new ReentrantLock();
        this.segmentLock = new ReentrantLock();
        this.pointLock = new ReentrantLock();
        this.stateLock = new ReentrantLock();
    }

    @Override
    public void clear() {
        this.sendLock.lock();

        try {
            if (this.sendQueue != null) {
                this.sendQueue.clear();
            }
        } finally {
            this.sendLock.unlock();
        }

        this.receiveLock.lock();

        try {
            if (this.receiveQueue != null) {
                this.receiveQueue.clear();
            }
        } finally {
            this.receiveLock.unlock();
        }

    }

    private NioConnection createPoint() {
        NioConnection newNetNioPoint = null;
        short pointId = this.nextPointId();
        if (pointId != -1) {
            try {
                this.release(pointId);
                NioConnection point = new NioConnection(this);
                point.addRef();
                point.setChannelId(pointId);
                this.pointLock.lock();

                try {
                    this.points.put(pointId, point);
                } catch (Exception e) {
                    point = null;
                } finally {
                    this.pointLock.unlock();
                }

                newNetNioPoint = point;
            } catch (Exception e) {
                LoggerUtil.e("Exception", new String[]{"New NetNioPoint Exception"});
            }
        }

        return newNetNioPoint;
    }

    private int invokeSink(int code, short pointId) {
        int result = WHError.errThrowException;

        try {
            if (this.sink != null) {
                result = this.sink.onConnectFailed(pointId, code);
            } else {
                result = WHError.errFailed;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public void flush() {
        try {
            ArrayList pointIds = new ArrayList();
            this.pointLock.lock();

            try {
                Iterator iterator = this.points.entrySet().iterator();

                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    pointIds.add((Short) entry.getKey());
                }
            } finally {
                this.pointLock.unlock();
            }

            Iterator idIterator = pointIds.iterator();

            while (idIterator.hasNext()) {
                Short pointId = (Short) idIterator.next();
                this.release(pointId.shortValue());
            }

            if (this.threadManager != null) {
                if (!TextUtils.isEmpty(this.sendTaskId)) {
                    this.threadManager.stopTask(this.sendTaskId, this.sendTask);
                }

                if (!TextUtils.isEmpty(this.receiveTaskId)) {
                    this.threadManager.stopTask(this.receiveTaskId, this.receiveTask);
                }

                this.threadManager.release();
                this.threadManager = null;
            }

            this.pendingSegments.clear();
        } catch (Exception e) {
            LoggerUtil.e("NetNioTcpMgr", new String[]{"Stop Exception."});
        }

    }

    @Override
    public boolean isActive(short pointId) {
        PacketReader reader = this.acquire(pointId);
        this.release(pointId);
        return reader != null;
    }

    public int markStateClosed(int code, short pointId) {
        this.stateLock.lock();

        try {
            for (int index = 0; index < this.connectionStates.size(); ++index) {
                RecordHeader state = this.connectionStates.get(index);
                if (state.pointId == pointId) {
                    state.active = false;
                    state.status = 5;
                }
            }
        } finally {
            this.stateLock.unlock();
        }

        return 0;
    }

    public int sendHeartbeat(int code, short pointId) {
        this.stateLock.lock();

        try {
            for (int index = 0; index < this.connectionStates.size(); ++index) {
                RecordHeader state = this.connectionStates.get(index);
                if (state.pointId == pointId) {
                    if (4 == state.status) {
                        ++state.sentCount;
                        this.sendFragmented(pointId, (short) 5, new byte[1024], 1024, false, true);
                    }
                }
            }
        } finally {
            this.stateLock.unlock();
        }

        return 0;
    }

    @Override
    public void setWriter(ProtocolWriter writer) {
        System.setProperty("java.net.preferIPv6Addresses", "false");
        if (writer == null) {
            throw new NullPointerException("INetNioTcpSink can\'t be null !");
        } else {
            this.sink = writer;

            try {
                this.threadManager = new NetThreadManager();
                this.sendTask = new NetNioTcpManager.SendTask();
                this.receiveTask = new NetNioTcpManager.ReceiveTask();
                this.sendTaskId = this.threadManager.queueTask(this.sendTask, "PRI_DOUBLE_");
                this.receiveTaskId = this.threadManager.queueTask(this.receiveTask, "PRI_DOUBLE_");
            } catch (Exception e) {
                LoggerUtil.e("NetNioTcpMgr", new String[]{"Create Thread Exception."});
            }

        }
    }

    private short nextPointId() {
        this.pointLock.lock();
        boolean available = true;

        try {
            if (this.points.size() == -3) {
                available = false;
            }
        } finally {
            this.pointLock.unlock();
        }

        if (available) {
            do {
                if (this.pointIdCounter == 0L || this.pointIdCounter == -1L) {
                    this.pointIdCounter = 1L;
                }

                boolean taken = false;
                this.pointLock.lock();

                try {
                    taken = this.points.containsKey((short) this.pointIdCounter);
                } finally {
                    this.pointLock.unlock();
                }

                if (!taken) {
                    return (short) ((int) (this.pointIdCounter++));
                }

                ++this.pointIdCounter;
            } while (this.pointIdCounter != -1L);

            return -1;
        } else {
            return -1;
        }
    }

    @Override
    public synchronized PacketReader createConnection() {
        return this.createPoint();
    }

    @Override
    public PacketReader acquire(short pointId) {
        PacketReader reader = null;
        this.pointLock.lock();

        try {
            if (this.points.containsKey(pointId)) {
                reader = this.points.get(pointId);
                if (reader != null) {
                    reader.addRef();
                } else {
                    this.points.remove(pointId);
                }
            }
        } finally {
            this.pointLock.unlock();
        }

        return reader;
    }

    @Override
    public void close(short pointId) {
        this.removePoint(pointId, true);
    }

    @Override
    public int onError(int code, short pointId) {
        int result = WHError.errFailed;
        if (pointId != -1) {
            if (this.sink != null) {
                result = this.sink.onChannelLost(pointId, code);
            } else {
                result = WHError.errFailed;
            }

            PacketReader reader = this.acquire(pointId);
            char state = 255;
            if (reader != null) {
                try {
                    state = reader.getConnType();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                this.release(pointId);
            }

            if ('\u00fd' == state) {
                result = this.markStateClosed(code, pointId);
            }
        }

        return result;
    }

    public void removePoint(short pointId, boolean force) {
        this.pointLock.lock();

        try {
            if (this.points.containsKey(pointId)) {
                PacketReader reader = this.points.get(pointId);
                if (reader != null) {
                    reader.release();
                    if (reader.getRefCount() == 0) {
                        reader.stop();
                        this.points.remove(pointId);
                    } else if (force) {
                        reader.stop();
                        this.points.remove(pointId);
                    }
                } else {
                    this.points.remove(pointId);
                }
            }
        } finally {
            this.pointLock.unlock();
        }

    }

    public int markStateDisconnected(int code, short pointId) {
        this.stateLock.lock();

        try {
            for (int index = 0; index < this.connectionStates.size(); ++index) {
                RecordHeader state = this.connectionStates.get(index);
                if (state.pointId == pointId) {
                    state.active = false;
                    state.status = 5;
                }
            }
        } finally {
            this.stateLock.unlock();
        }

        return 0;
    }

    @Override
    public int transmit(short pointId, short command, byte[] data, int length, boolean flush) {
        if (3000 == command) {
            return this.sendFragmented(pointId, command, data, length, flush, true);
        } else {
            ReplyFrame frame = new ReplyFrame();
            frame.flush = flush;
            frame.command = command;
            frame.body = data;
            frame.length = length;
            frame.pointId = pointId;
            this.sendLock.lock();

            try {
                this.sendQueue.add(frame);
            } finally {
                this.sendLock.unlock();
            }
        }

        return 0;
    }

    @Override
    public void release(short pointId) {
        this.removePoint(pointId, false);
    }

    @Override
    public int onReady(int code, short pointId) {
        char state = 255;
        short port = 0;
        PacketReader reader = this.acquire(pointId);
        if (reader != null) {
            try {
                state = reader.getConnType();
                port = reader.getConnIndex();
            } catch (Exception e) {
                e.printStackTrace();
            }

            this.release(pointId);
        }

        int result = WHError.errFailed;
        if ('\u00fd' == state) {
            result = this.sendHeartbeat(code, pointId);
        } else if (('\u0005' == state || '\u0003' == state || '\u0004' == state) && port == 0) {
            result = this.sink.onWritable(pointId, state, port);
        }

        return result;
    }

    private int sendFragmented(short pointId, short command, byte[] data, int length, boolean flush, boolean direct) {
        boolean known = false;
        this.pointLock.lock();

        try {
            known = this.points.containsKey(pointId);
        } finally {
            this.pointLock.unlock();
        }

        if (!known) {
            return WHError.errFailed;
        } else {
            MsgBuffer buffer;
            if (length > 65531) {
                // Large payloads go out as fragments: length, marker 254, message id, command, fragment count and index
                int fragmentCount = (65521 + length - 1) / 65521;
                if (fragmentCount > 255) {
                    LoggerUtil.e("NetNioTcpMgr", new String[]{"send error(cmd = " + command + ", len = " + length + ") Out of Range!"});
                    return WHError.errOutofrange;
                }

                int messageId = (int) (Math.random() * 256) << 24 | (int) (Math.random() * 256) << 16 | (int) (Math.random() * 256) << 8 | (int) (Math.random() * 256);

                for (int index = 0; index < fragmentCount; ++index) {
                    int fragmentLength;
                    if (index != fragmentCount - 1) {
                        fragmentLength = 65521;
                    } else {
                        fragmentLength = length - 65521 * index;
                    }

                    ReplyFrame frame = new ReplyFrame();
                    frame.body = new byte[fragmentLength + 128];
                    buffer = new MsgBuffer(frame.body, frame.body.length, false);
                    buffer.writeShort((short) 0);
                    buffer.writeShort((short) 254);
                    buffer.writeInt(messageId);
                    buffer.writeShort(command);
                    buffer.writeByte((byte) fragmentCount);
                    buffer.writeByte((byte) index);
                    System.arraycopy(data, 65521 * index, frame.body, buffer.getPosition(), fragmentLength);
                    MsgBuffer.writeShortAt(frame.body, 0, (short) (buffer.getPosition() + fragmentLength - 2));
                    frame.pointId = pointId;
                    frame.command = command;
                    frame.length = fragmentLength + buffer.getPosition();
                    if (this.sendToPoint(frame) == WHError.errThrowException) {
                        return WHError.errThrowException;
                    }
                }
            } else {
                ReplyFrame frame = new ReplyFrame();
                frame.body = new byte[length + 4];
                buffer = new MsgBuffer(frame.body, frame.body.length, false);
                buffer.writeShort((short) 0);
                buffer.writeShort(command);
                if (length > 0) {
                    buffer.writeRaw(data, length);
                }

                MsgBuffer.writeShortAt(frame.body, 0, (short) (buffer.getPosition() - 2));
                frame.pointId = pointId;
                frame.command = command;
                frame.length = buffer.getPosition();
                if (this.sendToPoint(frame) == WHError.errThrowException) {
                    return WHError.errThrowException;
                }
            }

            return 0;
        }
    }

    private int sendToPoint(ReplyFrame frame) {
        PacketReader reader = this.acquire(frame.pointId);
        int result = 0;
        if (reader != null) {
            try {
                result = reader.send(frame.command, frame.body, frame.length, true);
            } catch (Exception e) {
                e.printStackTrace();
                result = WHError.errThrowException;
            } finally {
                this.release(frame.pointId);
            }
        } else {
            this.release(frame.pointId);
        }

        return result;
    }

    @Override
    public int onConnectResult(int code, InetSocketAddress address, short pointId) {
        int result = 0;
        char state = 255;
        PacketReader reader = this.acquire(pointId);
        if (reader != null) {
            try {
                state = reader.getConnType();
            } catch (Exception e) {
                e.printStackTrace();
            }

            this.release(pointId);
        }

        try {
            if (code != 0) {
                if ('\u00fd' == state) {
                    result = this.markStateDisconnected(code, pointId);
                } else {
                    result = this.invokeSink(code, pointId);
                }
            } else if (this.sink != null) {
                result = this.sink.onConnected(pointId, address);
            } else {
                result = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = WHError.errThrowException;
        }

        return result;
    }

    @Override
    public int onSendFailed(int code, short opcode) {
        return this.sink.onSendFailed(code, opcode);
    }

    @Override
    public int onReceive(int code, byte[] data, int dataLength, short pointId, short command, int packetLength) {
        int bodyLength = packetLength - 2;
        ReplyFrame frame = new ReplyFrame();
        frame.body = new byte[bodyLength];
        frame.pointId = pointId;
        frame.command = command;
        frame.length = bodyLength;
        System.arraycopy(data, 4, frame.body, 0, bodyLength);
        this.receiveLock.lock();

        try {
            this.receiveQueue.add(frame);
        } finally {
            this.receiveLock.unlock();
        }

        return 0;
    }

    @Override
    public String startTask(Runnable task, char priority) {
        if (this.threadManager == null) {
            LoggerUtil.e("NetNioTcpMgr", new String[]{"onOpen failed !"});
            return null;
        } else {
            String queueName = "PRI_NORMAL_";
            switch (priority) {
                case '\u0001':
                    queueName = "PRI_SINGLE_";
                    break;
                case '\u0003':
                    queueName = "PRI_DOUBLE_";
                    break;
                default:
                    if ('\u0000' == priority) {
                        queueName = "PRI_DOUBLE_";
                    }
            }

            String taskId = this.threadManager.queueTask(task, queueName);
            return taskId;
        }
    }

    @Override
    public void stopTask(String taskId, Runnable task) {
        NetThreadManager manager = this.threadManager;
        if (manager != null) {
            manager.stopTask(taskId, task);
        }

    }

    @Override
    public int onConnected(short pointId, InetSocketAddress address) {
        this.stateLock.lock();

        try {
            for (int index = 0; index < this.connectionStates.size(); ++index) {
                RecordHeader state = this.connectionStates.get(index);
                if (state.pointId == pointId) {
                    state.active = true;
                    state.status = 4;
                    state.connectTime = System.currentTimeMillis();
                    ++state.sentCount;
                    this.sendFragmented(pointId, (short) 5, new byte[1024], 1024, false, true);
                }
            }
        } finally {
            this.stateLock.unlock();
        }

        return 0;
    }

    @Override
    public int onReplyReceived(short pointId, short command, byte[] data, int length) {
        if (6 == command) {
            this.stateLock.lock();

            try {
                for (int index = 0; index < this.connectionStates.size(); ++index) {
                    RecordHeader state = this.connectionStates.get(index);
                    if (state.pointId == pointId) {
                        if (4 == state.status) {
                            ++state.receivedCount;
                        }
                    }
                }
            } finally {
                this.stateLock.unlock();
            }
        }

        return 0;
    }

    class ReceiveTask implements Runnable {
        @Override
        public void run() {
            try {
                ReplyFrame frame = null;
                NetNioTcpManager.this.receiveLock.lock();

                try {
                    if (NetNioTcpManager.this.receiveQueue.size() > 0) {
                        frame = NetNioTcpManager.this.receiveQueue.removeFirst();
                    }
                } finally {
                    NetNioTcpManager.this.receiveLock.unlock();
                }

                if (frame != null) {
                    try {
                        boolean appended = false;
                        if (254 == frame.command) {
                            // Fragment of a large message: reassemble the pieces sharing one message id
                            MsgBuffer buffer = new MsgBuffer(frame.body, frame.length, true);
                            int messageId = buffer.readInt();
                            short command = buffer.readShort();
                            int fragmentCount = buffer.readByte() & 0xFF;
                            int index = buffer.readByte() & 0xFF;
                            int dataLength = frame.length - buffer.getPosition();
                            if (fragmentCount <= 0 || index < 0 || index >= fragmentCount || dataLength < 0 || dataLength > 65521 || frame.length > frame.body.length) {
                                LoggerUtil.e("NetNioTcpMgr", new String[]{"fragment out of range cmd = " + command});
                                return;
                            }

                            NetNioTcpManager.this.segmentLock.lock();

                            try {
                                Iterator iterator = NetNioTcpManager.this.pendingSegments.iterator();

                                PacketInfo segment;
                                while (iterator.hasNext()) {
                                    segment = (PacketInfo) iterator.next();
                                    if (segment != null && segment.id == messageId) {
                                        if (segment.flags != command || (segment.type & 0xFF) != fragmentCount || (segment.priority & 0xFF) + 1 != index) {
                                            NetNioTcpManager.this.pendingSegments.remove(segment);
                                            break;
                                        }

                                        segment.priority = (byte) index;
                                        System.arraycopy(frame.body, buffer.getPosition(), segment.payload, index * 65521, frame.length - buffer.getPosition());
                                        if (index == fragmentCount - 1) {
                                            if (NetNioTcpManager.this.sink != null) {
                                                NetNioTcpManager.this.sink.onReceive(frame.pointId, command, segment.payload, (fragmentCount - 1) * 65521 + frame.length - buffer.getPosition());
                                            }

                                            NetNioTcpManager.this.pendingSegments.remove(segment);
                                        }

                                        appended = true;
                                        break;
                                    }
                                }

                                if (!appended && index == 0) {
                                    segment = new PacketInfo();
                                    segment.id = messageId;
                                    segment.flags = command;
                                    segment.type = (byte) fragmentCount;
                                    segment.priority = (byte) index;
                                    segment.payload = new byte[65531 * fragmentCount + 128];
                                    System.arraycopy(frame.body, buffer.getPosition(), segment.payload, 0, frame.length - buffer.getPosition());
                                    NetNioTcpManager.this.pendingSegments.add(segment);
                                }
                            } finally {
                                NetNioTcpManager.this.segmentLock.unlock();
                            }
                        } else if (NetNioTcpManager.this.sink != null) {
                            NetNioTcpManager.this.sink.onReceive(frame.pointId, frame.command, frame.body, frame.length);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        LoggerUtil.e("NetNioTcpMgr", new String[]{"PackageHandlerThread exception cmd = " + frame.command});
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    class SendTask implements Runnable {
        @Override
        public void run() {
            try {
                ReplyFrame frame = null;
                NetNioTcpManager.this.sendLock.lock();

                try {
                    if (NetNioTcpManager.this.sendQueue.size() > 0) {
                        frame = NetNioTcpManager.this.sendQueue.removeFirst();
                    }
                } finally {
                    NetNioTcpManager.this.sendLock.unlock();
                }

                if (frame != null) {
                    NetNioTcpManager.this.sendFragmented(frame.pointId, frame.command, frame.body, frame.length, frame.flush, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
