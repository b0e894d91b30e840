package app.media.audio;

/**
 * Audio frame header
 */
public class AudioFrameHeader {
    /**
     * The capture thread reuses one instance for every mic frame it sends.
     */
    public byte marker;      // frame marker
    public short sequence;   // sequence
    public int timestamp;      // time stamp
}
