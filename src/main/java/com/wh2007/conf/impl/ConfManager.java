package com.wh2007.conf.impl;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import app.core.storage.StorageAware;
import app.device.AngleDetector;
import app.device.AudioDeviceMonitor;
import app.device.MsgBuffer;
import app.device.TimeUtil;
import app.media.core.MediaManager;
import app.net.protocol.PacketReader;
import app.runtime.AppContextHolder;

import com.wh2007.base.log.WHLog;
import com.wh2007.conf.inter.IConfEventListener;
import com.wh2007.conf.inter.IConfMessageSender;
import com.wh2007.conf.inter.IConfRoomCallback;
import com.wh2007.expose.model.AttenderInfo;
import com.wh2007.expose.model.RoomAttribute;
import com.wh2007.expose.model.SubTitles;
import com.wh2007.fileshare.FileShareManager;
import com.wh2007.fileshare.inter.FileShareCallback;
import com.wh2007.hardware.impl.CameraInfo;
import com.wh2007.hardware.impl.CameraManager2;
import com.wh2007.hardware.inter.ICameraCore;
import com.wh2007.hardware.inter.ILocalEventSink;
import com.wh2007.hardware.inter.ITakePhotoCallback;
import com.wh2007.include.data.Info;
import com.wh2007.include.model.Attender;
import com.wh2007.include.model.RoomAttr;
import com.wh2007.include.model.SubtitleConfig;
import com.wh2007.media.inter.IDecoder;
import com.wh2007.media.videocore.RenderAdapter;
import com.wh2007.open.utils.DeviceUtil;
import com.wh2007.welvotia.inter.ShareConfig;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import welvotia.session.WelvoTiaManagerImpl;
import com.wh2007.include.WHError;

/**
 * The conference hub: owns the channels (NetSessionManager), the room (ConfRoomHandler) and the
 * media, camera, screen-share and file-share modules, joins them as their callback, and reports to
 * the registered IConfEventListeners on the main thread.
 * <p>
 * Steps the room protocol leaves open go on the main channel as:
 * 300 join {i32 room, string pwd} answered by 301 {i32 room, i16 result, [RoomAttr]};
 * 303 leave {i32 room, i64 id}, answered by 307 to every attender, the leaver too;
 * 304 server time {i32 room} answered by 305 {i32 room, i64 time in ms}.
 */
public class ConfManager implements IConfMessageSender, IConfRoomCallback, IDecoder, ShareConfig, FileShareCallback, ILocalEventSink {

    static final short JOIN = 300;
    static final short JOIN_REPLY = 301;
    static final short LEAVE = 303;
    static final short SRV_TIME = 304;
    static final short SRV_TIME_REPLY = 305;

    private static ConfManager instance = null;

    private final NetSessionManager net = new NetSessionManager();
    private volatile ConfRoomHandler room = new ConfRoomHandler(new RoomAttr(), this);
    private final MediaManager media = new MediaManager();
    private final CameraManager2 camera = new CameraManager2();
    private final WelvoTiaManagerImpl share = new WelvoTiaManagerImpl();
    private final FileShareManager files = new FileShareManager();

    private final CopyOnWriteArrayList<IConfEventListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile String host = "";
    private volatile int port = 0;

    ConfManager() {
    }

    public static void setDebug(boolean debug) {
        AppContextHolder.setDebug(debug);
    }

    public static synchronized void install(Application application) {
        AppContextHolder.init(application);
        AngleDetector.init(application);
        if (DeviceUtil.isAndroidM()) {
            AudioDeviceMonitor.init(application);
        }
        if (instance == null) {
            instance = new ConfManager();
        }
    }

    public static ConfManager getInstance() {
        return instance;
    }

    public void startConf() {
        this.net.open(this);
        this.camera.initial(this);
    }

    public void stopConf() {
        disAuthenticate();
        this.camera.unInitial();
        this.net.close();
    }

    public void addConfEventListener(IConfEventListener listener) {
        this.listeners.addIfAbsent(listener);
    }

    public void removeConfEventListener(IConfEventListener listener) {
        this.listeners.remove(listener);
    }

    /**
     * Connects the main channel and logs in; the result comes as onAuthenticated.
     */
    public void authenticate(String user, String pwd, String host, int port) {
        this.host = host;
        this.port = port;
        this.net.setLogin(user, pwd);
        if (-1 == this.net.bindChannel(host, port, '\0', (short) 0)) {
            notifyListeners(l -> l.onAuthenticated(WHError.errParamerror));
        }
    }

    public void disAuthenticate() {
        this.net.unbind((char) 0xFF, (short) 0);
        this.net.reset();
        this.media.unInitial();
        this.share.unInitial();
        this.files.unInitial();
        resetRoom();
    }

    /**
     * The room's state is cleared first; the server answers with 301 and the room snapshot.
     */
    public void joinRoom(int roomID, String roomPwd) {
        resetRoom();
        byte[] cmds = new byte[1024];
        MsgBuffer buf = new MsgBuffer(cmds, cmds.length, false);
        buf.writeInt(roomID);
        buf.writeString(roomPwd, false);
        this.net.sendBound('\0', (short) 0, JOIN, cmds, buf.getPosition(), true);
    }

    private synchronized void resetRoom() {
        this.room.reset();
        this.room = new ConfRoomHandler(new RoomAttr(), this);
    }

    public void leaveConfRoom() {
        sendRoomCommand(LEAVE, true);
    }

    public void getSrvTime() {
        sendRoomCommand(SRV_TIME, false);
    }

    private void sendRoomCommand(short opcode, boolean withId) {
        byte[] cmds = new byte[16];
        MsgBuffer buf = new MsgBuffer(cmds, cmds.length, false);
        buf.writeInt(getRoomId());
        if (withId) {
            buf.writeLong(getID());
        }
        this.net.sendBound('\0', (short) 0, opcode, cmds, buf.getPosition(), true);
    }

    public long getID() {
        return this.net.getToken();
    }

    public synchronized AttenderInfo getAttenderByID(long id) {
        return this.room.getAttenderInfo(id);
    }

    public synchronized ArrayList<AttenderInfo> getAttenderList() {
        return this.room.getAttenderList();
    }

    /**
     * Null until a room was joined.
     */
    public synchronized RoomAttribute getRoomAttribute() {
        return this.room.getRoomId() > 0 ? new RoomAttribute(this.room.getRoomInfo()) : null;
    }

    public synchronized void tryMakeASpeaker() {
        this.room.requestAudioOn(getID(), getID());
    }

    public synchronized void cancelSpeaker(long userID) {
        this.room.requestAudioOff(getID(), userID);
    }

    public synchronized void queryVideo(long userID, byte index) {
        this.room.requestVideo(userID, index);
    }

    public synchronized void releaseVideo(long userID, byte index) {
        this.room.releaseVideo(userID, index, true);
    }

    public RenderAdapter getRenderAdapter(long userID, byte index) {
        return this.media.getRenderAdapter(userID, index);
    }

    public int getAudioStatus(int type) {
        return this.media.getAudioInfo(type);
    }

    public void setAudioStatus(int type, int value) {
        this.media.setAudioInfo(type, value);
    }

    public int getVideoStatus() {
        return this.media.getVideoStatus();
    }

    public void setVideoStatus(int status) {
        this.media.setVideoStatus(status);
    }

    public void closeAudio() {
        this.media.closeAudio();
    }

    public void restartAudio() {
        this.media.restartAudio();
    }

    public ArrayList<CameraInfo> getCameraList() {
        return this.camera.getCameraList();
    }

    public void startCamera(CameraInfo info) {
        this.camera.startCamera(info);
    }

    public void stopCamera(int cameraID, int cameraType) {
        ICameraCore core = this.camera.getCameraCore();
        try {
            core.stopCamera(cameraID, cameraType);
        } finally {
            this.camera.releaseCameraCore();
        }
    }

    public int getCameraVideoSize(int cameraID, int cameraType) {
        ICameraCore core = this.camera.getCameraCore();
        try {
            return core.getVideoSize(cameraID, cameraType);
        } finally {
            this.camera.releaseCameraCore();
        }
    }

    public ArrayList<Integer> getCameraVideoSizeList(int cameraID, int cameraType) {
        ICameraCore core = this.camera.getCameraCore();
        try {
            return core.getSupportedSizes(cameraID, cameraType);
        } finally {
            this.camera.releaseCameraCore();
        }
    }

    public void changeCameraVideoSize(int cameraID, int cameraType, int size) {
        ICameraCore core = this.camera.getCameraCore();
        try {
            ((StorageAware) core).setVideoSize(cameraID, cameraType, size);
        } finally {
            this.camera.releaseCameraCore();
        }
    }

    public void takePhoto(int cameraID, int cameraType, boolean once, int timeout, ITakePhotoCallback callback) {
        ICameraCore core = this.camera.getCameraCore();
        try {
            core.takePhoto(cameraID, cameraType, once, timeout, callback);
        } finally {
            this.camera.releaseCameraCore();
        }
    }

    public void stopTakePhoto(int cameraID, int cameraType) {
        ICameraCore core = this.camera.getCameraCore();
        try {
            ((StorageAware) core).cancelTakePhoto(cameraID, cameraType);
        } finally {
            this.camera.releaseCameraCore();
        }
    }

    public boolean isScrSharing() {
        return 0 != this.share.getWelvoTiaID();
    }

    public long getWelvoTiaID() {
        return this.share.getWelvoTiaID();
    }

    public synchronized void tryMakeAScrSharer() {
        this.room.requestShareOpen(getID(), getID());
    }

    public synchronized void cancelScrSharer() {
        this.room.requestShareClose(getID(), getID());
    }

    public void stopWelvoTia() {
        this.share.stopWelvoTia();
    }

    public void pauseWelvoTia() {
        this.share.pauseWelvoTia();
    }

    public void continueWelvoTia() {
        this.share.continueWelvoTia();
    }

    public void onStartScreenRecord(int resultCode, Intent data) {
        this.share.onStartScreenRecord(resultCode, data);
    }

    // ---- IConfMessageSender: what the channels report

    @Override
    public int onLoginResult(PacketReader channel, int code) {
        char type = channel.getConnType();
        if (type == 0) {
            if (code == 0) {
                this.media.initial(this);
                this.share.initial(this);
                this.files.initial(this);
                for (char binding : new char[]{1, 3, 4, 5}) {
                    this.net.bindChannel(this.host, this.port, binding, (short) 0);
                }
            } else {
                // a refused login leaves nothing bound, so the next authenticate connects again
                this.net.unbind('\0', (short) 0);
            }
            notifyListeners(l -> l.onAuthenticated((short) code));
        }
        if (code == 0) {
            synchronized (this) {
                this.room.handleAttenderJoined(channel, this.net.getToken());
            }
        }
        return 0;
    }

    @Override
    public synchronized int onReceive(short channelId, short opcode, byte[] payload, int length) {
        MsgBuffer buf = new MsgBuffer(payload, length, true);
        if (opcode == JOIN_REPLY) {
            int roomID = buf.readInt();
            short rc = buf.readShort();
            if (rc == 0) {
                RoomAttr attr = new RoomAttr();
                buf.readFrom(attr);
                this.room.applyRoomInfo(getID(), attr);
            } else {
                final long id = getID();
                notifyListeners(l -> l.onJoinConfRoom(rc, roomID, id, null));
            }
            return 0;
        }
        if (opcode == SRV_TIME_REPLY) {
            buf.readInt();
            long time = buf.readLong();
            notifyListeners(l -> l.onGetSrvTime(time));
            return 0;
        }
        return this.room.dispatch(channelId, opcode, payload, length);
    }

    @Override
    public int onWritable(short channelId, char connType, short index) {
        if (connType == 5 && !this.media.isNotInit()) {
            this.media.onSend(index);
        } else if (connType == 3 && !this.share.isNotInit()) {
            this.share.onSend(index);
        } else if (connType == 4 && !this.files.isNotInit()) {
            this.files.onSend(index);
        }
        return 0;
    }

    @Override
    public int onSendFailed(int code, short opcode) {
        WHLog.logic("conf", "send of " + opcode + " failed: " + code);
        return 0;
    }

    /**
     * A lost main channel ends the session; a lost secondary one closes what it carried.
     */
    @Override
    public int onChannelLost(PacketReader channel) {
        if (channel.getConnType() == 0) {
            notifyListeners(l -> l.onNetworkError(WHError.errDisconnect, (short) 0, (short) 0));
        } else {
            synchronized (this) {
                this.room.notifyUserLeave(getID(), channel.getConnType(), channel.getConnIndex(), channel.getChannelId());
            }
        }
        return 0;
    }

    // ---- IConfRoomCallback, IDecoder, ShareConfig, FileShareCallback

    @Override
    public int sendMessage(int msg, int length, byte[] data) {
        MsgBuffer buf = new MsgBuffer(data, length, true);
        switch (msg) {
            case 45201: {
                long id = buf.readLong();
                short reason = buf.readShort();
                AttenderInfo info = buf.readBool() ? readAttender(buf) : null;
                notifyListeners(l -> l.onLeaveConfRoom(reason, id, info));
                break;
            }
            case 45202: {
                AttenderInfo info = readAttender(buf);
                int roomID = getRoomId();
                notifyListeners(l -> l.onJoinConfRoom((short) 0, roomID, info.getID(), info));
                break;
            }
            case 45205: {
                AttenderInfo info = readAttender(buf);
                notifyListeners(l -> l.onUpdateAttenderInfo(info.getID(), info));
                break;
            }
            case 45204:
            case 45211: {
                long key = buf.readLong();
                short rc = buf.readShort();
                notifyListeners(l -> l.onQueryVideo(rc, TimeUtil.getUserId(key), (byte) TimeUtil.getChannel(key)));
                break;
            }
            case 45207: {
                long userID = buf.readLong();
                long key = buf.readLong();
                notifyListeners(l -> l.onReleaseVideo((short) 0, userID, (byte) TimeUtil.getChannel(key)));
                break;
            }
            case 45217:
            case 45218:
            case 45235:
            case 45236:
            case 45240:
            case 45241: {
                short rc = buf.readShort();
                long op = buf.readLong();
                long userID = TimeUtil.getUserId(buf.readLong());
                if (msg == 45217) {
                    notifyListeners(l -> l.onTryMakeASpeaker(rc, op, userID));
                } else if (msg == 45218) {
                    notifyListeners(l -> l.onTryCancelSpeaker(rc, op, userID));
                } else if (msg == 45235) {
                    String name = buf.readString(false);
                    notifyListeners(l -> l.onTryPlayMediaFile(rc, op, userID, name));
                } else if (msg == 45236) {
                    notifyListeners(l -> l.onTryStopPlayMediaFile(rc, op, userID));
                } else if (msg == 45240) {
                    notifyListeners(l -> l.onTryMakeAScrSharer(rc, op, userID, ""));
                } else {
                    notifyListeners(l -> l.onTryCancelScrSharer(rc, op, userID));
                }
                break;
            }
            case 45261: {
                short rc = buf.readShort();
                long id = buf.readLong();
                int field = buf.readInt();
                int value = buf.readInt();
                notifyListeners(l -> l.onUpdateUserStatus(rc, id, field, value));
                break;
            }
            case 45305: {
                short rc = buf.readShort();
                if (buf.remaining() > 0) {
                    SubtitleConfig config = new SubtitleConfig();
                    buf.readFrom(config);
                    SubTitles subTitles = new SubTitles(config);
                    notifyListeners(l -> l.onSetSubTitles(rc, subTitles));
                }
                break;
            }
            case 45504: {
                int state = buf.readInt();
                long id = buf.readLong();
                notifyListeners(l -> l.onUpdateRoomAdmin(state, id));
                break;
            }
            case 47009: {
                short rc = (short) buf.readInt();
                notifyListeners(l -> l.onWelvoTiaError(rc));
                break;
            }
            case 47010: {
                short rc = (short) buf.readInt();
                String path = buf.readString(false);
                notifyListeners(l -> l.onSaveWelvoTiaMark(rc, path));
                break;
            }
            default:
                break;
        }
        return 0;
    }

    private static AttenderInfo readAttender(MsgBuffer buf) {
        Attender attender = new Attender();
        buf.readFrom(attender);
        return new AttenderInfo(attender);
    }

    @Override
    public int sendMessageWithSize(int module, int msg, byte[] data, int length) {
        if (module == 0 && !this.media.isNotInit()) {
            return this.media.onNotification(msg, data, length);
        } else if (module == 1 && !this.share.isNotInit()) {
            return this.share.onNotification(msg, data, length);
        } else if (module == 2 && !this.files.isNotInit()) {
            return this.files.onNotification(msg, data, length);
        }
        return WHError.errNotFind;
    }

    @Override
    public long getLocalUserId() {
        return getID();
    }

    /**
     * The current room id, the first field of every room and media packet.
     */
    @Override
    public int getRoomId() {
        return this.room.getRoomId();
    }

    @Override
    public PacketReader getRequestSession(short channelId) {
        return this.net.getChannel(channelId);
    }

    @Override
    public void releaseRequestSession(short channelId) {
        this.net.releaseChannel(channelId);
    }

    @Override
    public int onSendData(char binding, short index, short opcode, byte[] data, int length, boolean flush) {
        return this.net.sendBound(binding, index, opcode, data, length, flush);
    }

    @Override
    public int decodeWithInfo(char binding, short index, short opcode, byte[] data, int length, boolean flush, Info info) {
        return this.net.sendBoundChecked(binding, index, opcode, data, length, flush, info);
    }

    /**
     * Remote video is neither forbidden nor blanked.
     */
    @Override
    public boolean isActive(long userID) {
        return false;
    }

    @Override
    public boolean isValid(long userID) {
        return false;
    }

    // ---- ILocalEventSink: the camera

    @Override
    public void onHandleLocalPdu(int pdu, byte[] buffer, int length) {
        MsgBuffer buf = new MsgBuffer(buffer, length, true);
        if (pdu == 47004) {
            short rc = (short) buf.readInt();
            int id = buf.readInt();
            int type = buf.readInt();
            notifyListeners(l -> l.onCameraOpen(rc, id, type));
        } else if (pdu == 47006 || pdu == 47007) {
            short rc = buf.readShort();
            int id = buf.readInt();
            int type = buf.readInt();
            if (pdu == 47006) {
                notifyListeners(l -> l.onCameraAttach(rc, id, type));
            } else {
                notifyListeners(l -> l.onCameraDetach(rc, id, type));
            }
        }
    }

    @Override
    public void onHandlerLocalData(int cameraID, int cameraType, byte[] data, int size, int width, int height, boolean changed, int fps) {
        this.media.onHandlerLocalData(cameraID, cameraType, data, size, width, height, changed, fps);
    }

    private interface ListenerCall {
        void call(IConfEventListener listener);
    }

    private void notifyListeners(final ListenerCall call) {
        this.mainHandler.post(() -> {
            for (IConfEventListener listener : this.listeners) {
                call.call(listener);
            }
        });
    }
}
