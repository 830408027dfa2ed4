package com.evsalor.pancam.core.util.streaming.decoder;

import com.evsalor.pancam.core.util.streaming.provider.VrMediaSourceProvider;
import com.evsalor.pancam.customer.ICatchIPancamGL;
import com.evsalor.pancam.customer.exception.IchGLFormatNotSupportedException;
import com.evsalor.pancam.customer.exception.IchGLStreamPlayingEndedException;
import com.evsalor.pancam.customer.exception.IchGLStreamingInitFailedException;

import java.io.IOException;

public interface VrMediaDecoder {
    /**
     * The method startDecoder() used to start the decoding method.
     *
     * @param mediaSourceProvider - object of VrMediaSourceProvider, the streaming source provider.
     * @param iCatchIPancamGL     - object of ICatchIPancamGL.
     * @return the streaming length on success, zero or a negative number on error.
     * @throws IchGLFormatNotSupportedException
     * @see #stopDecoder()
     */
    double startDecoder(VrMediaSourceProvider mediaSourceProvider, ICatchIPancamGL iCatchIPancamGL) throws IchGLFormatNotSupportedException, IchGLStreamingInitFailedException, IOException;

    /**
     * The method decodeNext() used to decode one frame.
     *
     * @return current presentation time on success, a negative number on error.
     * @throws IchGLStreamPlayingEndedException if the streaming playback is end or not started.
     */
    double decodeNext() throws IchGLFormatNotSupportedException, IchGLStreamPlayingEndedException;

    /**
     * The method stopDecoder() used to stop the decoding method.
     *
     * @return true.
     * @see #startDecoder(VrMediaSourceProvider, ICatchIPancamGL)
     */
    boolean stopDecoder();

    /**
     * Frames whose presentation time in seconds is below this threshold are decoded but not
     * rendered; the threshold is kept in microseconds internally.
     */
    void setFilterPts(double ptsThreshold);

    /**
     * Returned by decodeNext() when a call produced no rendered frame; callers compare against -1,
     * so it must stay negative.
     */
    static final double INVALID_PRESENTATION = -1.0;
}
