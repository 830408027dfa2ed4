package com.lannotix.wificam.customer.type;

/**
 * Format of a video stream: codec (41 = H.264, 64 = MJPG), MIME type, size and the decoder hints.
 */
public class ICatchVideoFormat {
    private final int codec;
    private final String mineType;
    private final int videoW;
    private final int videoH;
    private final int csd0Size;
    private final int csd1Size;
    private final long durationUs;
    private final int maxInputSize;

    public ICatchVideoFormat(int codec, String mineType, int videoW, int videoH, int csd0Size, int csd1Size,
                             long durationUs, int maxInputSize) {
        this.codec = codec;
        this.mineType = mineType;
        this.videoW = videoW;
        this.videoH = videoH;
        this.csd0Size = csd0Size;
        this.csd1Size = csd1Size;
        this.durationUs = durationUs;
        this.maxInputSize = maxInputSize;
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
        return csd0Size;
    }

    public int getCsd_1_size() {
        return csd1Size;
    }

    public long getDurationUs() {
        return durationUs;
    }

    public int getMaxInputSize() {
        return maxInputSize;
    }
}
