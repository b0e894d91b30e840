/*
 * Keeps the set of TCP connections a conference client holds to its server. Each connection is
 * keyed by a binding character and an index, and binding 0 with index 0 is the main connection.
 * open creates the NIO transport and registers this object as its ProtocolWriter, so connect,
 * receive, loss and failure events all come back here. On connect, onConnected sends an encrypted
 * handshake built from the login or session fields. onReceive then reads the reply to store the
 * token, secret and session id, and the results go on to the IConfMessageSender sink. The entries
 * list is guarded by the lock; the login fields are volatile and written without it.
 */
package com.wh2007.conf.impl;

import app.net.nio.NetNioTcpManager;
import app.net.protocol.PacketReader;
import app.net.protocol.ProtocolSession;
import app.net.protocol.ProtocolWriter;
import app.core.runtime.device.CipherUtil;
import app.device.MsgBuffer;
import app.core.runtime.device.StringEncoder;
import app.device.TimeUtil;

import com.wh2007.conf.inter.IConfMessageSender;
import com.wh2007.include.data.Info;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.security.InvalidKeyException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.locks.ReentrantLock;
import com.wh2007.include.WHError;

public class NetSessionManager implements ProtocolWriter {

    /**
     * The login fields are volatile because transport callbacks read them while other threads set
     * them through setLogin, setSession and reset.
     */
    private volatile int sessionType = 0;
    private volatile int sessionId = -1;
    /**
     * 0x0106 marks the login mode set by setLogin and 0x010E the session mode set by setSession;
     * onConnected picks the handshake body from this field.
     */
    private volatile short protocol = 0x0106;
    private volatile int status = 0;
    private volatile long token = 0;
    private volatile String account = "";
    private volatile String secret = "";
    private volatile String nonce = "";

    /**
     * One entry per bound connection; read and changed only under lock.
     */
    private ArrayList<ChannelEntry> entries = new ArrayList<>();
    private ProtocolSession channel = null;
    private IConfMessageSender eventSink;
    private ReentrantLock lock = new ReentrantLock();

    /**
     * Must run before bindChannel or unbind, which use channel without a null check.
     */
    int open(IConfMessageSender sink) {
        this.eventSink = sink;
        if (sink == null) {
            throw new NullPointerException("INetEventSink can't be null !");
        } else {
            this.channel = new NetNioTcpManager();
            this.channel.setWriter(this);
            return 0;
        }
    }

    short getProtocol() {
        return protocol;
    }

    int getSessionType() {
        // Outside session mode the stored value is hidden and 0 is returned.
        return protocol == 0x010E ? sessionType : 0;
    }

    int getSessionId() {
        return protocol == 0x010E ? sessionId : -1;
    }

    String getSecret() {
        return secret;
    }

    int getStatus() {
        return status;
    }

    long getToken() {
        return token;
    }

    String getAccount() {
        return account;
    }

    String getNonce() {
        return nonce;
    }

    /**
     * Closes every bound connection through the 0xFF path of unbind before dropping the transport
     * and the sink.
     */
    int close() {
        unbind((char) 0xff, (short) 0x00);
        if (this.channel != null) {
            this.channel.flush();
            this.channel = null;
        }
        this.eventSink = null;
        return 0;
    }

    /**
     * Keeps only the connection bound to binding and port and closes all others; if none matched,
     * the whole transport is cleared.
     */
    void releaseBinding(char binding, short port) {
        if (this.channel != null) {
            lock.lock();
            try {
                boolean reservedInstance = false;
                Iterator<ChannelEntry> iterator = entries.iterator();
                while (iterator.hasNext()) {
                    ChannelEntry entry = iterator.next();
                    if (entry == null) {
                        iterator.remove();
                    } else if (entry.key == binding && entry.index == port) {
                        reservedInstance = true;
                    } else {
                        iterator.remove();
                        channel.close(entry.channelId);
                        removeEntry(entry.key, entry.channelId, entry.index);
                    }
                }
                if (!reservedInstance) {
                    this.channel.clear();
                }
            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * Caller must hold lock; returns the first match or -1.
     */
    private short findChannelId(char binding, short port) {
        final int total = entries.size();
        for (int i = 0; i < total; i++) {
            final ChannelEntry entry = entries.get(i);
            if (entry.key == binding && entry.index == port) {
                return entry.channelId;
            }
        }
        return -1;
    }

    void releaseChannel(short channelId) {
        if (channel != null)
            channel.release(channelId);
    }

    short lookupChannelId(char binding, short port) {
        lock.lock();
        try {
            return findChannelId(binding, port);
        } finally {
            lock.unlock();
        }
    }

    void setLogin(String account, String nonce) {
        this.account = account;
        this.nonce = nonce;
        this.protocol = 0x0106;
        this.sessionType = 0;
    }

    /**
     * In session mode the secret also serves as the account.
     */
    void setSession(String secret, int sessionType) {
        this.secret = secret;
        this.account = secret;
        this.sessionType = sessionType;
        this.protocol = 0x010E;
    }

    void setSecret(String secret) {
        this.secret = secret;
    }

    void reset() {
        this.sessionType = 0;
        this.sessionId = -1;
        this.protocol = 0x0106;
        this.token = 0;
        this.account = "";
        this.secret = "";
        this.nonce = "";
    }

    /**
     * Returns the existing id when the pair is already bound, so repeat calls don't open a second
     * connection. An empty host, a missing main binding or a failed connect returns -1.
     */
    short bindChannel(String host, int port, char binding, short index) {
        short result = -1;
        if (!TextUtils.isEmpty(host)) {
            lock.lock();
            try {
                result = findChannelId(binding, index);
                if (result == -1) {
                    // secondary bindings need the main binding to exist first
                    if (binding == 0 || findChannelId('\0', (short) 0) != -1) {
                        PacketReader reader = channel.createConnection();
                        // connect returning 0 means the connection was started; the new channel id
                        // is then read from the reader.
                        if (reader != null && 0 == reader.connect(host, port, binding, index)) {
                            ChannelEntry channelEntry = new ChannelEntry();
                            channelEntry.channelId = reader.getChannelId();
                            channelEntry.key = binding;
                            channelEntry.index = index;
                            result = channelEntry.channelId;
                            entries.add(channelEntry);
                        }
                    }
                }
            } finally {
                lock.unlock();
            }
        }
        return result;
    }

    boolean isConnected(short channelId) {
        return channel != null && channel.isActive(channelId);
    }

    /**
     * Reports the failure to the sink as a login result and drops the entry. The channel is closed
     * whether or not a reader was found.
     */
    @Override
    public int onConnectFailed(short channelId, int code) {
        int rc = 0;

        if (channel == null)
            return WHError.errFailed;

        PacketReader reader = channel.acquire(channelId);
        if (reader != null) {
            try {
                rc = eventSink.onLoginResult(reader, code);
                char ch = reader.getConnType();
                short port = reader.getConnIndex();
                removeEntry(ch, channelId, port);
            } catch (Exception ex) {
                ex.printStackTrace();
                rc = WHError.errThrowException;
            }
            channel.release(channelId);
        }
        channel.close(channelId);

        return rc;
    }

    PacketReader getChannel(short channelId) {
        return channel != null ? channel.acquire(channelId) : null;
    }

    /**
     * Binding 0xFF means all connections; port is then ignored.
     */
    void unbind(char binding, short port) {
        if (binding == (char) 0xFF) {
            lock.lock();
            try {
                int size = entries.size();
                for (int i = 0; i < size; i++) {
                    ChannelEntry entry = entries.get(i);
                    channel.close(entry.channelId);
                }
                entries.clear();
            } finally {
                lock.unlock();
            }
        } else {
            short channelId = lookupChannelId(binding, port);
            channel.close(channelId);
            removeEntry(binding, channelId, port);
        }
    }

    int sendToChannel(short channelId, short opcode, byte[] payload, int length, boolean flush) {
        // A channel id of -1, the not-bound value, is refused here rather than passed to the
        // transport.
        return channel != null && -1 != channelId ? channel.transmit(channelId, opcode, payload, length, flush) : WHError.errFailed;
    }

    /**
     * Resolves the pair under lock, then sends outside it.
     */
    int sendBound(char binding, short port, short opcode, byte[] payload, int length, boolean flush) {
        short channelId = lookupChannelId(binding, port);
        if (-1 != channelId && channel != null)
            return channel.transmit(channelId, opcode, payload, length, flush);

        return WHError.errFailed;
    }

    int sendBoundChecked(char binding, short port, short opcode, byte[] payload, int length, boolean flush, Info info) {
        if (channel != null)
            return sendBound(binding, port, opcode, payload, length, flush);

        return WHError.errFailed;
    }

    @Override
    public int onConnected(short channelId, InetSocketAddress address) {
        int rc = 0;
        // A local copy, so a concurrent close() setting the field to null can't cause a null
        // dereference partway through.
        ProtocolSession channel = this.channel;

        if (channel == null)
            return WHError.errFailed;

        // The handshake is built once the address is known: an encrypted body keyed from the
        // channel's server time.
        PacketReader request = channel.acquire(channelId);
        if (request == null)
            return WHError.errFailed;

        try {
            short opcode;
            byte[] payload = new byte[8192];
            MsgBuffer buffer = new MsgBuffer(payload, payload.length, false);

            // the server time is written as an unsigned decimal number
            long serverTime = request.getServerTime();
            String usv;
            if (serverTime >= 0L)
                usv = Long.toString(request.getServerTime(), 10);
            else
                usv = BigDecimal.valueOf(serverTime & Long.MAX_VALUE).add(BigDecimal.valueOf(Long.MAX_VALUE)).add(BigDecimal.valueOf(1L)).toString();

            StringEncoder encryptor = new StringEncoder();
            usv = encryptor.encode(usv.getBytes(), usv.length());
            // The encoded time string's bytes are the key passed to CipherUtil.encrypt below.
            byte[] aesKey = usv.getBytes();
            char ch = request.getConnType();

            if (ch == (char) 0) {
                // Only the main connection records this value from the peer address.
                this.status = TimeUtil.addressToInt(address);
                if (this.protocol == 0x0106) {
                    opcode = 0x0106;
                    // In login mode the account and the encoded nonce are sent; in session mode it
                    // is the session type, token and secret. Any other protocol sends an empty
                    // body under opcode 0x4E20.
                    usv = encryptor.encode(this.nonce.getBytes(), this.nonce.length());
                    buffer.writeString(this.account, false);
                    buffer.writeString(usv, false);
                } else if (this.protocol == 0x010E) {
                    opcode = 0x010E;
                    buffer.writeInt(this.sessionType);
                    buffer.writeLong(this.token);
                    buffer.writeString(this.secret, false);
                } else {
                    opcode = 0x4E20;
                }
            } else {
                // Secondary bindings send the main channel's server id (-1 if the main reader is
                // missing) plus the shared token.
                opcode = 0x010A;
                short mainChannelId = lookupChannelId((char) 0, (short) 0);
                short mainServerId = -1;
                PacketReader mainReader = channel.acquire(mainChannelId);
                if (mainReader != null) {
                    try {
                        mainServerId = mainReader.getServerId();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    channel.release(mainChannelId);
                }

                buffer.writeShort(mainServerId);
                buffer.writeLong(this.token);
            }

            try {
                // Copies out the plain body written so far, so it can be encrypted and written
                // back into the same payload array.
                byte[] secret = new byte[buffer.getPosition()];
                System.arraycopy(payload, 0, secret, 0, buffer.getPosition());
                secret = CipherUtil.encrypt(aesKey, secret, 16);

                buffer.skip(0);
                // After skip(0), the cipher length and bytes are written, and the final buffer
                // position is the byte count transmitted.
                buffer.writeInt(secret.length);
                buffer.writeRaw(secret, secret.length);

                channel.transmit(request.getChannelId(), opcode, payload, buffer.getPosition(), true);
            } catch (InvalidKeyException ex) {
                ex.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Released on every path after the acquire succeeds; the return value is 0 unless channel
        // or reader was missing.
        channel.release(channelId);
        return rc;
    }

    @Override
    public int onReceive(short channelId, short opcode, byte[] payload, int length) {
        int result = 0;

        if (-1 == channelId)
            return WHError.errFailed;

        try {
            // Opcode 0x0107 is the handshake reply and needs at least its 2-byte result code; all
            // other opcodes go straight to the sink.
            if (0x0107 == opcode && length >= 2) {
                MsgBuffer buffer = new MsgBuffer(payload, length, true);
                short rc = buffer.readShort();

                PacketReader reader = channel.acquire(channelId);
                if (reader == null)
                    return WHError.errFailed;

                if (rc == 0) {
                    // A success reply must carry at least the 8-byte token, otherwise it counts as
                    // a length error.
                    if (buffer.remaining() >= 8) {
                        char ch = reader.getConnType();
                        if (ch == (char) 0) {
                            // The main connection adopts the server's token and secret; the
                            // session id is optional and read only if bytes remain.
                            this.token = buffer.readLong();
                            this.secret = buffer.readString(false);

                            if (buffer.remaining() > 0)
                                this.sessionId = buffer.readInt();
                        } else {
                            long value = buffer.readLong();
                            // A secondary connection must echo the main token, else the login is
                            // failed with a data error.
                            if (this.token != value)
                                rc = WHError.errDataexception;
                        }

                        if (rc == 0)
                            reader.setToken(this.token);
                    } else {
                        rc = WHError.errPdulenerror;
                    }
                }

                if (this.eventSink != null)
                    result = this.eventSink.onLoginResult(reader, TimeUtil.toResultCode(rc));

                channel.release(channelId);
            } else if (this.eventSink != null) {
                result = this.eventSink.onReceive(channelId, opcode, payload, length);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            result = WHError.errThrowException;
        }
        return result;
    }

    @Override
    public int onWritable(short channelId, char connType, short connIndex) {
        // The sink is read once into a local so close() setting it to null can't cause a null
        // dereference between the check and the call.
        IConfMessageSender sink = this.eventSink;
        if (sink != null)
            sink.onWritable(channelId, connType, connIndex);

        return 0;
    }

    @Override
    public int onSendFailed(int code, short opcode) {
        IConfMessageSender sink = this.eventSink;
        if (sink != null)
            sink.onSendFailed(code, opcode);

        return 0;
    }

    /**
     * The binding and index are read from the reader before release, because removeEntry needs
     * them to find the entry. If the reader call throws, the defaults 0xFF and 0 match no normal
     * entry.
     */
    @Override
    public int onChannelLost(short channelId, int code) {
        int rc = 0;
        char ch = 0xFF;
        short port = 0;

        if (this.channel != null) {
            PacketReader reader = channel.acquire(channelId);
            if (reader == null)
                return WHError.errFailed;

            try {
                ch = reader.getConnType();
                port = reader.getConnIndex();

                if (this.eventSink != null)
                    rc = this.eventSink.onChannelLost(reader);
            } catch (Exception ex) {
                ex.printStackTrace();
                rc = WHError.errThrowException;
            }
            channel.release(channelId);
            removeEntry(ch, channelId, port);
            channel.close(channelId);
        }

        return rc;
    }

    /**
     * Searches from the end and removes one entry only, and only when all three keys match.
     */
    void removeEntry(char binding, short channelId, int port) {
        lock.lock();
        try {
            for (int i = entries.size() - 1; i >= 0; i--) {
                ChannelEntry entry = entries.get(i);
                if (entry.channelId == channelId && entry.key == binding && entry.index == port) {
                    entries.remove(i);
                    return;
                }
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Defaults are -1 for no channel and 0xFF, the value unbind treats as all bindings.
     */
    static class ChannelEntry {
        short channelId = -1;
        char key = (char) 0xFF;
        short index = 0;
    }
}
