/*
 * Contract for a media manager: initial binds an IDecoder, unInitial undoes it and isNotInit
 * reports that state. The remaining calls read or set audio values, the AEC delay and video
 * status, feed local frames and notifications, update user status, and return per-session
 * RenderAdapter objects.
 */
package com.wh2007.media.inter;

import com.wh2007.media.videocore.RenderAdapter;

public interface IMediaManager {
    int initial(IDecoder decoder);

    void unInitial();

    int closeAudio();

    int getAecDelay();

    int getVideoStatus();

    int getAudioInfo(int varId);

    int onSend(short pinId);

    boolean isNotInit();

    RenderAdapter getRenderAdapter(long sessionId, byte mask);

    int restartAudio();

    int setVoiceOnly(int state);

    int setAecDelay(int delay);

    int setVideoStatus(int status);

    int setAudioInfo(int varId, int value);

    int onNotification(int type, byte[] data, int length);

    int updateUserStatus(long sessionId, int status, int secType);

    int onHandlerLocalData(int frameType, int format, byte[] data, int length, int width, int height, boolean mirror, int rotation);

    void addAudioShowListener(IAudioShowListener listener);
    void removeAudioShowListener(IAudioShowListener listener);
}
