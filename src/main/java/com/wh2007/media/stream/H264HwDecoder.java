/*
 * Decodes H.264 records with an Android MediaCodec hardware decoder and passes each decoded
 * picture, converted to I420, to an IFrameSink. decode pads the record's size to multiples of 16.
 * It recreates the codec through releaseCodec and createCodec when no codec is running or the
 * padded size changes. feedAndDrain then queues one input buffer and drains every output buffer
 * that is ready at that moment. The codec, its BufferInfo, the cached output format and the
 * isCreated and formatChanged flags are shared state that releaseCodec clears, so a failure leads
 * to a fresh codec on the next decode. Input bodies are returned to the session's h264 byte pool
 * after a successful feed, and output arrays are taken from its draw pool.
 */
package com.wh2007.media.stream;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.text.TextUtils;

import com.wh2007.base.memory.ByteArrayPoolManager;
import com.wh2007.include.data.Info;
import com.wh2007.include.data.Record;
import com.wh2007.media.inter.IFrameSink;
import com.wh2007.open.utils.DeviceUtil;
import com.wh2007.open.utils.LoggerUtil;

import java.nio.ByteBuffer;
import com.wh2007.include.WHError;

public class H264HwDecoder implements VideoDecoder {

    /**
     * Both branches give the AVC type string; the MediaFormat constant is only referenced on
     * Lollipop and later, where it exists.
     */
    private static final String MIME_TYPE = (!DeviceUtil.isAndroidLOLLIPOP()) ? "video/avc" : MediaFormat.MIMETYPE_VIDEO_AVC;

    private MediaCodec codec;

    private MediaCodec.BufferInfo bufferInfo;

    /**
     * Cached output format, read lazily on the first delivered frame and re-read after the codec
     * reports INFO_OUTPUT_FORMAT_CHANGED; its width, height and color format drive the conversion
     * of each output buffer.
     */
    private MediaFormat outputFormat;

    /**
     * Padded dimensions the running codec was configured with; a record whose padded size differs
     * triggers recreation in decode.
     */
    private int width = 0;
    private int height = 0;
    /**
     * Counts queued inputs; multiplied by 5 it becomes the presentation timestamp in microseconds,
     * so the fourth input is stamped 15.
     */
    private int frameIndex = 0;
    /**
     * Consecutive feeds that found no free input buffer within the one-second wait; reset to 0
     * whenever input is queued, and above 100 decode treats a -1 result as fatal.
     */
    private int idleCount = 0;

    /**
     * Used as the suffix of the byte-pool keys, so buffers are acquired from and released to
     * per-session pools, and passed to the listener with each frame.
     */
    private long sessionId = 0;

    private boolean isCreated = false;
    /**
     * Set when draining ends on INFO_OUTPUT_FORMAT_CHANGED, so the next delivered frame re-reads
     * outputFormat.
     */
    private boolean formatChanged = false;

    /**
     * Stays true until the first decode call whose feed does not fail, even if that call produced
     * no output; reported through isAwaitingFirstFrame.
     */
    private boolean firstFrame = true;

    private IFrameSink listener = null;

    /**
     * constructor
     * @param sessionId sessionId
     */
    public H264HwDecoder(long sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Clears the flags before touching the codec, so even if flush, stop or release throws, the
     * next decode sees isCreated false and builds a new codec. On an exception it still tries
     * release alone before dropping the reference.
     */
    private void releaseCodec() {
        isCreated = false;
        formatChanged = false;
        try {
            bufferInfo = null;
            outputFormat = null;
            if (codec != null) {
                codec.flush();
                codec.stop();
                codec.release();
                codec = null;
                if (!DeviceUtil.isAndroidLOLLIPOP()) {
                    System.gc();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (codec != null) {
                try {
                    codec.release();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            codec = null;
            bufferInfo = null;
        }
    }

    /**
     * set listener
     * @param listener frame sink listener
     */
    @Override
    public void setListener(IFrameSink listener) {
        this.listener = listener;
    }

    @Override
    public void logHardDecode() {
        LoggerUtil.e("H264Decoder", new String[]{"use hard decode"});
    }

    @Override
    public void release4() {
        releaseCodec();
    }

    @Override
    protected void finalize() {
        try {
            super.finalize();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public long getSessionID() {
        return sessionId;
    }

    @Override
    public boolean isAwaitingFirstFrame() {
        return firstFrame;
    }

    /**
     * Returns -1 for a null record and the WHError create or decode code on failure. Otherwise it
     * returns feedAndDrain's result, which is the number of frames delivered to the listener minus
     * one: 0 means one frame and -1 means none.
     */
    @Override
    public int decode(Record source) {
        if (source == null) {
            return -1;
        }
        Info header = source.header;
        int colsWidth = header.cols;
        int colsHeight = header.rows;
        // round both dimensions up to a multiple of 16
        if (colsWidth % 16 != 0 || colsHeight % 16 != 0) {
            colsWidth = colsWidth + 15;
            colsWidth = (colsWidth >> 4) << 4;
            int tempHeight = colsHeight + 15;
            colsHeight = (tempHeight >> 4) << 4;
        }

        // Recreation happens on first use, after any releaseCodec, or on a size change; width and
        // height are stored only after createCodec succeeds, so a failed creation is retried on
        // the next call. createCodec sets the isCreated field itself, and the local only carries
        // its result.
        if (!isCreated || colsWidth != width || colsHeight != height) {
            releaseCodec();
            boolean isCreated = createCodec(colsWidth, colsHeight);
            if (!isCreated) {
                LoggerUtil.e("H264Decoder", new String[]{"error h264 hw create failed !"});
                return WHError.errH264HWCreate;
            }
            width = colsWidth;
            height = colsHeight;
        }

        int count = -1;
        try {
            count = feedAndDrain(source.body, source.count, source);
            // A -1 alone is not an error, because it also means no output was ready yet. Only when
            // more than 100 consecutive feeds have found no input buffer is the codec released and
            // an error returned.
            if (count == -1 && idleCount > 100) {
                releaseCodec();
                LoggerUtil.e("H264Decoder", new String[]{"error h264 hw decode failed case input!"});
                return WHError.errH264HWDecode;
            }
            firstFrame = false;
        } catch (Exception e) {
            e.printStackTrace();
            releaseCodec();
            LoggerUtil.e("H264Decoder", new String[]{"error h264 hw decode failed !"});
            return WHError.errH264HWDecode;
        }

        // Reached only on success: the input body goes back to this session's h264 pool, so
        // callers should not touch source.body after a successful decode.
        ByteArrayPoolManager.getInstance().release("pool_key_data_h264_" + sessionId, source.body);

        return count;
    }

    /**
     * Copies bytes 0 to offset of source, where decode passes the record's byte count, into one
     * input buffer, waiting up to one second for a free buffer. It then drains output, first with
     * a 50 microsecond wait and then with none, until dequeueOutputBuffer returns a negative
     * status. Each output that carries data is converted and handed to the listener, which raises
     * the returned counter from its -1 start. When there is no codec, nothing is done and -1 is
     * returned.
     */
    private int feedAndDrain(byte[] source, int offset, Record record) throws Exception {
        int onDecoded = -1;
        if (codec != null && bufferInfo != null) {
            ByteBuffer[] inputBuffers = codec.getInputBuffers();
            int inputBufferId = codec.dequeueInputBuffer(1000000L);
            // If no input buffer is free within the timeout, this frame is not queued, idleCount
            // grows and no output is drained on this call.
            if (inputBufferId >= 0) {
                ByteBuffer buffer = inputBuffers[inputBufferId];
                buffer.clear();
                buffer.put(source, 0, offset);
                codec.queueInputBuffer(inputBufferId, 0, offset, frameIndex * 5, 0);
                frameIndex++;
                idleCount = 0;
                int outputBufferId = codec.dequeueOutputBuffer(bufferInfo, 50L);
                int colorFormat;
                while (outputBufferId >= 0) {
                    ByteBuffer[] outputBuffers;
                    ByteBuffer byteBuffer = null;
                    // Lollipop and later fetch the one output buffer by index; older versions
                    // index the array from getOutputBuffers after checking the index is in range.
                    if (DeviceUtil.isAndroidLOLLIPOP()) {
                        byteBuffer = codec.getOutputBuffer(outputBufferId);
                        if (byteBuffer != null) {
                            // Empty outputs, and any output while no listener is set, are not
                            // converted, but they are still released back to the codec below.
                            if (bufferInfo.size > 0) {
                                if (listener != null) {
                                    // Position and limit bound the valid bytes to offset through
                                    // offset plus size.
                                    byteBuffer.position(bufferInfo.offset);
                                    byteBuffer.limit(bufferInfo.offset + bufferInfo.size);
                                    if (formatChanged || outputFormat == null) {
                                        outputFormat = codec.getOutputFormat();
                                        formatChanged = false;
                                    }
                                    // The real width, height and color format come from the
                                    // codec's output format, which may differ from the padded size
                                    // and the planar format requested in createCodec.
                                    colorFormat = outputFormat.getInteger(MediaFormat.KEY_COLOR_FORMAT);
                                    int widthActual = outputFormat.getInteger(MediaFormat.KEY_WIDTH);
                                    int heightActual = outputFormat.getInteger(MediaFormat.KEY_HEIGHT);

                                    // The destination comes from the session's draw pool, sized to
                                    // the decoder output; RenderAdapter returns such arrays to the
                                    // same pool when it drops frames.
                                    byte[] dest = ByteArrayPoolManager.getInstance().acquire("pool_key_data_draw_" + sessionId, bufferInfo.size);
                                    // Each of the four supported YUV 4:2:0 layouts is rewritten as
                                    // I420 into dest; any other color format throws, which decode
                                    // turns into releasing the codec and returning
                                    // errH264HWDecode.
                                    switch (colorFormat) {
                                        case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
                                            ImageConvert.I420BufferCopy(byteBuffer, dest, bufferInfo.offset, widthActual, heightActual);
                                            break;
                                        case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar:
                                            ImageConvert.YV12BufferToI420(byteBuffer, dest, bufferInfo.offset, widthActual, heightActual);
                                            break;
                                        case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
                                            ImageConvert.NV12BufferToI420(byteBuffer, dest, bufferInfo.offset, widthActual, heightActual);
                                            break;
                                        case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar:
                                            ImageConvert.NV21BufferToI420(byteBuffer, dest, bufferInfo.offset, widthActual, heightActual);
                                            break;
                                        default:
                                            throw new Exception("error source format !");
                                    }

                                    // The result shares the input record's header object, so
                                    // setting cols and rows here also changes source.header to the
                                    // decoded size.
                                    Record result = new Record();
                                    result.header = record.header;
                                    result.header.cols = (short) widthActual;
                                    result.header.rows = (short) heightActual;
                                    result.body = dest;
                                    result.count = bufferInfo.size;
                                    listener.onFrameDecoded(sessionId, result);

                                    onDecoded++;
                                }
                            }
                        }
                    } else {
                        // Same conversion as the branch above, using the buffer array available
                        // before Lollipop.
                        outputBuffers = codec.getOutputBuffers();
                        if (outputBuffers.length > outputBufferId) {
                            if (bufferInfo.size > 0) {
                                if (listener != null) {
                                    byteBuffer = outputBuffers[outputBufferId];

                                    byteBuffer.position(bufferInfo.offset);
                                    byteBuffer.limit(bufferInfo.offset + bufferInfo.size);
                                    if (formatChanged || outputFormat == null) {
                                        outputFormat = codec.getOutputFormat();
                                        formatChanged = false;
                                    }
                                    colorFormat = outputFormat.getInteger(MediaFormat.KEY_COLOR_FORMAT);
                                    int widthActual = outputFormat.getInteger(MediaFormat.KEY_WIDTH);
                                    int heightActual = outputFormat.getInteger(MediaFormat.KEY_HEIGHT);

                                    byte[] dest = ByteArrayPoolManager.getInstance().acquire("pool_key_data_draw_" + sessionId, bufferInfo.size);
                                    switch (colorFormat) {
                                        case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
                                            ImageConvert.I420BufferCopy(byteBuffer, dest, bufferInfo.offset, widthActual, heightActual);
                                            break;
                                        case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar:
                                            ImageConvert.YV12BufferToI420(byteBuffer, dest, bufferInfo.offset, widthActual, heightActual);
                                            break;
                                        case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
                                            ImageConvert.NV12BufferToI420(byteBuffer, dest, bufferInfo.offset, widthActual, heightActual);
                                            break;
                                        case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar:
                                            ImageConvert.NV21BufferToI420(byteBuffer, dest, bufferInfo.offset, widthActual, heightActual);
                                            break;
                                        default:
                                            throw new Exception("error source format !");
                                    }

                                    Record result = new Record();
                                    result.header = record.header;
                                    result.header.cols = (short) widthActual;
                                    result.header.rows = (short) heightActual;
                                    result.body = dest;
                                    result.count = bufferInfo.size;
                                    listener.onFrameDecoded(sessionId, result);

                                    onDecoded++;
                                }
                            }
                        }
                    }
                    // Every dequeued output buffer is handed back, whether or not it was
                    // delivered, so the codec keeps buffers available for later output.
                    codec.releaseOutputBuffer(outputBufferId, true);
                    outputBufferId = codec.dequeueOutputBuffer(bufferInfo, 0L);
                }
                // The drain loop stops on any negative status; only a format change is recorded,
                // so the next delivered frame reads the new format.
                if (outputBufferId == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    formatChanged = true;
                }
            } else {
                idleCount++;
            }
        }

        return onDecoded;
    }

    /**
     * Creates, configures and starts a decoder for the padded size, setting isCreated only once
     * start succeeds; on any exception the partly built codec is released and false is returned.
     */
    private boolean createCodec(int width, int height) {
        boolean flag = false;
        try {
            codec = MediaCodec.createDecoderByType(MIME_TYPE);
            // From Jelly Bean MR2 the codec name is checked: a name that is empty, begins with
            // OMX.google or does not begin with OMX is refused, and decode then reports
            // errH264HWCreate.
            if (DeviceUtil.isAndroidJELLY_BEAN_MR2()) {
                String codecName = codec.getName();
                if (TextUtils.isEmpty(codecName)
                        || codecName.startsWith("OMX.google")
                        || !codecName.startsWith("OMX")) {
                    codec.release();
                    codec = null;
                    return flag;
                }
            }

            bufferInfo = new MediaCodec.BufferInfo();
            MediaFormat videoFormat = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
            // Planar YUV 4:2:0 is requested, but draining relies on whatever format the codec
            // actually reports.
            videoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar);
            // No output surface is given, so decoded pictures come back in byte buffers for
            // conversion.
            codec.configure(videoFormat, null, null, 0);
            codec.start();
            isCreated = true;
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
            if (codec != null) {
                try {
                    codec.release();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            codec = null;
            bufferInfo = null;
        }
        return flag;
    }

    @Override
    public boolean isSoftwareDecode() {
        return false;
    }
}
