/*
 * Holds a video stream's codec, MIME type and size, together with buffer-sizing fields; codec,
 * type and size are final, and maxInputSize is derived from the size.
 */
package com.lannotix.wificam.customer.type;

/** Format of a video stream: codec (41 is H.264), MIME type and size. */
public class ICatchVideoFormat {
    private final int codec;
    private final String mineType;
    private final int videoW;
    private final int videoH;
    private int csd_0_size;
    private int csd_1_size;
    private long durationUs;
    private int maxInputSize;

    public ICatchVideoFormat(int codec, String mineType, int videoW, int videoH) {
        this.codec = codec;
        this.mineType = mineType;
        this.videoW = videoW;
        this.videoH = videoH;
        // Width × height × 4: 1920x1080 gives 8,294,400. The product is an int, so sizes above
        // about 536 million pixels wrap around.
        this.maxInputSize = videoW * videoH * 4;
    }

    public int getCodec() {
        return codec;
    }

    public String getMineType() {
        return mineType;
    }

    public int getVideoW() {
        return videoW;
    }

    public int getVideoH() {
        return videoH;
    }

    public int getCsd_0_size() {
        return csd_0_size;
    }

    public int getCsd_1_size() {
        return csd_1_size;
    }

    public long getDurationUs() {
        return durationUs;
    }

    public int getMaxInputSize() {
        return maxInputSize;
    }
}
