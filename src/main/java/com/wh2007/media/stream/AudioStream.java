package com.wh2007.media.stream;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

import java.util.HashMap;

/**
 * All audio I/O of a meeting: the microphone through AudioRecord, cut into frames of 50 ms (16 kHz
 * mono 16-bit PCM, 1600 bytes), and one AudioTrack per remote node that plays the frames written
 * to it. Levels are the peak sample of the last frame, against 32767. One handle per instance.
 */
public class AudioStream {
    private static final int SAMPLE_RATE = 16000;
    private static final int FRAME_BYTES = 1600;

    private AudioRecord record;
    private byte[] frame = new byte[FRAME_BYTES];
    private int filled;
    private int localMax;
    private boolean inMute;
    private boolean outMute;
    private int aecmDelay;
    private int nextNode;
    private HashMap<Integer, AudioTrack> tracks = new HashMap<>();
    private HashMap<Integer, Integer> maxes = new HashMap<>();

    /**
     * Returns the handle, or -1 when the microphone can't be opened.
     */
    public int Create(int mode) {
        int size = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), FRAME_BYTES * 4);
        try {
            this.record = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
            if (this.record.getState() != AudioRecord.STATE_INITIALIZED) {
                Destroy(0);
                return -1;
            }
            this.record.startRecording();
        } catch (Exception e) {
            e.printStackTrace();
            Destroy(0);
            return -1;
        }
        return 0;
    }

    public void Destroy(int handle) {
        if (this.record != null) {
            this.record.release();
            this.record = null;
        }
        for (AudioTrack track : this.tracks.values()) {
            track.release();
        }
        this.tracks.clear();
    }

    public void SetAECMDelay(int handle, int ms) {
        this.aecmDelay = ms;
    }

    /**
     * Returns the node number of a new remote stream, or -1.
     */
    public int AddNode(int handle) {
        int size = Math.max(AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT), FRAME_BYTES * 4);
        try {
            AudioTrack track = new AudioTrack(AudioManager.STREAM_VOICE_CALL, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, size, AudioTrack.MODE_STREAM);
            track.setVolume(this.outMute ? 0f : 1f);
            track.play();
            this.tracks.put(this.nextNode, track);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        return this.nextNode++;
    }

    public void RemoveNode(int handle, int node) {
        AudioTrack track = this.tracks.remove(node);
        if (track != null) {
            track.release();
        }
        this.maxes.remove(node);
    }

    public void SetVolumeInMute(int handle, boolean mute) {
        this.inMute = mute;
    }

    public void SetVolumeOutMute(int handle, boolean mute) {
        this.outMute = mute;
        for (AudioTrack track : this.tracks.values()) {
            track.setVolume(mute ? 0f : 1f);
        }
    }

    public int GetMax(int handle, int node) {
        Integer max = this.maxes.get(node);
        return max == null ? 0 : max;
    }

    public int GetLocalMax(int handle) {
        return this.localMax;
    }

    /**
     * Plays one received frame on its node; returns the bytes taken, or -1 for an unknown node.
     */
    public int WriteData(int handle, int node, byte[] data, int len) {
        AudioTrack track = this.tracks.get(node);
        if (track == null) {
            return -1;
        }
        this.maxes.put(node, peak(data, len));
        return track.write(data, 0, len, AudioTrack.WRITE_NON_BLOCKING);
    }

    /**
     * Copies one captured frame into buf and returns its length, or 0 while the frame is not full.
     */
    public int GetData(int handle, byte[] buf) {
        if (this.record == null) {
            return 0;
        }
        int read = this.record.read(this.frame, this.filled, FRAME_BYTES - this.filled, AudioRecord.READ_NON_BLOCKING);
        if (read > 0) {
            this.filled += read;
        }
        if (this.filled < FRAME_BYTES) {
            return 0;
        }
        this.filled = 0;
        if (this.inMute) {
            java.util.Arrays.fill(this.frame, (byte) 0);
        }
        this.localMax = peak(this.frame, FRAME_BYTES);
        System.arraycopy(this.frame, 0, buf, 0, FRAME_BYTES);
        return FRAME_BYTES;
    }

    private static int peak(byte[] data, int len) {
        int max = 0;
        for (int i = 0; i + 1 < len; i += 2) {
            max = Math.max(max, Math.abs((short) ((data[i] & 0xFF) | (data[i + 1] << 8))));
        }
        return max;
    }
}
