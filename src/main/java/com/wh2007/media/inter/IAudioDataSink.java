/*
 * Callback contract for a session's audio: a format setup call, data frames carrying an
 * AudioFrameHeader and timestamp, then a stop call.
 */
package com.wh2007.media.inter;

import app.media.audio.AudioFrameHeader;

public interface IAudioDataSink {
        int setAudioParams(long sessionId, int format);

        int onAudioData(byte[] data, int length, AudioFrameHeader header, long timestamp);

        int stopAudio(long sessionId, int extra);
    }
