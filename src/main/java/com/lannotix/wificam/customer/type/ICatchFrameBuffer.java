package com.lannotix.wificam.customer.type;

/**
 * A holder for one frame. The fields start at zero, and the buffer is null until it is set or
 * passed to a constructor.
 */
public class ICatchFrameBuffer{

    private double presentationTime;
    private long decodeTime;
    /**
     * The frame size is kept apart from the buffer length, so it can be smaller than the array.
     */
    private int frameSize;
    private byte[] buffer;

    public ICatchFrameBuffer() {
    }

    /**Get the buffer used in this object
     * @return buffer
     */
    public byte[] getBuffer() {
        return buffer;
    }
    /**
     * <p>Get the value of decodeTime</p>
     * @return 	The time of decode.
     */
    public long getDecodeTime() {
        return decodeTime;
    }
    /**
     * <p>Get the value of frameSize</p>
     * @return 	The size of the frame.
     */
    public int getFrameSize() {
        return frameSize;
    }
    /**
     * <p>Get the value of presentationTime</p>
     * @return 	The presentation time.
     */
    public double getPresentationTime() {
        return presentationTime;
    }
    /**Set the buffer used in this object
     * @param buffer
     */
    public void setBuffer(byte[] buffer) {
        // The array is stored as given, not copied, so the caller and this object share it.
        this.buffer = buffer;
    }
    /**
     * <p>Set the decodeTime</p>
     * @param value
     */
    public void setDecodeTime(long value) {
        decodeTime = value;
    }
    /**
     * <p>Set the frameSize</p>
     * @param value
     */
    public void setFrameSize(int value) {
        frameSize = value;
    }

    /**
     * A negative size throws NegativeArraySizeException, and zero gives an empty array.
     */
    public ICatchFrameBuffer(int size) {
        buffer = new byte[size];
    }
    /**
     * <p>Set the presentationTime</p>
     * @param value
     */
    public void setPresentationTime(double value) {
        presentationTime = value;
    }
    public ICatchFrameBuffer(byte[] b) {
        // The array is kept without copying.
        buffer = b;
    }
}
