package com.lannotix.wificam.customer.type;

/**
 * Parameters of a camera stream: the command line that opens it and the video size it carries.
 */
public interface ICatchStreamParam {
    /**
     * This returns the text the stream is opened with. ICatchMJPGStreamParam returns its
     * toString().
     */
    String getCmdLineParam();

    int getVideoWidth();

    int getVideoHeight();
}
