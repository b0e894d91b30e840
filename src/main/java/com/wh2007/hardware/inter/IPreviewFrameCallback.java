/*
 * Frame delivery from a preview: each frame carries a byte array and separate Y, U, V buffers with
 * strides, format, rotation and mirror flags.
 */
package com.wh2007.hardware.inter;

import java.nio.ByteBuffer;

public interface IPreviewFrameCallback {
    void onPreviewFrame(int cameraType, int cameraIndex, int width, int height, int size, byte[] data, ByteBuffer yBuffer, ByteBuffer uBuffer, ByteBuffer vBuffer, int rowStride, int pixelStride, int format, int rotation, boolean mirror, boolean isFrontCamera);

    void onPreviewSizeChanged(int width, int height);

    void onPreviewError(int errorCode, int cameraType, int cameraIndex);
}
