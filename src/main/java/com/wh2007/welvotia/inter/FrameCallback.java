/*
 * Pushes frames with size, rotation, flip and key-frame flag, reports sample status, and pulls a
 * frame within a timeout.
 */
package com.wh2007.welvotia.inter;

public interface FrameCallback {
    void onFrame(byte[] frameData, int width, int height, int rotation, int flip, boolean isKeyFrame);

    void onSample(short status);

    byte[] getFrame(int timeout);
}
