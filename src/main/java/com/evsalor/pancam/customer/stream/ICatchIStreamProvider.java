/*
 * Pull access to a stream: check which streams exist, read their formats, then fetch frames one at
 * a time into a DataBuffer.
 */
package com.evsalor.pancam.customer.stream;

import app.camera.data.AudioFormat;
import app.camera.data.DataBuffer;
import app.camera.data.PropertyItem;

/**
 * Raw frames and formats of a stream.
 */
public interface ICatchIStreamProvider {
    boolean containsAudioStream();

    boolean containsVideoStream();

    AudioFormat getAudioFormat();

    boolean getNextAudioFrame(DataBuffer out);

    boolean getNextVideoFrame(DataBuffer out);

    PropertyItem getVideoFormat();
}
