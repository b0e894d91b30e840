package com.fentavo.hzxwremotevideo.navigator;

/**
 * Focus changes arrive as four separate callbacks. Output device changes arrive only through
 * onAudioTypeChange.
 */
public interface OnAudioChangeListener {
    void onAudioFocusGain();

    void onAudioFocusLossTransient();

    void onAudioFocusDuck();

    void onAudioFocusLossForever();

    /**
     * @param audioDeviceType the type of audio output device changed.
     * @param isConnect       whether the audio device is connected or disconnected.
     */
    void onAudioTypeChange(int audioDeviceType, boolean isConnect);
}
