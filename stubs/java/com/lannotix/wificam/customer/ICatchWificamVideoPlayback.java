// Stand-in for the Wi-Fi camera SDK's video playback client (placeholder written for the
// panorama SDK: it has no files to play; the Wi-Fi camera stand-in replaces it).
package com.lannotix.wificam.customer;

import com.lannotix.wificam.customer.exception.IchCameraModeException;
import com.lannotix.wificam.customer.exception.IchInvalidSessionException;
import com.lannotix.wificam.customer.exception.IchSocketException;
import com.lannotix.wificam.customer.exception.IchStreamNotRunningException;
import com.lannotix.wificam.customer.exception.IchStreamNotSupportException;
import com.lannotix.wificam.customer.exception.IchTryAgainException;
import com.lannotix.wificam.customer.type.ICatchFile;
import com.lannotix.wificam.customer.type.ICatchFrameBuffer;
import com.lannotix.wificam.customer.type.ICatchVideoFormat;

public class ICatchWificamVideoPlayback {
    public boolean play(ICatchFile file, boolean disableAudio, boolean fromRemote) throws IchStreamNotSupportException {
        throw new IchStreamNotSupportException("No video files in this stand-in.");
    }

    public boolean getNextVideoFrame(ICatchFrameBuffer buffer) throws IchTryAgainException {
        return false;
    }

    public ICatchVideoFormat getVideoFormat() {
        return null;
    }

    public double getLength() throws IchSocketException, IchCameraModeException, IchInvalidSessionException, IchStreamNotRunningException {
        throw new IchStreamNotRunningException("No playback running.");
    }

    public boolean pause() {
        return false;
    }

    public boolean resume() {
        return false;
    }

    public boolean seek(double position) {
        return false;
    }

    public boolean stop() {
        return true;
    }
}
