/*
 * Runs one framed TCP link over NIO, moved forward one step per call of the inner Worker, which
 * connect hands to the listener's startTask. state goes from 1 (connect pending) to 2 (connected,
 * handshake sent) to 3 (server answered with frame 259), and any failure sets it to 0. send and
 * enqueueFrame append outgoing packets to sendQueue under queueLock, and writePending drains one
 * per writable event. Reads go through readKey into parseFrames, which splits length-prefixed
 * frames, keeps a partial frame in recvBuffer and hands each frame to the listener. stop clears
 * running, and the next Worker step then calls handleStop.
 */
package app.net.nio;

import app.device.MsgBuffer;
import app.device.TimeUtil;
import app.net.protocol.PacketReader;
import app.net.protocol.SocketSender;
import app.protocol.model.PendingPacket;

import com.wh2007.base.log.WHLog;
import com.wh2007.open.utils.LoggerUtil;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantLock;
import com.wh2007.include.WHError;

public class NioConnection implements PacketReader {
    /**
     * channelId stays -1 until setChannelId sets it, and it is passed to the listener callbacks as
     * this link's identity; serverId stays -1 until a 259 frame arrives.
     */
    private short channelId = (short) -1;
    private short serverId = (short) -1;
    private long serverTime = 0;
    /**
     * These volatile fields are written by connect and read during worker steps, so the worker
     * sees the latest target; connType starts at 0xff, which matches none of the type branches
     * below.
     */
    private volatile char connType = (char) 0xff;
    private volatile short connIndex = (short) 0;
    private volatile String host = "";
    private volatile int port = 0;
    private long loginToken = 0;

    private Selector selector = null;
    private SocketChannel socketChannel = null;
    /**
     * state is 0 for idle or failed, 1 for connect pending, 2 for connected and waiting for frame
     * 259, and 3 for working; Worker.run picks its step from it, and packets are written and
     * queued only in 3.
     */
    private byte state = 0;
    /**
     * Stays false until the first processSelect call, which only sets it and returns, so select
     * runs from the second call on.
     */
    private boolean started = false;
    private volatile boolean running = true;
    /**
     * Moves only on connect, on a read that parses without error, and after a timeout report;
     * checkHeartbeat measures idleness from it.
     */
    private long lastActiveTime = System.currentTimeMillis();
    /**
     * -1 means no packet has been counted yet; see the log counters in writePending and
     * parseFrames.
     */
    private int sendPieces = -1;
    private int recvPieces = -1;

    /**
     * Holds the recvLength bytes of an incomplete frame carried over between reads; parseFrames
     * replaces it with a larger array when the leftover does not fit.
     */
    private byte[] recvBuffer = new byte[262124];
    private int recvLength = 0;
    private volatile String taskId;
    private boolean wrote = false;
    private boolean received = false;
    private int serial = 0;
    private Worker worker = null;

    /**
     * Sized by connect: 8192 bytes for connType 5, 512 otherwise, so one read takes at most that
     * much.
     */
    private ByteBuffer readBuffer = null;
    /**
     * writePending clears this and then reassigns it to a wrapper around each packet's own body
     * array.
     */
    private ByteBuffer writeBuffer = ByteBuffer.allocate(262124);
    /**
     * Shared by send and enqueueFrame, which add, writePending, which removes, and handleStop,
     * which clears; every access holds queueLock.
     */
    private LinkedList<PendingPacket> sendQueue = new LinkedList<>();
    private ReentrantLock queueLock = new ReentrantLock();
    /**
     * Limits heartbeat 260 frames to one per 5 seconds.
     */
    private long lastHeartbeat = System.currentTimeMillis();

    private SocketSender listener;
    /**
     * Set to the packet writePending took until it is fully written; if an exception escapes
     * processSelect while it is set, its type goes to onSendFailed.
     */
    private PendingPacket current;

    /**
     * The listener is needed from the start, since connect and setChannelId call it without a null
     * check.
     */
    NioConnection(SocketSender pl) {
        listener = pl;
        assert pl != null;
    }

    static {
        // Set once at class load, asking Java's resolver to prefer IPv4 addresses for hosts
        // resolved later.
        System.setProperty("java.net.preferIPv6Addresses", "false");
    }

    private void checkHeartbeat() {
        // Example: 16 s after the last good read, onError reports a timeout and the clock is
        // reset, so the report repeats at most every 15 s; at 7 s a 260 heartbeat is queued if the
        // previous one went out over 5 s ago.
        long inactive = System.currentTimeMillis() - lastActiveTime;
        if (inactive > 15000L) {
            if (listener != null) {
                listener.onError(TimeUtil.toInt(WHError.errNioNoSendRecvTimeout), this.channelId);
            }

            lastActiveTime = System.currentTimeMillis();
        } else {
            if (inactive > 5000L) {
                if (System.currentTimeMillis() - lastHeartbeat > 5000L) {
                    // A 2-byte body holding type 260; enqueueFrame adds the prefix 2, giving a
                    // 4-byte frame, and queues it only in state 3.
                    byte[] outBuf0 = new byte[2];
                    MsgBuffer outMsg0 = new MsgBuffer(outBuf0, outBuf0.length, false);
                    outMsg0.writeShort((short) 260);
                    enqueueFrame((short) 260, outBuf0, outBuf0.length, false, true);
                    lastHeartbeat = System.currentTimeMillis();
                }

            }
        }
    }

    private void closeSocket() {
        try {
            // state drops to 0 first, so the worker stops selecting even if a close below throws.
            state = 0;
            if (null != socketChannel) {
                LoggerUtil.e("NP", new String[]{"connType: " + (short) this.connType + " connIndex: " + this.connIndex + " close socket in " + this.toString()});
                socketChannel.socket().close();
                socketChannel.close();
                socketChannel = null;
            }
            if (null != selector) {
                selector.close();
                selector = null;
            }

            // Any carried-over partial frame is discarded, also on the exception path.
            recvLength = 0;
            recvBuffer = null;
        } catch (IOException e) {
            e.printStackTrace();
            recvLength = 0;
            recvBuffer = null;
        }
    }

    private void connect2() {

        // Needs a nonempty host and a nonzero port; otherwise it sets state 0 and calls onError
        // with errParamerror without opening a socket.
        if (null != host && !host.isEmpty() && port != 0) {
            InetSocketAddress address = new InetSocketAddress(host, port);
            Exception e0;

            try {
                socketChannel = SocketChannel.open();

                // Nagle's algorithm stays on and TCP keepalive is enabled.
                socketChannel.socket().setTcpNoDelay(false);
                socketChannel.socket().setKeepAlive(true);
                // The connect blocks for up to 5 seconds in blocking mode; only afterwards does
                // the channel switch to non-blocking and register with a new selector for read and
                // write.
                socketChannel.socket().connect(address, 5000);
                // Takes effect only for connType 1; see configureSendBuffer.
                configureSendBuffer(8192, (char) 1);
                socketChannel.socket().setSoTimeout(5000);

                socketChannel.configureBlocking(false);
                selector = Selector.open();
                socketChannel.register(selector, SelectionKey.OP_READ | SelectionKey.OP_WRITE);
                int size;
                if (socketChannel.isConnected()) {
                    state = 2;
                    // Handshake frame: prefix, type 258, channelId, connType as one byte, then
                    // connIndex; the prefix written at offset 0 is size - 2, the count of bytes
                    // after it, matching how parseFrames adds 2 back.
                    byte[] initBuf = new byte[64];
                    MsgBuffer msg = new MsgBuffer(initBuf, initBuf.length, false);
                    msg.writeShort((short) 0);
                    msg.writeShort((short) 258);
                    msg.writeShort(channelId);
                    msg.writeByte((byte) connType);
                    msg.writeShort(connIndex);
                    size = msg.getPosition();
                    MsgBuffer.writeShortAt(initBuf, 0, (short) (size - 2));
                    ByteBuffer initBuffer = ByteBuffer.wrap(initBuf, 0, size);
                    // A short write of the handshake throws into the catch below; on success state
                    // stays 2 and the connect result waits for frame 259.
                    if (initBuffer.remaining() != socketChannel.write(initBuffer)) {
                        LoggerUtil.e("NP", new String[]{"connType: " + (short) this.connType + " connIndex: " + this.connIndex + " connect failed cause initBuf write failed"});
                        throw new Exception("NetNioPoint connect  sChannel.write error");
                    } else {
                        LoggerUtil.e("NP", new String[]{"connType: " + (short) this.connType + " connIndex: " + this.connIndex + " connect success in " + this.toString()});
                    }
                } else {
                    // isConnected is false after connect returned, so state 0 and
                    // errNioConnFailed.
                    state = 0;
                    if (listener != null) {
                        listener.onConnectResult(TimeUtil.toInt(WHError.errNioConnFailed), address, this.channelId);
                    }

                    LoggerUtil.e("NP", new String[]{"connType: " + (short) this.connType + " connIndex: " + this.connIndex + " connect failed cause not connect"});
                }
            } catch (Exception e) {
                // A timeout, a refused connection or any other failure above lands here, with
                // state 0 and errNioConnUnknownError.
                state = 0;
                e0 = e;
                if (listener != null) {
                    listener.onConnectResult(TimeUtil.toInt(WHError.errNioConnUnknownError), address, this.channelId);
                }
                e0.printStackTrace();
            }
        } else {
            state = 0;
            LoggerUtil.e("NP", new String[]{"connType: " + (short) this.connType + " connIndex: " + this.connIndex + " connect failed cause ip error"});
            if (listener != null) {
                listener.onError(TimeUtil.toInt(WHError.errParamerror), channelId);
            }

        }
    }

    /**
     * Clears the queue and closes the socket under queueLock shared with producers, then returns
     * the worker to the listener with its task id.
     */
    private void handleStop() {
        queueLock.lock();
        try {
            sendQueue.clear();
            closeSocket();
        } finally {
            queueLock.unlock();
        }
        if (listener != null) {
            listener.stopTask(taskId, worker);
        }
    }

    private void processSelect() {
        try {
            if(running){
                //1.获得事件
                if (started) {
                    // OP_WRITE stays registered, so a socket with send-buffer space makes select
                    // return at once; a zero count ends this step.
                    if (selector.select() <= 0) return;
                    if (!running) return;
                    // wrote and received record this round's activity for the sleep and heartbeat
                    // checks below.
                    wrote = false;
                    received = false;
                } else {
                    wrote = false;
                    received = false;
                    started = true;
                    return;
                }

                int wErrCode = 0;
                SelectionKey key;
                Iterator<SelectionKey> keys = selector.selectedKeys().iterator();

                // For each key the write runs before the read. The first nonzero code stops the
                // loop, sets state 0 and goes to onError.
                while (keys.hasNext() && running) {
                    key = keys.next();
                    // The key must be removed from the selected set by hand, because NIO leaves
                    // handled keys there.
                    keys.remove();
                    if (key == null) continue;
                    //2.1写事件
                    if (key.isWritable() && state == 3) {
                        wErrCode = writePending(key);
                    }
                    if (wErrCode != 0) break;

                    if (key.isReadable()) {
                        //2.2读取事件
                        wErrCode = readKey(key);
                    }
                    if (wErrCode != 0) break;
                }

                if (wErrCode != 0) {
                    LoggerUtil.e("NP", new String[]{"connType: " + (short) this.connType + " connIndex: " + this.connIndex + " disconnect cause read or write buf failed"});
                    // state 0 halts the worker's select steps; the socket stays open until
                    // handleStop or a new connect.
                    state = 0;
                    if (listener != null) {
                        listener.onError(TimeUtil.toInt((short) wErrCode), channelId);
                    }
                    return;
                }

                // 本轮既无写出也无读入时短暂休眠
                if (!wrote && !received) {
                    Thread.sleep(5);
                }
                // A round that received data skips the heartbeat check, since the link just showed
                // it is alive.
                if (!received) {
                    checkHeartbeat();
                }
            }
        } catch (Exception e) {
            // Exceptions from select, I/O, sleep or a callback all end here with errNioException.
            state = 0;
            e.printStackTrace();
            if (listener != null) {
                listener.onError(TimeUtil.toInt(WHError.errNioException), channelId);
                if (null != current) {
                    LoggerUtil.e("NP", new String[]{"connType: " + (short) this.connType + " connIndex: " + this.connIndex + " onSendError"});
                    // current is still set only when a packet was taken from the queue and not
                    // finished.
                    listener.onSendFailed(WHError.errNioSendFailed, current.type);
                }
            }

        }
    }

    @Override
    public short getChannelId() {
        return this.channelId;
    }

    /**
     * Pre-increments serial and returns the new value; release decrements it, and getRefCount
     * reads it unchanged.
     */
    @Override
    public int addRef() {
        this.serial++;
        return this.serial;
    }

    @Override
    public short getServerId() {
        return this.serverId;
    }

    @Override
    public void stop() {
        // Only flags the stop; handleStop closes the socket on the worker's next step.
        this.state = 0;
        this.running = false;
    }

    @Override
    public short getConnIndex() {
        return this.connIndex;
    }

    @Override
    public long getServerTime() {
        return serverTime;
    }

    @Override
    public int getRefCount() {
        return this.serial;
    }

    @Override
    public int release() {
        this.serial--;
        return this.serial;
    }

    @Override
    public char getConnType() {
        return this.connType;
    }

    private int writePending(SelectionKey key) throws IOException {
        // Cleared first, so onSendFailed can never report an earlier packet that was already
        // written.
        this.current = null;
        int ret = 0;
        queueLock.lock();
        try {
            // One packet per writable event; the rest wait for later rounds.
            if (sendQueue.size() > 0) {
                current = sendQueue.removeFirst();
            }
        } finally {
            queueLock.unlock();
        }



        if (current == null) {
            // With nothing queued, connTypes 3, 4 and 5 on connIndex 0 call onReady 0 on every
            // idle writable event.
            if (listener != null && (getConnType() == (char) 5 || getConnType() == (char) 3 || getConnType() == (char) 4) && getConnIndex() == 0) {
                listener.onReady(0, channelId);
            }
        } else {
            ((Buffer) writeBuffer).clear();

            int wLen = 0;
            // Every branch writes bytes [0, length) of the body as they stand; only connType 5 on
            // connIndex 0 adds a progress log.
            if (getConnType() == (char) 1) {
                SocketChannel socketChannel = (SocketChannel) key.channel();
                writeBuffer = ByteBuffer.wrap(current.body, 0, current.length);
                wLen = socketChannel.write(writeBuffer);
            } else if (getConnType() == (char) 5 && getConnIndex() == 0) {
                // Counter: the first packet logs and sets 0; after that each packet increments it,
                // and at 201 it logs and resets to 0, so the message appears once per 201 packets.
                if (this.sendPieces == -1 ) {
                    LoggerUtil.e("NP", new String[]{"send the first piece of data"});
                    WHLog.logic("network", "send the first piece of data");
                    this.sendPieces = 0;
                } else {
                    ++this.sendPieces;
                    if (this.sendPieces > 200) {
                        LoggerUtil.e("NP", new String[]{"send 200 piece of camera data success"});
                        WHLog.logic("network", "send 200 piece of camera data success");
                        this.sendPieces = 0;
                    }
                }

                SocketChannel sc = (SocketChannel) key.channel();
                writeBuffer = ByteBuffer.wrap(current.body, 0, current.length);
                wLen = sc.write(writeBuffer);
            } else {
                SocketChannel sc = (SocketChannel) key.channel();
                writeBuffer = ByteBuffer.wrap(current.body, 0, current.length);
                wLen = sc.write(writeBuffer);

            }
            // A short write returns errNioSendFailed, which processSelect reports through onError
            // and which ends the link; the unwritten rest is not sent again.
            if (wLen == current.length) {
                wrote = true;
                current = null;
            } else {
                ret = WHError.errNioSendFailed;
            }

        }
        return ret;
    }

    @Override
    public void setToken(long token) {
        this.loginToken = token;
    }

    @Override
    public long getToken() {
        return this.loginToken;
    }

    private void configureSendBuffer(int sendBufSize, char link) {
        // Only connType 1 gets the send buffer size; a failure to set it is printed and ignored.
        if (null == socketChannel || getConnType() != (char) 1) {
            return;
        }
        try {
            socketChannel.socket().setSendBufferSize(sendBufSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int connect(String ip, int port, char linkType, short connIndex) {

        // connect only records the target and schedules the work; the TCP connect itself runs in
        // connect2 on the worker's next step, and the return is 0 in every case.
        this.host = ip;
        this.port = port;
        this.connType = linkType;
        this.connIndex = connIndex;
        if ((char) 5 == getConnType()) {
            readBuffer = ByteBuffer.allocate(8192);
        } else {
            readBuffer = ByteBuffer.allocate(512);
        }
        state = 1;
        lastActiveTime = System.currentTimeMillis();
        // The Worker is made once and reused when connect is called again.
        if(worker == null)worker = new Worker();
        taskId = listener.startTask(worker, linkType);
        return 0;
    }

    void setChannelId(short cid) {
        this.channelId = cid;
        // onReady(0) fires on every id change, whatever the connection state.
        listener.onReady(0, channelId);
    }

    @Override
    public int send(short type, byte[] dataBuffer, int dataLength, boolean selfBuffer) {
        // The caller's array is queued by reference, with no length prefix added and no state
        // check, unlike enqueueFrame; writePending writes exactly dataLength bytes of it.
        final PendingPacket packet = new PendingPacket();
        packet.length = dataLength;
        packet.body = dataBuffer;
        packet.type = type;
        queueLock.lock();
        try {
            sendQueue.add(packet);

        } finally {
            queueLock.unlock();
        }
        return 0;
    }

    private int enqueueFrame(short type, byte[] data, int dataLen, boolean restartFrame, boolean force) {

        // Outside state 3 nothing is queued, yet 0 is still returned.
        if (3 == state) {

            final PendingPacket packet = new PendingPacket();
            // A new frame of a 2-byte prefix equal to dataLen plus dataLen copied bytes; a 2-byte
            // heartbeat body gives length 4 with prefix 2.
            packet.length = dataLen + 2;
            packet.type = type;
            packet.body = new byte[packet.length];
            MsgBuffer.writeShortAt(packet.body, 0, (short) dataLen);
            if (data != null && dataLen > 0) {
                System.arraycopy(data, 0, packet.body, 2, dataLen);
            }
            queueLock.lock();
            try {
                sendQueue.add(packet);

            } finally {
                queueLock.unlock();
            }
        }
        return 0;
    }


    private int readKey(SelectionKey selKey) throws IOException {
        int retValus = 0;
        int retReadLen = 0;
        SocketChannel socketChannel = (SocketChannel) selKey.channel();
        ((Buffer) readBuffer).clear();

        // All three branches read the same way into readBuffer.
        if (getConnType() == (char) 1) {
            retReadLen = socketChannel.read(readBuffer);
        } else if (getConnType() == (char) 5) {
            retReadLen = socketChannel.read(readBuffer);
        } else {
            retReadLen = socketChannel.read(readBuffer);
        }

        // -1 means the peer closed its side of the stream, which becomes errNioRecvFailed.
        if (retReadLen < 0) {
            retValus = WHError.errNioRecvFailed;
        } else {
            if (retReadLen == 0) {
                retValus = 0;
            } else {
                // The buffer was cleared, so array indexes [0, retReadLen) hold exactly the new
                // bytes.
                retValus = this.parseFrames(readBuffer.array(), retReadLen, 0);
                if (retValus == 0) {
                    lastActiveTime = System.currentTimeMillis();
                    received = true;
                }
            }

            ((Buffer) readBuffer).flip();
        }
        return retValus;
    }

    private int parseFrames(byte[] data, int srcLength, int srcOffset) throws IOException {
        if(recvLength > 0 && recvBuffer == null) {
            throw new IOException("NetNioPoint mbtRecDataPool == null");
        }

        int frameDataLen = 0;
        int frameTotalLen = 0;
        // Counts carried-over plus new bytes; both are copied into frameData so a frame split
        // across reads parses as one run.
        int remLength = recvLength + srcLength;
        if (remLength >= 2) {
            byte[] frameData = new byte[remLength];
            if (recvLength > 0) {
                System.arraycopy(recvBuffer, 0, frameData, 0, recvLength);
            }
            if (srcLength > 0) {
                System.arraycopy(data, 0, frameData, recvLength, srcLength);
            }
            int retCode = 0;
            int dataOffset = 0;
            int dataRemLength = remLength;
            // Example: 3 carried bytes plus 10 new gives 13; a prefix of 7 makes a 9-byte frame,
            // leaving 4; a next prefix of 5 needs 7 bytes, more than 4, so the loop stops and
            // those 4 move to recvBuffer. With exactly 2 bytes left, the loop also stops.
            for(; remLength > 2; dataOffset += frameTotalLen) {
                frameDataLen = MsgBuffer.bytesToShort(frameData, dataOffset);
                frameDataLen = TimeUtil.toInt((short) frameDataLen);
                // A frame must hold at least its 2-byte type, so a prefix below 2 is a framing
                // error.
                if (frameDataLen < 2) {
                    return WHError.errPdulenerror;
                } else {
                    frameTotalLen = frameDataLen + 2;
                    if (frameTotalLen > remLength) {
                        break;
                    }

                    // The frame's type code, the short right after the prefix.
                    short flags = MsgBuffer.bytesToShort(frameData, 2 + dataOffset);
                    if (259 == flags) {// 读取 serverId 与 serverTime，进入工作状态
                        // After prefix and type come serverId and serverTime; reaching state 3
                        // enables writes and heartbeats.
                        byte[] dataBuf = new byte[frameTotalLen];
                        System.arraycopy(frameData, dataOffset, dataBuf, 0, frameTotalLen);
                        MsgBuffer msg = new MsgBuffer(dataBuf, dataBuf.length, true);
                        msg.readShort();
                        msg.readShort();
                        serverId = msg.readShort();
                        serverTime = msg.readLong();
                        state = 3;
                        if (listener != null) {
                            InetSocketAddress remoteAddress = new InetSocketAddress(host, port);
                            // connType 0xfd reports through onConnected, all others through
                            // onConnectResult with code 0.
                            if ((char) 0xfd == connType) {
                                retCode = listener.onConnected(channelId, remoteAddress);
                            } else {
                                retCode = listener.onConnectResult(TimeUtil.toInt((short) 0), remoteAddress, this.channelId);
                            }

                        }
                    } else if (260 == flags) {// 心跳请求，回复 261
                        // Only getPosition() bytes, the written type 261, are taken from the
                        // 32-byte array for the reply.
                        byte[] outBuf0 = new byte[32];
                        MsgBuffer outMsg0 = new MsgBuffer(outBuf0, outBuf0.length, false);
                        outMsg0.writeShort((short) 261);
                        enqueueFrame((short) 261, outBuf0, outMsg0.getPosition(), false, true);
                    } else if (261 == flags) {// 心跳应答
                        getConnType();
                    } else if (6 == flags) {
                        if (listener != null) {
                            // Listeners get a copy of the whole frame, prefix included, with
                            // frameTotalLen as its length.
                            byte[] dataBuf = new byte[frameTotalLen];
                            System.arraycopy(frameData, dataOffset, dataBuf, 0, frameTotalLen);
                            retCode = listener.onReplyReceived(channelId, flags, dataBuf, frameTotalLen);
                        }
                    } else if (2 == flags) {// 不处理

                    } else if (254 == flags) {
                        if (listener != null) {
                            byte[] dataBuf = new byte[frameTotalLen];
                            System.arraycopy(frameData, dataOffset, dataBuf, 0, frameTotalLen);
                            retCode = listener.onReceive(srcOffset, dataBuf, frameTotalLen, channelId, flags, frameDataLen);
                        }
                    } else {// 处理从tcp发送过来的其它数据
                        if (listener != null) {

                            // Same first-then-every-201 log counter as in writePending.
                            if (this.recvPieces == -1) {
                                LoggerUtil.e("NP", new String[]{"receive the first piece of data"});
                                WHLog.logic("network", "receive the first piece of data");
                                this.recvPieces = 0;
                            } else {
                                ++this.recvPieces;
                                if (this.recvPieces > 200) {
                                    LoggerUtil.e("NP", new String[]{"receive 200 piece of data"});
                                    WHLog.logic("network", "receive 200 piece of data");
                                    this.recvPieces = 0;
                                }
                            }

                            byte[] dataBuf = new byte[frameTotalLen];
                            System.arraycopy(frameData, dataOffset, dataBuf, 0, frameTotalLen);
                            retCode = listener.onReceive(srcOffset, dataBuf, frameTotalLen, channelId, flags, frameDataLen);
                        }
                    }

                    // remLength drops by the consumed frame before the callback code is checked; a
                    // nonzero code returns at once, and the bytes after this frame are not carried
                    // over.
                    remLength -= frameTotalLen;
                    if (retCode != 0) {
                        return retCode;
                    }
                }
            }

            // The leftover starts at dataRemLength - remLength, just past the last whole frame.
            this.recvLength = remLength;
            if (recvBuffer.length < this.recvLength) {
                recvBuffer = new byte[this.recvLength];
            }

            System.arraycopy(frameData, dataRemLength - remLength, this.recvBuffer, 0, this.recvLength);
            retCode = 0;
            return retCode;
        } else {
            // Under 2 bytes in total the prefix is incomplete, so the bytes are only appended to
            // recvBuffer, which is allocated if closeSocket cleared it.
            if (recvBuffer == null) {
                if (recvLength != 0) {
                    throw new IOException("NetNioPoint miRecDataPoolLen != 0");
                }

                recvBuffer = new byte[remLength];
            }

            if (srcLength > 0) {
                System.arraycopy(data, 0, recvBuffer, recvLength, srcLength);
                recvLength = recvLength + srcLength;
            }
            return 0;
        }

    }


    /**
     * run does one step chosen by state and returns; it does not loop by itself.
     */
    class Worker implements Runnable {
        @Override
        public void run() {
            if (NioConnection.this.running) {
                try {
                    if (1 == NioConnection.this.state) {

                        connect2();
                        // connect2 finishes its attempt within this call, leaving state at 2 or 0.
                        Thread.sleep(20L);
                    } else if (2 == NioConnection.this.state || 3 == NioConnection.this.state) {
                        processSelect();
                    } else {
                        Thread.sleep(20L);

                    }
                    // 处理心跳机制
                    checkHeartbeat();
                } catch (Exception E) {
                    // Catches what the handlers of connect2 and processSelect do not, such as an
                    // interrupted sleep, and reports error -1.
                    NioConnection.this.state = 0;
                    E.printStackTrace();
                    LoggerUtil.e("NP", new String[]{"connType: " + (short) NioConnection.this.connType + " connIndex: " + NioConnection.this.connIndex + "throw unknown exception"});
                    if(NioConnection.this.listener != null){
                        NioConnection.this.listener.onError(TimeUtil.toInt((short)-1), NioConnection.this.channelId);
                    }
                }
            }else{
                // While running stays false, each call repeats handleStop.
                handleStop();
            }
        }
    }


}
