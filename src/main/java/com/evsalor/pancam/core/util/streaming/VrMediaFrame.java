/*
 * Mutable holder that pairs a frame's byte buffer with a size and a timestamp. It keeps the given
 * buffer reference as is, and the size is stored separately from the buffer's own limit.
 */
package com.evsalor.pancam.core.util.streaming;

import java.nio.ByteBuffer;

/**
 * Media frame.
 */
public class VrMediaFrame {
    private ByteBuffer frame;
    private int frameSize;
    private long frameTime;

    public VrMediaFrame() {
    }

    public ByteBuffer getFrame() {
        return frame;
    }

    public int getFrameSize() {
        return frameSize;
    }

    public long getFrameTime() {
        return frameTime;
    }

    public void setFrame(ByteBuffer frame) {
        this.frame = frame;
    }

    public void setFrameSize(int frameSize) {
        this.frameSize = frameSize;
    }

    public void setFrameTime(long frameTime) {
        this.frameTime = frameTime;
    }
}
