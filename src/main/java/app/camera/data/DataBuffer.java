package app.camera.data;

/**
 * A byte buffer that a native call fills: a frame (size and presentation time in seconds) or a
 * file (valid size).
 */
public class DataBuffer {
    private final byte[] buffer;
    private int frameSize;
    private double presentationTime;
    private int validSize;

    /**
     * The capacity is fixed. frameSize or validSize says how many leading bytes the last fill
     * holds; bytes after that are left from earlier fills.
     */
    public DataBuffer(int size) {
        this.buffer = new byte[size];
    }

    public byte[] getBuffer() {
        return buffer;
    }

    public void setFrameSize(int frameSize) {
        this.frameSize = frameSize;
    }

    public void setPresentationTime(double presentationTime) {
        this.presentationTime = presentationTime;
    }

    public void setValidSize(int validSize) {
        this.validSize = validSize;
    }
}
