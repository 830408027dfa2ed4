// Stand-in for the Wi-Fi camera SDK's session (placeholder written for the panorama SDK; the
// Wi-Fi camera stand-in replaces it).
package com.lannotix.wificam.customer;

import com.lannotix.wificam.customer.exception.IchInvalidSessionException;

public class ICatchWificamSession {
    private final ICatchWificamPreview preview = new ICatchWificamPreview();
    private final ICatchWificamVideoPlayback videoPlayback = new ICatchWificamVideoPlayback();
    private final ICatchWificamControl control = new ICatchWificamControl();

    public boolean checkConnection() throws IchInvalidSessionException {
        return false;
    }

    public ICatchWificamPreview getPreviewClient() throws IchInvalidSessionException {
        return preview;
    }

    public ICatchWificamVideoPlayback getVideoPlaybackClient() throws IchInvalidSessionException {
        return videoPlayback;
    }

    public ICatchWificamControl getControlClient() {
        return control;
    }
}
