// Stand-in for the Wi-Fi camera SDK's session: opens a session on the in-memory SimulatedCamera
// at an address where it answers, and hands out its preview, video-playback and control clients.
package com.lannotix.wificam.customer;

import com.lannotix.wificam.customer.exception.IchInvalidSessionException;

public class ICatchWificamSession {
    private SimulatedCamera camera;
    private ICatchWificamPreview previewClient;
    private ICatchWificamVideoPlayback playbackClient;
    private ICatchWificamControl controlClient;

    /**
     * Opens the session. Only a loopback address or the one wificam.host names reaches the
     * simulated camera; any other address fails as an unreachable camera would.
     */
    public boolean connect(String address) {
        if (!SimulatedCamera.answersAt(address)) {
            return false;
        }
        camera = SimulatedCamera.get();
        if (!camera.openSession()) {
            camera = null;
            return false;
        }
        previewClient = new ICatchWificamPreview(camera);
        playbackClient = new ICatchWificamVideoPlayback(camera);
        controlClient = new ICatchWificamControl(camera);
        return true;
    }

    public boolean disconnect() {
        if (camera != null) {
            previewClient.stop();
            camera.closeSession();
            camera = null;
        }
        return true;
    }

    public boolean checkConnection() throws IchInvalidSessionException {
        check();
        return true;
    }

    public ICatchWificamPreview getPreviewClient() throws IchInvalidSessionException {
        check();
        return previewClient;
    }

    public ICatchWificamVideoPlayback getVideoPlaybackClient() throws IchInvalidSessionException {
        check();
        return playbackClient;
    }

    public ICatchWificamControl getControlClient() throws IchInvalidSessionException {
        check();
        return controlClient;
    }

    private void check() throws IchInvalidSessionException {
        if (camera == null || !camera.isReachable()) {
            throw new IchInvalidSessionException("session is not open");
        }
    }
}
