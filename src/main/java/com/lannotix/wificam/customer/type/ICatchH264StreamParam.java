package com.lannotix.wificam.customer.type;

/**
 * <p>H264 Stream parameter includes width, height ,bitrate and fps</p>
 */

public class ICatchH264StreamParam  implements ICatchStreamParam {

    private int bitrate;
    private int fps;

    private ICatchFrameSize frameSize;

    /**
     * @internal
     */
    public ICatchH264StreamParam(int width, int height, int bitrate, int fps) {
        frameSize = new ICatchFrameSize(width, height);
        this.bitrate = bitrate;
        this.fps = fps;
    }

    /**
     * @internal
     */
    @Override
    public String getCmdLineParam() {
        return toString();
    }

    /**
     * @internal
     */
    @Override
    public int getVideoHeight() {
        return  frameSize.getFrameHeight();
    }

    /**
     * @internal
     */
    @Override
    public int getVideoWidth() {
        return frameSize.getFrameWidth();
    }

    /**
     * @internal
     */
    public String toString()
    {
        // Each key=value pair ends with ";". For example, 1280x720 with the defaults gives
        // "IMPL=SDK;CODEC=H264;W=1280;H=720;BR=5000000;FPS=30;".
        return "IMPL=SDK;CODEC=H264;W=" +
                frameSize.getFrameWidth() + ";H=" +
                frameSize.getFrameHeight() + ";BR=" +
                bitrate +  ";FPS=" +
                fps + ";";
    }

    /**
     * @internal
     */
    public ICatchH264StreamParam(int width, int height) {

        frameSize = new ICatchFrameSize(width, height);
        // The default bitrate is 5 * 1000000 = 5000000, and the default frame rate is 30.
        bitrate = 5 * 1000000;
        fps = 30;
    }

    /**
     * @internal
     */
    public ICatchH264StreamParam() {
        // The frame size is the app's preview size, 640x360, with the default bitrate and fps.
        frameSize = new ICatchFrameSize(640, 360);
        bitrate = 5 * 1000000;
        fps = 30;
    }
}
