/*
 * Callback contract that reports an int show value for a session.
 */
package com.wh2007.media.inter;

public interface IAudioShowListener {
    void onAudioShow(long sessionId,int show);
}
