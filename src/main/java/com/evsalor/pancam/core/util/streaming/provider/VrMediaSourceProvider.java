/*
 * Declares the lifecycle a frame source follows: init, then frames pulled through one of two
 * getFrame forms, with getMediaFormat and getStreamingLength describing the stream, and release at
 * the end.
 */
package com.evsalor.pancam.core.util.streaming.provider;

import android.media.MediaFormat;

import com.lannotix.wificam.customer.exception.IchTryAgainException;
import com.lannotix.wificam.customer.type.ICatchFrameBuffer;
import com.evsalor.pancam.core.util.streaming.VrMediaFrame;

public interface VrMediaSourceProvider {
    boolean init();

    boolean release();

    boolean frameAvailable();

    boolean getFrame(ICatchFrameBuffer buffer) throws IchTryAgainException;

    boolean getFrame(VrMediaFrame frame) throws IchTryAgainException;

    MediaFormat getMediaFormat();

    double getStreamingLength();
}
