/*
 * Connects remote audio packets and local microphone capture to one native AudioStream. pushData
 * queues each remote node's packets in sequence order. A CaptureThread loop, sleeping 10 ms
 * between passes, writes queued packets to the stream, reports per-node levels, and reads local
 * mic data that it forwards to the sink as numbered frames while solo mode is on and the mic is
 * unmuted. Each long id maps to a stream node number, and rebuildStream recreates the stream and
 * gives every id a fresh node when the input device state changes. start creates the stream and
 * thread, and stop ends both and clears the maps.
 */
package app.media.audio;

import android.media.AudioDeviceInfo;

import app.device.AudioDeviceMonitor;
import app.device.TimeUtil;

import com.wh2007.base.thread.work.WorkThreadManager;
import com.wh2007.media.inter.IAudioDataSink;
import com.wh2007.media.stream.AudioStream;
import com.wh2007.open.utils.DeviceUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;
import com.wh2007.include.WHError;

public class AudioCaptureManager implements AudioDeviceMonitor.DeviceChangeListener {
    private int handle;
    /**
     * Defaults to 60. setAecDelay keeps it within 30 to 100, and start and rebuildStream pass it
     * to each new stream.
     */
    private int aecDelayMs;

    private CaptureThread captureThread;
    private AudioStream stream;

    /**
     * Set by addNode and cleared by removeNode, each only when called with solo true. The capture
     * thread forwards mic data only while it is set.
     */
    private volatile boolean soloMode;          // audio solo mode
    private volatile boolean micMuted;          // mic mute
    private volatile boolean speakerMuted;          // speaker mute
    private volatile IAudioDataSink sink;         // data sink for micro phone

    /**
     * Time of the last level pass, which lets reportLevels run at most once per 50 ms.
     */
    private long lastTickMs;
    /**
     * Id whose level reportLevels reads from the local mic instead of a remote node, and the id
     * passed with each captured frame. It is 0 after stop or after a solo removeNode.
     */
    private long soloNodeId;

    /**
     * One received remote audio payload. urgent becomes 1 on the queue head when a packet arrives
     * while its queue already holds 20 or more, which lets pumpPackets write the head without
     * waiting out a sequence gap.
     */
    static class AudioPacket {
        byte data[];
        int seq;
        int length;
        int urgent = 0;

        AudioPacket(byte data[], int seq, int length) {
            this.data = data;
            this.seq = seq;
            this.length = length;
        }
    }

    /**
     * Per-node ordering state for pumpPackets. lastSeq -1 means nothing has been written yet, so
     * the first head packet passes whatever its sequence. waiting marks a gap that has been held
     * since lastTimeMs.
     */
    static class NodeState {
        int lastSeq = -1;
        long lastTimeMs = 0;
        boolean waiting = false;
    }

    /**
     * Node number to its pending packets in ascending seq order. It is guarded by queueLock and
     * filled by pushData.
     */
    private HashMap<Integer, LinkedList<AudioPacket>> packetQueues;
    /**
     * Node number to NodeState. It is read and written only in pumpPackets on the capture thread,
     * so it takes no lock.
     */
    private HashMap<Integer, NodeState> nodeStates;
    /**
     * Node number to the last level sent to the sink, so reportLevels sends only changes. It is
     * used only on the capture thread.
     */
    private HashMap<Integer, Integer> lastLevels;
    /**
     * Session id to stream node number, guarded by nodeLock. A value of -1 means the id was added
     * while no stream existed.
     */
    private HashMap<Long, Integer> nodeIds;

    /**
     * Reused copies of nodeIds taken under nodeLock, so reportLevels and pumpPackets can iterate
     * without holding that lock.
     */
    private HashMap<Long, Integer> levelSnapshot;
    private HashMap<Long, Integer> syncSnapshot;

    /**
     * sinkLock guards sink, queueLock guards packetQueues, muteLock guards the solo and mute
     * fields, nodeLock guards nodeIds, and streamLock guards stream, handle and aecDelayMs. Where
     * locks nest, streamLock is taken first.
     */
    private ReentrantLock sinkLock;
    private ReentrantLock queueLock;
    private ReentrantLock muteLock;
    private ReentrantLock nodeLock;
    private ReentrantLock streamLock;

    public AudioCaptureManager() {
        this.handle = -1; // invalid handle
        this.aecDelayMs = 60;
        this.lastTickMs = 0;
        this.soloNodeId = 0;
        this.soloMode = false;
        this.micMuted = false;
        this.speakerMuted = false;
        this.stream = null;
        this.captureThread = null;
        this.sink = null;
        this.packetQueues = new HashMap<>();
        this.nodeStates = new HashMap<>();
        this.lastLevels = new HashMap<>();
        this.nodeIds = new HashMap<>();
        this.levelSnapshot = new HashMap<>();
        this.syncSnapshot = new HashMap<>();

        this.sinkLock = new ReentrantLock();
        this.queueLock = new ReentrantLock();
        this.muteLock = new ReentrantLock();
        this.nodeLock = new ReentrantLock();
        this.streamLock = new ReentrantLock();
    }

    /**
     * Stores the sink, creates the stream if needed and queues a new CaptureThread. Throws
     * NullPointerException for a null sink and returns errFailed when Create gives -1. Otherwise
     * it returns 0, even if an exception was caught and printed.
     */
    public int start(IAudioDataSink sink) {
        if (sink == null) {
            throw new NullPointerException("IAudioCaptureSink can't be null !");
        }

        if (DeviceUtil.isAndroidM()) {
            AudioDeviceMonitor.addOnAudioDeviceChangeListener(this);
        }

        this.sink = sink;

        try {
            this.streamLock.lock();
            try {
                if (this.stream == null) {
                    this.stream = new AudioStream();
                }

                this.handle = this.stream.Create(0);
                if (this.handle == -1) {
                    return WHError.errFailed;
                }
                // A delay set through setAecDelay before start takes effect here.
                this.stream.SetAECMDelay(this.handle, this.aecDelayMs);
            } finally {
                this.streamLock.unlock();
            }

            this.captureThread = new CaptureThread();
            WorkThreadManager.queueEvent(this.captureThread);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public void stop() {
        if (DeviceUtil.isAndroidM()) {
            AudioDeviceMonitor.removeOnAudioDeviceChangeListener(this);
        }

        if (this.captureThread != null) {
            // The thread checks this flag only at the top of each pass, so it may finish one more
            // pass after stop returns. Each step of that pass checks for a null stream or sink.
            this.captureThread.running = false;
        }

        this.captureThread = null;

        this.sinkLock.lock();
        try {
            this.sink = null;
        } finally {
            this.sinkLock.unlock();
        }

        this.streamLock.lock();
        try {
            if (this.stream != null) {
                if (this.handle != -1) {
                    this.stream.Destroy(this.handle);
                }
                this.stream = null;
            }
            this.handle = -1;
        } finally {
            this.streamLock.unlock();
        }

        // Ids are cleared here, unlike in releaseStream, so a later start begins with no nodes.
        this.nodeLock.lock();
        try {
            this.nodeIds.clear();
        } finally {
            this.nodeLock.unlock();
        }

        this.queueLock.lock();
        try {
            this.packetQueues.clear();
        } finally {
            this.queueLock.unlock();
        }

        this.soloNodeId = 0;
    }

    /**
     * Out-of-range values fall back to 60, with both bounds allowed: 25 becomes 60 and 100 stays
     * 100. The value is stored even without a stream and applied when one is created.
     */
    public void setAecDelay(int delay) {
        if (delay < 30 || delay > 100) { // delay is (30 - 100)
            delay = 60;
        }

        this.streamLock.lock();
        try {
            this.aecDelayMs = delay;

            if ((this.stream == null) || (-1 == this.handle)) {
                return;
            }

            this.stream.SetAECMDelay(this.handle, this.aecDelayMs);
        } finally {
            this.streamLock.unlock();
        }
    }

    /**
     * Destroys the stream, creates a new one and gives every known id a fresh node, since node
     * numbers from the old stream no longer apply. It then reapplies both mute flags and, outside
     * streamLock, reports each id's new node to the sink through setAudioParams. If creation fails
     * it returns errFailed and leaves nodeIds with the old numbers. It also returns errFailed when
     * there is no sink, but the stream is then already rebuilt.
     */
    public int rebuildStream() {
        IAudioDataSink callback;
        Iterator<?> iter;

        HashMap<Long, Integer> oldNodes = new HashMap<>();

        this.streamLock.lock();
        try {
            if (this.stream != null) {
                if (this.handle != -1) {
                    this.stream.Destroy(this.handle);
                }
                this.stream = null;
            }
            this.handle = -1;

            this.stream = new AudioStream();

            this.handle = this.stream.Create(0);
            if (this.handle == -1) {
                return WHError.errFailed;
            }
            this.stream.SetAECMDelay(this.handle, this.aecDelayMs);

            this.nodeLock.lock();
            try {
                // The map is copied first because the loop below refills nodeIds with the new node
                // numbers.
                HashMap<Long, Integer> dump = new HashMap<>(this.nodeIds);
                this.nodeIds.clear();

                iter = dump.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<Long, Integer> entry = (Map.Entry<Long, Integer>) iter.next();
                    if ((entry == null) || (entry.getKey() == null) || (entry.getValue() == null)) {
                        iter.remove();
                        continue;
                    }

                    long id = entry.getKey();
                    int node = this.stream.AddNode(this.handle);

                    this.nodeIds.put(id, node);
                    oldNodes.put(id, node);
                }
            } finally {
                this.nodeLock.unlock();
            }

            // Applies the stored mute flags to the new stream, so a mute set earlier through
            // setEnabled carries over into the rebuilt stream.
            this.muteLock.lock();
            try {
                this.stream.SetVolumeInMute(this.handle, this.micMuted);
                this.stream.SetVolumeOutMute(this.handle, this.speakerMuted);
            } finally {
                this.muteLock.unlock();
            }
        } finally {
            this.streamLock.unlock();
        }

        // The sink is read after streamLock is released, so setAudioParams runs with no lock held.
        callback = getSink();
        if (callback == null) {
            return WHError.errFailed;
        }

        iter = oldNodes.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<Long, Integer> entry = (Map.Entry<Long, Integer>) iter.next();
            if ((entry == null) || (entry.getKey() == null) || (entry.getValue() == null)) {
                iter.remove();
                continue;
            }

            callback.setAudioParams(entry.getKey(), entry.getValue());
        }

        return 0;
    }

    /**
     * Unlike stop, this keeps nodeIds so that rebuildStream can give each id a new node. Queues
     * are cleared because they are keyed by the old node numbers.
     */
    public int releaseStream() {
        this.streamLock.lock();
        try {
            if (this.stream != null) {
                if (this.handle != -1) {
                    this.stream.Destroy(this.handle);
                }
                this.stream = null;
            }
            this.handle = -1;
        } finally {
            this.streamLock.unlock();
        }

        this.queueLock.lock();
        try {
            this.packetQueues.clear();
        } finally {
            this.queueLock.unlock();
        }
        return 0;
    }

    /**
     * Returns the existing node for a known id without touching solo state. Otherwise it records
     * solo state when asked, adds a stream node and stores it. With no stream it stores and
     * returns -1.
     */
    public int addNode(boolean solo, long id) {
        int result = -1;

        int node = findNodeId(id);
        // A stored -1 also reads as absent here, so a later call retries the add once a stream
        // exists.
        if (node == -1) {
            if (solo) {
                this.muteLock.lock();
                try {
                    this.soloNodeId = id;
                    this.soloMode = true;
                } finally {
                    this.muteLock.unlock();
                }
            }

            this.streamLock.lock();
            try {
                if ((this.stream != null) && (this.handle != -1)) {
                    result = this.stream.AddNode(this.handle);
                }
            } finally {
                this.streamLock.unlock();
            }
            this.nodeLock.lock();
            try {
                this.nodeIds.put(id, result);
            } finally {
                this.nodeLock.unlock();
            }
        } else {
            result = node;
        }
        return result;
    }

    private int findNodeId(long id) {
        this.nodeLock.lock();
        try {
            Integer node = this.nodeIds.get(id);
            if (node == null) {
                return -1;
            }
            return node;
        } finally {
            this.nodeLock.unlock();
        }
    }

    /**
     * Removes by both keys: the stream node and its queue by node, and the map entry by id. solo
     * true clears the solo state whatever the id.
     */
    public void removeNode(int node, boolean solo, long id) {
        if (solo) {
            this.muteLock.lock();
            try {
                this.soloNodeId = 0;
                this.soloMode = false;
            } finally {
                this.muteLock.unlock();
            }

        }

        this.streamLock.lock();
        try {
            if ((this.stream != null) && (this.handle != -1)) {
                this.stream.RemoveNode(this.handle, node);
            }
        } finally {
            this.streamLock.unlock();
        }

        this.nodeLock.lock();
        try {
            this.nodeIds.remove(id);
        } finally {
            this.nodeLock.unlock();
        }

        this.queueLock.lock();
        try {
            this.packetQueues.remove(node);
        } finally {
            this.queueLock.unlock();
        }
    }

    /**
     * Returns errFailed without a stream and 0 otherwise. It also returns 0 when the id has no
     * valid node, and the packet is then dropped. The packet is queued under the node argument,
     * not under the node stored for id.
     */
    public int pushData(byte[] data, int length, int node, long id, int seq) {
        int result = 0;

        this.streamLock.lock();
        try {
            if (this.stream == null) {
                return WHError.errFailed;
            }
            if (this.handle == -1)
                return WHError.errFailed;
        } finally {
            this.streamLock.unlock();
        }

        this.nodeLock.lock();
        try {
            boolean valid = (this.nodeIds.containsKey(id)) && ((this.nodeIds.get(id) != null) && (this.nodeIds.get(id) != -1));
            if (!valid) {
                return result;
            }
        } finally {
            this.nodeLock.unlock();
        }


        AudioPacket packet = new AudioPacket(data, seq, length);

        this.queueLock.lock();
        try {
            LinkedList<AudioPacket> queue = this.packetQueues.get(node);

            // The first packet for a node creates its queue.
            if (queue == null) {
                queue = new LinkedList<>();
                queue.add(packet);
                this.packetQueues.put(node, queue);
            } else if (queue.size() < 20) {
                insertSorted(packet, queue);
            } else {
                // The queue is not trimmed: with 20 or more queued, the new packet is still
                // inserted and the head is marked urgent. Example: with 20 queued, a 21st arrives,
                // and pumpPackets writes the head no later than one pass after it finds a gap,
                // instead of after 200 ms.
                insertSorted(packet, queue);

                AudioPacket head = queue.get(0);
                head.urgent = 1;
            }
        } finally {
            this.queueLock.unlock();
        }
        return result;
    }

    /**
     * Keeps the queue ascending by seq. It scans from the tail for the last packet with a smaller
     * seq and inserts after it. Example: into [3, 5, 9], seq 6 stops at 5 and goes to index 2,
     * giving [3, 5, 6, 9], and seq 10 goes to the end. A packet with an equal seq lands before the
     * existing one.
     */
    private static void insertSorted(AudioPacket packet, LinkedList<AudioPacket> queue) {
        if (queue == null) {
            return;
        }

        if (queue.isEmpty()) {
            queue.add(packet);
            return;
        }

        int index, size;
        AudioPacket p;

        size = queue.size() - 1;
        for (index = size; index >= 0; index--) {
            p = queue.get(index);
            if (packet.seq > p.seq) {
                index++;
                break;
            }
        }

        // no smaller sequence found: insert at the head
        if (index < 0) {
            index = 0;
        }

        if (index >= queue.size()) {
            queue.add(packet);
        } else {
            queue.add(index, packet);
        }
    }

    /**
     * Type 3 is the mic and type 4 the speaker. Other types do nothing and return 0. The stored
     * flag is the inverse of enabled: 1 stores false, and 0 stores true. Returns -4235 without a
     * stream, and the stored flag is then left unchanged.
     */
    public int setEnabled(int type, int enabled) {
        int result = 0;
        boolean muted;

        if (3 == type) {
            this.muteLock.lock();

            if (enabled == 1) {
                muted = false;
            } else if (enabled == 0) {
                muted = true;
            } else {
                muted = false;
            }

            this.muteLock.unlock();

            this.streamLock.lock();
            try {
                if (this.stream == null) {
                    return WHError.errAudioClosed;
                }

                // The field is updated only after this native call, and rebuildStream copies it to
                // any new stream.
                this.stream.SetVolumeInMute(this.handle, muted);
            } finally {
                this.streamLock.unlock();
            }

            this.muteLock.lock();
            try {
                this.micMuted = muted;
            } finally {
                this.muteLock.unlock();
            }
        } else if (4 == type) {
            this.muteLock.lock();

            if (enabled == 1) {
                muted = false;
            } else if (enabled == 0) {
                muted = true;
            } else {
                muted = false;
            }

            this.muteLock.unlock();

            this.streamLock.lock();
            try {
                if (this.stream == null) {
                    return WHError.errAudioClosed;
                }

                this.stream.SetVolumeOutMute(this.handle, muted);
            } finally {
                this.streamLock.unlock();
            }

            this.muteLock.lock();
            try {
                this.speakerMuted = muted;
            } finally {
                this.muteLock.unlock();
            }
        }

        return result;
    }

    /**
     * Returns 0 without a stream. Otherwise it inverts the stored flag, so setEnabled(type, 1)
     * reads back 1.
     */
    public int getEnabled(int type) {
        // Types other than 3 and 4 return 0.
        int result = 0;

        this.streamLock.lock();
        try {
            if (this.stream == null) {
                return 0;
            }
        } finally {
            this.streamLock.unlock();
        }

        if (3 == type) {
            this.muteLock.lock();
            try {
                result = this.micMuted ? 0 : 1;
            } finally {
                this.muteLock.unlock();
            }
        } else if (4 == type) {
            this.muteLock.lock();
            try {
                result = this.speakerMuted ? 0 : 1;
            } finally {
                this.muteLock.unlock();
            }
        }

        return result;
    }

    /**
     * Read under streamLock because setAecDelay writes it under that lock.
     */
    public int getAecDelay() {
        this.streamLock.lock();
        try {
            return this.aecDelayMs;
        } finally {
            this.streamLock.unlock();
        }
    }

    /**
     * Runs at most once per 50 ms. For each id it reads a level from the stream: the node's level
     * for remote ids, or the local mic level for soloNodeId unless the mic is muted. A positive
     * level that differs from the last one sent for that node goes to the sink's stopAudio, with a
     * key built from the id.
     */
    private void reportLevels() {
        long stamp = System.currentTimeMillis();
        // Example: after a pass at 1000 ms, a call at 1030 returns and a call at 1060 runs.
        if (stamp - this.lastTickMs < 50) {
            return;
        }

        this.lastTickMs = stamp;

        this.nodeLock.lock();
        try {
            this.levelSnapshot.clear();
            this.levelSnapshot.putAll(this.nodeIds);
        } finally {
            this.nodeLock.unlock();
        }

        Iterator<?> iter = this.levelSnapshot.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<Long, Integer> entry = (Map.Entry<Long, Integer>) iter.next();
            if ((entry == null) || (entry.getKey() == null) || (entry.getValue() == null)) {
                iter.remove();
                continue;
            }

            long id = entry.getKey();
            int node = entry.getValue();

            this.muteLock.lock();
            boolean muted;
            try {
                muted = this.micMuted;
            } finally {
                this.muteLock.unlock();
            }
            int level = 0;

            this.streamLock.lock();
            try {
                if (this.stream != null) {
                    if (id != this.soloNodeId) {
                        level = this.stream.GetMax(this.handle, node);
                    } else if (!muted) {
                        level = this.stream.GetLocalMax(this.handle);
                    }
                }
            } finally {
                this.streamLock.unlock();
            }

            if (level > 0) {
                // Repeated or zero levels are not sent. A level of 0 also leaves lastLevels
                // unchanged, so the same nonzero level seen again after silence is not resent.
                if (!this.lastLevels.containsKey(node) || ((this.lastLevels.get(node) == null) || (this.lastLevels.get(node) != level))) {
                    this.lastLevels.put(node, level);

                    IAudioDataSink callback = getSink();
                    if (callback != null) { // show the sound level
                        callback.stopAudio(TimeUtil.makeKey(TimeUtil.getUserId(id), (byte) 1, (byte) 0), level);
                    }
                }
            }
        }
    }

    @Override
    public void onInputStateChanged(boolean isInUse) {
        // releaseStream runs first so that the queues keyed by the old node numbers are cleared.
        // The return codes of both calls are ignored.
        releaseStream();
        rebuildStream();
    }

    @Override
    public void onOutputStateChanged(boolean isInUse) {

    }

    @Override
    public void onDevicesAdded(AudioDeviceInfo[] infos) {
    }

    @Override
    public void onDevicesRemoved(AudioDeviceInfo[] infos) {
    }


    /**
     * stop clears sink under the same lock, so a caller gets either the current sink or null once
     * stop has run.
     */
    private IAudioDataSink getSink() {
        this.sinkLock.lock();
        try {
            return this.sink;
        } finally {
            this.sinkLock.unlock();
        }
    }

    /**
     * Writes at most one queued packet per node per call, in ascending seq order, and holds back a
     * packet that follows a sequence gap as the comment below explains.
     */
    private void pumpPackets() {
        this.streamLock.lock();
        try {
            if (this.stream == null) {
                return;
            }
            if (this.handle == -1) {
                return;
            }
        } finally {
            this.streamLock.unlock();
        }

        long now = System.currentTimeMillis();

        this.nodeLock.lock();
        try {
            this.syncSnapshot.clear();
            this.syncSnapshot.putAll(this.nodeIds);
        } finally {
            this.nodeLock.unlock();
        }

        Iterator<?> iter = this.syncSnapshot.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<Long, Integer> entry = (Map.Entry<Long, Integer>) iter.next();
            if ((entry == null) || (entry.getKey() == null) || (entry.getValue() == null)) {
                iter.remove();
                continue;
            }

            int node = entry.getValue();

            NodeState state = this.nodeStates.get(node);
            if (state == null) {
                state = new NodeState();
                this.nodeStates.put(node, state);
            }

            this.queueLock.lock();
            AudioPacket packet;
            boolean send;
            try {
                LinkedList<AudioPacket> queue = this.packetQueues.get(node);
                if ((queue == null) || queue.isEmpty()) {
                    // The continue still runs the finally block, so queueLock is released.
                    continue;
                }

                packet = queue.get(0);

                if (!state.waiting) {
                    // A gap holds the node for up to 200 ms. Example: with lastSeq 10 and head 12,
                    // it waits. After 200 ms, or once the head is urgent, 12 is written and
                    // lastSeq becomes 12. The sender wraps from 30001 to 0.
                    if ((state.lastSeq != -1) && ((state.lastSeq + 1) % 30002 != packet.seq)) {
                        state.waiting = true;
                        state.lastTimeMs = now;
                        send = false;
                    } else {
                        state.waiting = false;
                        state.lastTimeMs = now;
                        send = true;
                    }
                } else if (now - state.lastTimeMs > 200) {
                    state.waiting = false;
                    state.lastTimeMs = now;
                    send = true;
                } else if ((packet.urgent == 1) || ((state.lastSeq + 1) % 30002 == packet.seq)) {
                    state.waiting = false;
                    state.lastTimeMs = now;
                    send = true;
                } else {
                    send = false;
                }

                if (send) {
                    // Only a written packet leaves the queue and updates lastSeq. A held packet
                    // stays at the head for the next pass.
                    packet = queue.removeFirst();
                    state.lastSeq = packet.seq;
                }
            } finally {
                this.queueLock.unlock();
            }

            if (send) {
                this.streamLock.lock();
                try {
                    // If stop or releaseStream cleared the stream since the first check, the
                    // remaining nodes are skipped in this pass.
                    if (this.stream == null) {
                        return;
                    }
                    this.stream.WriteData(this.handle, node, packet.data, packet.length);
                } finally {
                    this.streamLock.unlock();
                }
            }
        }
    }

    /**
     * Background loop queued by start. Each pass writes pending remote packets, reports levels and
     * reads up to 1600 bytes of local capture, which it sends to the sink with a frame header when
     * allowed. A pass that ends in an exception prints it and moves straight to the next pass
     * without sleeping.
     */
    class CaptureThread implements Runnable {
        AudioFrameHeader frame;
        short seqNum;
        int timestamp;

        long idleMs;
        volatile boolean running;

        CaptureThread() {
            this.seqNum = 0;
            this.timestamp = 0;
            this.idleMs = 0L;
            this.running = true;
            this.frame = new AudioFrameHeader();
        }

        @Override
        public void run() {
            android.os.Process.setThreadPriority(-19); // urgent audio priority

            byte[] buffer = new byte[1600];

            while (this.running) {
                try {
                    pumpPackets();
                    reportLevels();

                    int length = 0;
                    streamLock.lock();
                    try {
                        if (stream != null) {
                            length = stream.GetData(handle, buffer);
                        }
                    } finally {
                        streamLock.unlock();
                    }

                    // With no captured data or no stream, the thread sleeps and tries again.
                    if (length <= 0) {
                        this.idleMs += 10L;
                        Thread.sleep(10L);
                        continue;
                    }

                    IAudioDataSink callback = getSink();

                    boolean valid;
                    muteLock.lock();
                    try {
                        // Mic data goes out only while a solo node is active, the mic is unmuted
                        // and a sink is set. Otherwise the captured bytes are discarded.
                        valid = soloMode && !micMuted && callback != null;
                    } finally {
                        muteLock.unlock();
                    }
                    if (!valid) {
                        this.idleMs += 10L;
                        Thread.sleep(10L);
                        continue;
                    }

                    if (length <= 1600) {
                        // The timestamp advances by 50 per sent frame. Discarded reads advance
                        // neither it nor seqNum.
                        this.timestamp += 50;

                        this.frame.sequence = this.seqNum;
                        this.frame.marker = -53;
                        this.frame.timestamp = this.timestamp;

                        callback.onAudioData(buffer, length, this.frame, soloNodeId);

                        // The post-increment tests the old value. seqNum 30000 becomes 30001, and
                        // after 30001 is sent it becomes 0, so sequences run from 0 to 30001. That
                        // is the same range pumpPackets expects.
                        if ((this.seqNum++) > 30000) {
                            this.seqNum = 0;
                        }
                    }

                    this.idleMs += 10L;
                    Thread.sleep(10L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
