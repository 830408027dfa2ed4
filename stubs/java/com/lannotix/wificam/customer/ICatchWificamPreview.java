// Stand-in for the Wi-Fi camera SDK's preview client (placeholder written for the panorama SDK:
// it has no stream to give; the Wi-Fi camera stand-in replaces it).
package com.lannotix.wificam.customer;

import com.lannotix.wificam.customer.exception.IchStreamNotSupportException;
import com.lannotix.wificam.customer.exception.IchTryAgainException;
import com.lannotix.wificam.customer.type.ICatchFrameBuffer;
import com.lannotix.wificam.customer.type.ICatchPreviewMode;
import com.lannotix.wificam.customer.type.ICatchStreamParam;
import com.lannotix.wificam.customer.type.ICatchVideoFormat;

public class ICatchWificamPreview {
    public boolean start(ICatchStreamParam param, ICatchPreviewMode mode, boolean enableAudio) throws IchStreamNotSupportException {
        throw new IchStreamNotSupportException("No preview stream in this stand-in.");
    }

    public boolean getNextVideoFrame(ICatchFrameBuffer buffer) throws IchTryAgainException {
        return false;
    }

    public ICatchVideoFormat getVideoFormat() {
        return null;
    }

    public boolean stop() {
        return true;
    }
}
