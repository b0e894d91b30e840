package app.media.core;

import app.device.MsgBuffer;
import app.device.TimeUtil;
import app.media.audio.AudioCaptureManager;
import app.media.audio.AudioFrameHeader;

import com.wh2007.base.log.WHLog;
import com.wh2007.base.memory.ByteArrayPoolManager;
import com.wh2007.include.data.Blob;
import com.wh2007.include.data.Info;
import com.wh2007.media.inter.IAudioDataSink;
import com.wh2007.media.inter.IAudioShowListener;
import com.wh2007.media.inter.IDecoder;
import com.wh2007.media.inter.IMediaManager;
import com.wh2007.media.inter.IPacketSink;
import com.wh2007.media.videocore.RenderAdapter;
import com.wh2007.media.videocore.VideoCoreManager;
import com.wh2007.open.utils.ThreadUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;
import com.wh2007.include.WHError;

public class MediaManager implements IMediaManager, IAudioDataSink, IPacketSink {
    private volatile long localUserId = 0;
    private volatile boolean notInitialized = true;
    private volatile boolean videoStopped = false;
    private boolean firstFrame = true;
    private AudioCaptureManager audioManager = null;
    private VideoCoreManager renderer = null;
    private LinkedList<Blob> pendingRequests = new LinkedList();
    private LinkedList<Blob> pendingAcks = new LinkedList();
    private LinkedList<LinkedList<Long>> userQueues = new LinkedList();
    private LinkedList<IAudioShowListener> audioShowListeners = new LinkedList();
    private HashMap<Long, MediaSession> sessions = new HashMap();
    private MediaManager.AudioShowTask audioShowTask = new MediaManager.AudioShowTask();
    private IDecoder callback = null;
    private ReentrantLock pendingLock = new ReentrantLock();
    private ReentrantLock ackLock = new ReentrantLock();
    private ReentrantLock queueLock = new ReentrantLock();
    private ReentrantLock callbackLock = new ReentrantLock();
    private ReentrantLock renderLock = new ReentrantLock();
    private ReentrantLock audioLock = new ReentrantLock();
    private ReentrantLock sessionLock = new ReentrantLock();
    private ReentrantLock listenerLock = new ReentrantLock();

    public MediaManager() {
    }

    @Override
    public int initial(IDecoder mediaCallback) {
        if (mediaCallback == null) {
            throw new NullPointerException("IMediaCallback can't be null !");
        } else {
            this.localUserId = TimeUtil.makeKey(mediaCallback.getLocalUserId(), (byte)1, (byte)0);
            this.notInitialized = false;
            this.videoStopped = false;
            this.firstFrame = true;
            this.setCallback(mediaCallback);
            this.createAudioManager();
            this.createRenderer();
            this.queueLock.lock();

            try {
                for(short index = 0; index < 4; ++index) {
                    this.userQueues.add(new LinkedList());
                }
            } finally {
                this.queueLock.unlock();
            }

            return 0;
        }
    }

    @Override
    public void unInitial() {
        this.localUserId = 0;
        this.notInitialized = true;
        this.videoStopped = false;
        this.firstFrame = true;
        this.listenerLock.lock();

        try {
            this.audioShowListeners.clear();
        } finally {
            this.listenerLock.unlock();
        }

        this.pendingLock.lock();

        try {
            this.pendingRequests.clear();
        } finally {
            this.pendingLock.unlock();
        }

        this.ackLock.lock();

        try {
            this.pendingAcks.clear();
        } finally {
            this.ackLock.unlock();
        }

        this.queueLock.lock();

        try {
            this.userQueues.clear();
        } finally {
            this.queueLock.unlock();
        }

        this.clearSessions();
        this.releaseAudio();
        this.releaseRenderer();
        this.removeAllSessions();
        this.setCallback(null);
    }

    @Override
    public boolean isNotInit() {
        return this.notInitialized;
    }

    @Override
    public int onHandlerLocalData(int width, int height, byte[] bytes, int format, int rotation, int facing, boolean keyFrame, int displayMode) {
        boolean stopped = this.videoStopped;
        VideoCoreManager renderer = this.getRenderer();
        if (renderer != null && !stopped) {
            byte[] copy = ByteArrayPoolManager.getInstance().acquire("pool_key_data_draw_" + this.localUserId, bytes.length);
            System.arraycopy(bytes, 0, copy, 0, bytes.length);
            renderer.onFrameData(width, height, copy, format, displayMode, rotation, facing, this.firstFrame || keyFrame);
            ByteArrayPoolManager.getInstance().release("pool_key_camera_data_" + width + height, bytes);
            this.firstFrame = false;
        } else {
            this.firstFrame = stopped;
            ByteArrayPoolManager.getInstance().release("pool_key_camera_data_" + width + height, bytes);
        }

        return 0;
    }

    @Override
    public int onSend(short type) {
        VideoCoreManager renderer = this.getRenderer();
        if (renderer != null) {
            renderer.requestKeyFrame(type);
        }

        return WHError.errFailed;
    }

    @Override
    public int setAudioInfo(int type, int value) {
        AudioCaptureManager audio = this.getAudioManager();
        return audio != null ? audio.setEnabled(type, value) : WHError.errFailed;
    }

    @Override
    public int getAudioInfo(int type) {
        AudioCaptureManager audio = this.getAudioManager();
        return audio != null ? audio.getEnabled(type) : 1;
    }

    @Override
    public int closeAudio() {
        AudioCaptureManager audio = this.getAudioManager();
        return audio != null ? audio.releaseStream() : 0;
    }

    @Override
    public int restartAudio() {
        AudioCaptureManager audio = this.getAudioManager();
        return audio != null ? audio.rebuildStream() : 0;
    }

    @Override
    public int stopAudio(long key, int level) {
        this.listenerLock.lock();

        LinkedList<IAudioShowListener> listeners;
        try {
            listeners = new LinkedList<>(this.audioShowListeners);
        } finally {
            this.listenerLock.unlock();
        }

        if (!listeners.isEmpty()) {
            long sequence = TimeUtil.getUserId(key);
            this.audioShowTask.prepare(sequence, level, listeners);
            ThreadUtil.runInUIThread(this.audioShowTask);
        }

        VideoCoreManager renderer = this.getRenderer();
        if (renderer != null) {
            renderer.setRenderOption(key, level);
        }

        return 0;
    }

    @Override
    public int updateUserStatus(long userId, int status, int value) {
        VideoCoreManager renderer = this.getRenderer();
        return renderer != null ? renderer.applyRenderFlags(userId, status, value) : WHError.errFailed;
    }

    @Override
    public int getAecDelay() {
        AudioCaptureManager audio = this.getAudioManager();
        return audio != null ? audio.getAecDelay() : 0;
    }

    @Override
    public int setAecDelay(int delay) {
        AudioCaptureManager audio = this.getAudioManager();
        if (audio != null) {
            audio.setAecDelay(delay);
        }

        return 0;
    }

    @Override
    public int setVoiceOnly(int voiceOnly) {
        VideoCoreManager renderer = this.getRenderer();
        return renderer != null ? renderer.setDisabled(voiceOnly) : WHError.errFailed;
    }

    @Override
    public int setVideoStatus(int status) {
        int result = 0;
        if (this.isNotInit()) {
            result = WHError.errMediaNotInit;
        } else {
            this.videoStopped = status != 1;
        }

        return result;
    }

    @Override
    public int getVideoStatus() {
        return this.videoStopped ? 0 : 1;
    }

    @Override
    public int setAudioParams(long key, int nodeIndex) {
        this.sessionLock.lock();

        try {
            if (this.sessions.containsKey(key)) {
                MediaSession session = this.sessions.get(key);
                if (session instanceof AudioSession) {
                    ((AudioSession)session).setNodeIndex(nodeIndex);
                }
            }

            return 0;
        } finally {
            this.sessionLock.unlock();
        }
    }

    @Override
    public void addAudioShowListener(IAudioShowListener listener) {
        if (listener != null) {
            this.listenerLock.lock();

            try {
                if (!this.audioShowListeners.contains(listener)) {
                    this.audioShowListeners.add(listener);
                }
            } finally {
                this.listenerLock.unlock();
            }
        }

    }

    @Override
    public void removeAudioShowListener(IAudioShowListener listener) {
        if (listener != null) {
            this.listenerLock.lock();

            try {
                this.audioShowListeners.remove(listener);
            } finally {
                this.listenerLock.unlock();
            }
        }

    }

    @Override
    public RenderAdapter getRenderAdapter(long key, byte type) {
        VideoCoreManager renderer = this.getRenderer();
        return renderer != null ? renderer.getRenderAdapter(key, type) : null;
    }

    @Override
    public int onAudioData(byte[] data, int length, AudioFrameHeader header, long key) {
        int result= 0;


        IDecoder callback = this.getCallback();
        if (callback == null) {
            result = WHError.errNotFind;
        } else {
            this.sessionLock.lock();

            boolean hasSession;
            try {
                hasSession = this.sessions.containsKey(key);
            } finally {
                this.sessionLock.unlock();
            }

            if (hasSession) {
                byte[] message = new byte[length + 64];
                MsgBuffer writer = new MsgBuffer(message, message.length, false);
                writer.writeInt(callback.getRoomId());
                writer.writeLong(key);
                writer.writeByte(header.marker);
                writer.writeShort(header.sequence);
                writer.writeInt(header.timestamp);
                writer.writeRaw(data,length);
                callback.onSendData('\u0001', (short)0, (short)3000, message, writer.getPosition(), false);
            }
        }

        return result;
    }

    private int openUserSession(long userId, long key) {
        return this.openSessionWithData(userId, key, "");
    }

    private int removeUserSession(long userId, long key) {
        IDecoder callback = this.getCallback();
        if (callback == null) {
            return WHError.errNotFind;
        } else {
            MediaSession session = this.sessions.remove(key);
            if (session != null) {
                switch(session.getStreamType()) {
                    case 0:
                        session.flushState();
                        break;
                    case 1:
                        this.removeFromQueue(key);
                        session.flushState();
                        long localId = callback.getLocalUserId();
                        if (TimeUtil.getUserId(key) == localId) {
                            VideoCoreManager renderer = this.getRenderer();
                            if (renderer != null) {
                                renderer.resume(key);
                            }
                        }
                }
            }

            return 0;
        }
    }

    private int releaseUserVideo(long userId, long key) {
        if (userId != TimeUtil.getUserId(key)) {
            WHLog.logic("media", "on release video of user: " + TimeUtil.getUserId(key));
        }

        this.sessionLock.lock();

        try {
            this.removeUserSession(userId, key);
        } finally {
            this.sessionLock.unlock();
        }

        VideoCoreManager renderer = this.getRenderer();
        int result = 0;
        if (renderer == null) {
            result = WHError.errNotFind;
        } else if (key != this.localUserId) {
            renderer.tryRemoveDecoder(key);
            if (userId != TimeUtil.getUserId(key)) {
                WHLog.logic("media", "try remove decode of user: " + TimeUtil.getUserId(key));
            }
        }

        return result;
    }

    private int removeDecoderByKey(long userId, long key) {


        long audioKey = TimeUtil.makeKey(TimeUtil.getUserId(key), (byte)0, (byte)0);
        this.sessionLock.lock();

        try {
            if (!this.sessions.containsKey(audioKey)) {
                return 0;
            }

            MediaSession session = this.sessions.get(audioKey);
            if (session == null) {
                this.sessions.remove(audioKey);
                return WHError.errNotFind;
            }

            session.clearFlag((byte)TimeUtil.getChannel(key));
            if (session.getFlags() == 0) {
                this.removeUserSession(userId, audioKey);
            }

            if (1 == TimeUtil.getChannel(key)) {
                long extraKey = TimeUtil.makeKey(TimeUtil.getUserId(key), (byte)1, (byte)15);
                if (this.sessions.containsKey(extraKey)) {
                    this.removeUserSession(userId, extraKey);
                }
            }
        } finally {
            this.sessionLock.unlock();
        }

        return 0;
    }

    private int removeDecoder(long userId, long key) {
        return this.removeDecoderByKey(userId, key);
    }

    private int removeSessionDecoder(long userId, long key) {
        this.removeDecoderByKey(userId, key);
        return 0;
    }

    private int prepareDecoder(long userId, long key) {
        IDecoder callback = this.getCallback();
        if (callback == null) {
            return WHError.errNotFind;
        } else {
            long localId = callback.getLocalUserId();
            long targetId = TimeUtil.getUserId(key);
            if (localId != targetId) {
                WHLog.logic("media", "on query video of user: " + targetId);
            }

            VideoCoreManager renderer = this.getRenderer();
            if (renderer != null && localId != targetId) {
                WHLog.logic("media", "try create decoder for : " + targetId);
                renderer.addDecoder(key, callback.isActive(targetId), callback.isValid(targetId));
            }

            if (TimeUtil.getUserId(key) == localId && TimeUtil.getMediaType(key) == 1 && renderer != null) {
                renderer.pause(key);
            }

            MediaSession session;
            int result;
            this.sessionLock.lock();

            try {
                if (!this.sessions.containsKey(key)) {
                    VideoSession videoSession = new VideoSession(callback, TimeUtil.getUserId(key), TimeUtil.getMediaType(key), (byte)TimeUtil.getChannel(key), this);
                    videoSession.syncState();
                    this.sessions.put(key, videoSession);
                    session = videoSession;
                    result = 0;
                } else {
                    session = this.sessions.get(key);
                    if (session != null) {
                        result = WHError.errSessionExists;
                    } else {
                        result = 0;
                    }
                }

                if (session != null) {
                    session.onActive(false);
                    if (userId != TimeUtil.getUserId(key)) {
                        short queueIndex = this.pickLeastLoadedQueue(key);
                        session.requestData(queueIndex);
                    }
                } else {
                    result = WHError.errFailed;
                }
            } finally {
                this.sessionLock.unlock();
            }

            return result;
        }
    }

    private int onUserOffline(long userId, short status, short value, short extra) {
        IDecoder callback = this.getCallback();
        if (callback == null) {
            return WHError.errNotFind;
        } else {
            if (status == 0) {
                this.sessionLock.lock();

                try {
                    HashMap copy = new HashMap(this.sessions);
                    Iterator iterator = copy.entrySet().iterator();

                    while(iterator.hasNext()) {
                        Map.Entry entry = (Map.Entry)iterator.next();
                        if (entry == null) {
                            iterator.remove();
                        } else {
                            long key = (Long)entry.getKey();
                            if (TimeUtil.getUserId(key) == userId) {
                                this.removeUserSession(userId, key);
                            }
                        }
                    }
                } finally {
                    this.sessionLock.unlock();
                }

                VideoCoreManager renderer = this.getRenderer();
                if (renderer == null) {
                    return WHError.errNotFind;
                }

                List ids = renderer.getIdsForSink(userId);
                Iterator idIterator = ids.iterator();

                while(idIterator.hasNext()) {
                    Long id = (Long)idIterator.next();
                    if (id != null && id != this.localUserId) {
                        renderer.tryRemoveDecoder(id);
                    }
                }
            }

            return 0;
        }
    }

    private int openTaggedSession(long userId, long key, String tag) {
        return this.openSessionWithData(userId, key, tag);
    }

    // Removes the key from the first queue that holds it; stops on any error.
    private void removeFromQueue(long key) {
        this.queueLock.lock();

        try {
            for(short index = 0; index < 4; ++index) {
                boolean removed = false;

                try {
                    LinkedList<Long> queue = this.userQueues.get(index);
                    Iterator<Long> iterator = queue.iterator();

                    while(iterator.hasNext()) {
                        Long value = iterator.next();
                        if (value == key) {
                            queue.remove(Long.valueOf(key));
                            removed = true;
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }

                if (removed) {
                    break;
                }
            }
        } finally {
            this.queueLock.unlock();
        }
    }

    private int handleSessionPacket(byte[] bytes, int length) {
        this.routeToSession(bytes, length);
        return 0;
    }

    // Drops local video sessions missing from the batch, then opens the video and audio sessions the batch flags.
    private int handleBatchNotification(byte[] bytes, int length) {
        IDecoder callback = this.getCallback();
        if (callback == null) {
            return WHError.errNotFind;
        } else {
            MsgBuffer reader = new MsgBuffer(bytes, length, true);
            reader.readInt();
            ArrayList<Long> userKeys = new ArrayList<>();
            int count = reader.readVarint();
            for (int index = 0; index < count && reader.remaining() >= 8; ++index) {
                userKeys.add(reader.readLong());
            }

            ArrayList<Byte> flags = new ArrayList<>();
            count = reader.readVarint();
            for (int index = 0; index < count && reader.remaining() >= 1; ++index) {
                flags.add(reader.readByte());
            }

            ArrayList<String> tags = new ArrayList<>();
            count = reader.readVarint();
            for (int index = 0; index < count && reader.remaining() > 0; ++index) {
                tags.add(reader.readString(false));
            }

            ArrayList<Long> activeKeys = new ArrayList<>();
            if (reader.remaining() > 0) {
                count = reader.readVarint();
                for (int index = 0; index < count && reader.remaining() >= 8; ++index) {
                    activeKeys.add(reader.readLong());
                }
            }

            this.sessionLock.lock();

            try {
                HashMap copy = new HashMap(this.sessions);
                Iterator iterator = copy.entrySet().iterator();

                while(iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry)iterator.next();
                    if (entry == null) {
                        iterator.remove();
                    } else {
                        Long key = (Long)entry.getKey();
                        if (key == null) {
                            iterator.remove();
                        } else if (TimeUtil.getUserId(key) == callback.getLocalUserId() && 1 == TimeUtil.getMediaType(key)) {
                            boolean listed = false;

                            for(int index = 0; index < activeKeys.size(); ++index) {
                                if (key.equals(activeKeys.get(index))) {
                                    listed = true;
                                    break;
                                }
                            }

                            if (!listed) {
                                this.removeUserSession(callback.getLocalUserId(), key);
                            }
                        }
                    }
                }
            } finally {
                this.sessionLock.unlock();
            }

            int entryCount = Math.min(userKeys.size(), flags.size());
            for(int index = 0; index < entryCount; ++index) {
                byte flag = flags.get(index);
                byte[] message;
                MsgBuffer writer;
                if ((flag & 1) != 0) {
                    this.openUserSession(0L, userKeys.get(index));
                    message = new byte[128];
                    writer = new MsgBuffer(message, message.length, false);
                    writer.writeShort((short)0);
                    writer.writeLong(callback.getLocalUserId());
                    writer.writeLong(userKeys.get(index));
                    callback.sendMessage(45217, writer.getPosition(), message);
                }

                if ((flag & 2) != 0 && index < tags.size()) {
                    long targetId = TimeUtil.getUserId(userKeys.get(index));
                    long audioKey = TimeUtil.makeKey(targetId, (byte)0, (byte)1);
                    this.openTaggedSession(0L, audioKey, tags.get(index));
                    message = new byte[256];
                    writer = new MsgBuffer(message, message.length, false);
                    writer.writeShort((short)0);
                    writer.writeLong(targetId);
                    writer.writeLong(audioKey);
                    writer.writeString(tags.get(index), false);
                    callback.sendMessage(45235, writer.getPosition(), message);
                }
            }

            return 0;
        }
    }

    private int updateSessionValue(long userId, short type, short queueIndex, short extra) {
        if (5 != type) {
            return WHError.errFailed;
        } else {
            this.sessionLock.lock();

            try {
                Iterator iterator = this.sessions.entrySet().iterator();

                while(iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry)iterator.next();
                    if (entry == null) {
                        iterator.remove();
                    } else {
                        MediaSession session = (MediaSession)entry.getValue();
                        if (1 == session.getStreamType()) {
                            long sessionId = session.getSessionId();
                            if (userId != sessionId && this.pickLeastLoadedQueue(session.getKey()) == queueIndex) {
                                session.requestData(queueIndex);
                            }
                        }
                    }
                }
            } finally {
                this.sessionLock.unlock();
            }

            return 0;
        }
    }

    private int handleDataPacket(byte[] bytes, int length) {
        if (length <= 3200) {
            this.routeToSession(bytes,length);
        }

        return 0;
    }

    private void removeAllSessions() {
        IDecoder callback = this.getCallback();
        if (callback != null) {
            long localId = callback.getLocalUserId();
            ArrayList<Long> keys = new ArrayList<>();
            this.sessionLock.lock();

            try {
                Iterator iterator = this.sessions.entrySet().iterator();

                while(iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry)iterator.next();
                    if (entry == null) {
                        iterator.remove();
                    } else {
                        keys.add((Long)entry.getKey());
                    }
                }

                for (Long key : keys) {
                    this.removeUserSession(localId, key);
                }
            } finally {
                this.sessionLock.unlock();
            }

        }
    }

    @Override
    public void onPacket(byte[] bytes, int length, Info info, byte streamType, long key) {
        IDecoder callback = this.getCallback();
        if (callback != null) {
            byte[] message = new byte[length + 64];
            MsgBuffer writer = new MsgBuffer(message, message.length, false);
            writer.writeInt(callback.getRoomId());
            writer.writeLong(key);
            writer.writeByte(info.category);
            writer.writeBool(info.enabled);
            writer.writeShort(info.sequence);
            writer.writeInt(info.offset);
            if (info.enabled) {
                writer.writeShort(info.cols);
                writer.writeShort(info.rows);
            }
            writer.writeRaw(bytes,length);
            callback.decodeWithInfo('\u0005', (short)0, (short)3001, message, writer.getPosition(), false, info);
        }
    }

    @Override
    public long getLocalUserId() {
        IDecoder callback = this.getCallback();
        long result = 0L;
        if (callback != null) {
            result = callback.getLocalUserId();
        }

        return result;
    }

    @Override
    public int onNotification(int type, byte[] bytes, int length) {
        int result = 0;
        long userId;
        long key;
        short status;
        short queueIndex;
        short extra;
        MsgBuffer reader;
        switch(type) {
            case 3000:
                result = this.handleDataPacket(bytes, length);
                break;
            case 3001:
                result = this.handleSessionPacket(bytes,length);
                break;
            case 3004:
                result = this.handleBatchNotification(bytes,length);
                break;
            case 45000:
            case 45003:
                reader = new MsgBuffer(bytes,length, true);
                userId = reader.readLong();
                status = reader.readShort();
                queueIndex = reader.readShort();
                extra = reader.readShort();
                if (45000 == type) {
                    result = this.updateSessionValue(userId, status, queueIndex, extra);
                } else {
                    result = this.onUserOffline(userId, status, queueIndex, extra);
                }
                break;
            case 45204:
                reader = new MsgBuffer(bytes,length, true);
                userId = reader.readLong();
                key = reader.readLong();
                result = this.prepareDecoder(userId, key);
                break;
            case 45207:
                reader = new MsgBuffer(bytes,length, true);
                userId = reader.readLong();
                key = reader.readLong();
                result = this.releaseUserVideo(userId, key);
                break;
            case 45209:
                reader = new MsgBuffer(bytes,length, true);
                userId = reader.readLong();
                key = reader.readLong();
                this.sessionLock.lock();

                try {
                    result = this.removeUserSession(userId, key);
                } finally {
                    this.sessionLock.unlock();
                }

                return result;
            case 45217:
            case 45218:
                reader = new MsgBuffer(bytes,length, true);
                userId = reader.readLong();
                key = reader.readLong();
                if (45217 == type) {
                    result = this.openUserSession(userId, key);
                } else {
                    result = this.removeSessionDecoder(userId, key);
                }
                break;
            case 45235:
            case 45236:
                reader = new MsgBuffer(bytes,length, true);
                userId = reader.readLong();
                key = reader.readLong();
                if (45235 == type) {
                    result = this.openTaggedSession(userId, key, reader.readString(false));
                } else {
                    result = this.removeDecoder(userId, key);
                }
                break;
            case 45261:
                reader = new MsgBuffer(bytes,length, true);
                userId = reader.readLong();
                int userStatus = reader.readInt();
                int statusValue = reader.readInt();
                this.updateUserStatus(userId, userStatus, statusValue);
        }

        return result;
    }

    private void createAudioManager() {
        this.audioLock.lock();

        AudioCaptureManager audio;
        try {
            audio = this.audioManager = new AudioCaptureManager();
        } finally {
            this.audioLock.unlock();
        }

        audio.start(this);
    }

    private void createRenderer() {
        this.renderLock.lock();

        VideoCoreManager created;
        try {
            created = this.renderer = new VideoCoreManager();
        } finally {
            this.renderLock.unlock();
        }

        created.attachSink(this, this.videoStopped);
    }

    private void releaseRenderer() {
        VideoCoreManager released;
        this.renderLock.lock();

        try {
            released = this.renderer;
            this.renderer = null;
        } finally {
            this.renderLock.unlock();
        }

        if (released != null) {
            released.releaseAll();
        }

    }

    private void releaseAudio() {
        AudioCaptureManager released;
        this.audioLock.lock();

        try {
            released = this.audioManager;
            this.audioManager = null;
        } finally {
            this.audioLock.unlock();
        }

        if (released != null) {
            released.stop();
        }

    }

    private IDecoder getCallback() {
        this.callbackLock.lock();

        IDecoder current;
        try {
            current = this.callback;
        } finally {
            this.callbackLock.unlock();
        }

        return current;
    }

    private void setCallback(IDecoder newCallback) {
        this.callbackLock.lock();

        try {
            this.callback = newCallback;
        } finally {
            this.callbackLock.unlock();
        }

    }

    VideoCoreManager getRenderer() {
        this.renderLock.lock();

        try {
            return this.renderer;
        } finally {
            this.renderLock.unlock();
        }
    }

    AudioCaptureManager getAudioManager() {
        this.audioLock.lock();

        try {
            return this.audioManager;
        } finally {
            this.audioLock.unlock();
        }
    }

    private void clearSessions() {
        this.sessionLock.lock();

        try {
            Iterator iterator = this.sessions.entrySet().iterator();

            while(iterator.hasNext()) {
                Map.Entry entry = (Map.Entry)iterator.next();
                if (entry == null) {
                    iterator.remove();
                } else {
                    ((MediaSession)entry.getValue()).pushState();
                }
            }
        } finally {
            this.sessionLock.unlock();
        }

    }

    private int openSessionWithData(long userId, long key, String data) {
        IDecoder callback = this.getCallback();
        if (callback == null) {
            return WHError.errNotFind;
        } else {
            long audioKey = TimeUtil.makeKey(TimeUtil.getUserId(key), TimeUtil.getMediaType(key), (byte)0);
            this.sessionLock.lock();

            try {
                if (1 == TimeUtil.getChannel(key)) {
                    // Iterate a copy: removeUserSession removes entries from the map.
                    Iterator iterator = new HashMap(this.sessions).entrySet().iterator();

                    while(iterator.hasNext()) {
                        Map.Entry entry = (Map.Entry)iterator.next();
                        if (entry == null) {
                            iterator.remove();
                        } else {
                            MediaSession existing = (MediaSession)entry.getValue();
                            if (existing == null) {
                                iterator.remove();
                            } else if (existing.getStreamType() == 0 && TimeUtil.getChannel(existing.getKey()) == 1) {
                                if (existing.getSessionId() != TimeUtil.getUserId(key)) {
                                    this.removeUserSession(existing.getSessionId(), existing.getKey());
                                } else {
                                    long targetId = TimeUtil.getUserId(key);
                                    long extraKey = TimeUtil.makeKey(targetId, (byte)1, (byte)15);
                                    if (this.sessions.containsKey(extraKey)) {
                                        this.removeUserSession(targetId, extraKey);
                                    }
                                }
                            }
                        }
                    }
                }

                MediaSession session = null;
                if (this.sessions.containsKey(audioKey)) {
                    this.removePendingRequests(audioKey);
                    session = this.sessions.get(audioKey);
                    if (session != null) {
                        session.flushState();
                        session.syncState();
                    }
                }

                if (session == null) {
                    session = new AudioSession(callback, TimeUtil.getUserId(audioKey), TimeUtil.getMediaType(audioKey), (byte)0, this);
                    ((AudioSession)session).syncState();
                    this.sessions.put(audioKey, session);
                }

                session.setFlag((byte)TimeUtil.getChannel(key));
                session.onMessage(data);
            } finally {
                this.sessionLock.unlock();
            }

            return 0;
        }
    }

    private void routeToSession(byte[] bytes, int length) {
        MsgBuffer reader = new MsgBuffer(bytes,length, true);
        reader.readInt();
        long key = reader.readLong();
        this.sessionLock.lock();

        try {
            if (this.sessions.containsKey(key)) {
                MediaSession session = this.sessions.get(key);
                if (session != null) {
                    session.handleData(bytes,length);
                }
            }
        } finally {
            this.sessionLock.unlock();
        }

    }

    private void removePendingRequests(long key) {
        this.pendingLock.lock();

        try {
            if (this.pendingRequests.size() > 0) {
                Iterator iterator = this.pendingRequests.iterator();

                while(iterator.hasNext()) {
                    Blob blob = (Blob)iterator.next();
                    if (blob == null) {
                        iterator.remove();
                    } else if (key == MsgBuffer.bytesToLong(blob.bytes, 4)) {
                        iterator.remove();
                    }
                }
            }
        } finally {
            this.pendingLock.unlock();
        }

    }

    // Returns the queue already holding the key, otherwise adds the key to the shortest queue.
    private short pickLeastLoadedQueue(long key) {
        short index = 0;
        int minSize = 255;
        short selected = 0;
        this.queueLock.lock();

        try {
            try {
                while (index < 4) {
                    LinkedList<Long> queue = this.userQueues.get(index);

                    for (Long value : queue) {
                        if (value == key) {
                            return index;
                        }
                    }

                    if (minSize > queue.size()) {
                        minSize = queue.size();
                        selected = index;
                    }

                    ++index;
                }

                this.userQueues.get(selected).add(Long.valueOf(key));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            this.queueLock.unlock();
        }

        return selected;
    }

    static class AudioShowTask implements Runnable {
        long timestamp;
        int audioLevel;
        LinkedList<IAudioShowListener> listeners;
        boolean pending;
        ReentrantLock lock;

        AudioShowTask() {
            this.pending = true;
            this.lock = new ReentrantLock();
        }

        @Override
        public void run() {
            this.lock.lock();

            try {
                if (!this.pending) {
                    return;
                }

                Iterator iterator = this.listeners.iterator();

                while(iterator.hasNext()) {
                    IAudioShowListener listener = (IAudioShowListener)iterator.next();
                    listener.onAudioShow(this.timestamp, this.audioLevel);
                }

                this.pending = false;
            } finally {
                this.lock.unlock();
            }

        }

        private void prepare(long timestamp, int audioLevel, LinkedList<IAudioShowListener> listeners) {
            this.lock.lock();

            try {
                this.timestamp = timestamp;
                this.audioLevel = audioLevel;
                this.listeners = listeners;
                this.pending = true;
            } finally {
                this.lock.unlock();
            }

        }
    }
}
