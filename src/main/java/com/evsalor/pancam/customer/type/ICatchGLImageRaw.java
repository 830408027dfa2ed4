package com.evsalor.pancam.customer.type;

/**
 * Raw RGBA pixels (4 bytes a pixel) of an image for the renderer.
 */
public class ICatchGLImageRaw {
    private final int imageW;
    private final int imageH;
    private final byte[] buffer;

    /**
     * Nothing checks buffer.length against imageW*imageH*4, e.g. 640x480 needs 1,228,800 bytes.
     * The array is kept, not copied.
     */
    public ICatchGLImageRaw(int imageW, int imageH, byte[] buffer) {
        this.imageW = imageW;
        this.imageH = imageH;
        this.buffer = buffer;
    }

    public int getImageW() {
        return imageW;
    }

    public int getImageH() {
        return imageH;
    }

    public byte[] getBuffer() {
        return buffer;
    }
}
