/*
 * Static native conversions between RGB-style layouts, NV12/NV21, YV12 and I420, with clip, copy,
 * mirror and rotate variants. The native library loads when the class initialises, before any of
 * these methods can run. Each method writes its result into a dst array that the caller supplies.
 */
package com.wh2007.media.stream;

import java.nio.ByteBuffer;

public class ImageConvert {
    /**
     * Clip variants take separate source and destination sizes; ByteBuffer variants read from a
     * buffer instead of an array.
     */
    public static native void ABGRBufferToI420Clip(ByteBuffer src, int srcWidth, int srcHeight, int dstWidth, int dstHeight, byte[] dst);

    /**
     * Argument order differs: the RGB-style conversions here take (src, width, height, dst), while
     * most of the others take (src, dst, width, height).
     */
    public static native void ABGRToI420(byte[] src, int width, int height, byte[] dst);

    public static native void ABGRToI420Clip(byte[] src, int srcWidth, int srcHeight, int dstWidth, int dstHeight, byte[] dst);

    public static native void ARGBToI420(byte[] src, int width, int height, byte[] dst);

    public static native void ARGBToI420Clip(byte[] src, int srcWidth, int srcHeight, int dstWidth, int dstHeight, byte[] dst);

    public static native void BGRAToI420(byte[] src, int width, int height, byte[] dst);

    public static native void BGRAToI420Clip(byte[] src, int srcWidth, int srcHeight, int dstWidth, int dstHeight, byte[] dst);

    /**
     * Buffer copies also take the stride of the source.
     */
    public static native void I420BufferCopy(ByteBuffer src, byte[] dst, int width, int height, int stride);

    /**
     * The Y, U and V planes arrive as separate buffers and are written into one dst.
     */
    public static native void I420BufferCopyRotate(ByteBuffer srcY, ByteBuffer srcU, ByteBuffer srcV, int width, int height, byte[] dst, int rotation);

    /**
     * A 640x480 I420 dst needs 640*480*3/2 = 460800 bytes.
     */
    public static native void I420Copy(byte[] srcY, byte[] srcU, byte[] srcV, int width, int height, byte[] dst);

    public static native void I420Mirror(byte[] src, byte[] dst, int width, int height);

    public static native void I420Rotate(byte[] src, byte[] dst, int width, int height, int rotation);

    public static native void I420ToARGB(byte[] src, byte[] dst, int width, int height);

    public static native void NV12BufferToI420(ByteBuffer src, byte[] dst, int width, int height, int stride);

    public static native void NV12ToI420(byte[] src, byte[] dst, int width, int height);

    public static native void NV21BufferToI420(ByteBuffer src, byte[] dst, int width, int height, int stride);

    public static native void NV21BufferToI420Rotate(ByteBuffer srcY, ByteBuffer srcUV, byte[] dst, int width, int height, int rotation);

    public static native void NV21ToI420(byte[] src, byte[] dst, int width, int height);

    public static native void NV21ToI420Rotate(byte[] src, byte[] dst, int width, int height, int rotation);

    public static native void RGB565ToI420(byte[] src, int width, int height, byte[] dst);

    public static native void RGB565ToI420Rotate(byte[] src, int width, int height, byte[] dst, int rotation);

    public static native void RGBAToI420(byte[] src, int width, int height, byte[] dst);

    public static native void RGBAToI420Clip(byte[] src, int srcWidth, int srcHeight, int dstWidth, int dstHeight, byte[] dst);

    public static native void YV12BufferToI420(ByteBuffer src, byte[] dst, int width, int height, int stride);

    /**
     * Unlike the Clip methods above, YV12Clip places dst before the destination size.
     */
    public static native void YV12Clip(byte[] src, int srcWidth, int srcHeight, byte[] dst, int dstWidth, int dstHeight);

    public static native void YV12ToARGB(byte[] src, byte[] dst, int width, int height);

    public static native void YV12ToI420(byte[] src, byte[] dst, int width, int height);

    public static native void YV12ToI420Rotate(byte[] src, byte[] dst, int width, int height, int rotation);

    static {
        System.loadLibrary("ms2");
    }
}
