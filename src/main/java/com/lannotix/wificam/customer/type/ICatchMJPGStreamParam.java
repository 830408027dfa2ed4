/*
 * MJPG stream parameters whose command line is built from the frame size, so width and height feed
 * both getCmdLineParam and the size getters.
 */
package com.lannotix.wificam.customer.type;

/**
 * MJPG stream parameter: width and height, 640x360 unless given.
 */
public class ICatchMJPGStreamParam implements ICatchStreamParam {
    private final ICatchFrameSize frameSize;

    public ICatchMJPGStreamParam() {
        this(640, 360);
    }

    public ICatchMJPGStreamParam(int width, int height) {
        frameSize = new ICatchFrameSize(width, height);
    }

    @Override
    public String getCmdLineParam() {
        // The command line is the toString text, so changing toString changes the text used to
        // open the stream.
        return toString();
    }

    @Override
    public int getVideoWidth() {
        return frameSize.getFrameWidth();
    }

    @Override
    public int getVideoHeight() {
        return frameSize.getFrameHeight();
    }

    public String toString() {
        // With the defaults this gives "IMPL=SDK;CODEC=MJPG;W=640;H=360;".
        return "IMPL=SDK;CODEC=MJPG;W=" + frameSize.getFrameWidth() + ";H=" + frameSize.getFrameHeight() + ";";
    }
}
