/*
 * Controls the preview stream and reads its size and audio. It holds no state of its own: each
 * call fetches the preview client from CameraConnector again, so it follows a reconnect. Each
 * start method passes its stream settings to one private start. The two MJPG names take MJPG
 * settings and the two H.264 names take H.264 settings. Failures come back as false or 0 instead
 * of exceptions, so callers must check the result. Width, height and audio read 0 or false when
 * there is no session.
 */
package com.dravivia.icam.sportdv.app.camera.control;

import android.util.Log;

import com.dravivia.icam.sportdv.app.camera.CameraConnector;
import com.lannotix.wificam.customer.ICatchWificamPreview;
import com.lannotix.wificam.customer.type.ICatchFrameBuffer;
import com.lannotix.wificam.customer.type.ICatchH264StreamParam;
import com.lannotix.wificam.customer.type.ICatchMJPGStreamParam;
import com.lannotix.wificam.customer.type.ICatchPreviewMode;
import com.lannotix.wificam.customer.type.ICatchStreamParam;

/**
 * Opens and closes the camera's preview stream and reports its size. Every instance works on the
 * one shared session, so the Preview view sees the stream that a screen started.
 */
public class PreviewStream {
    private static final String TAG = "PreviewStream";

    /**
     * Any exception from the SDK start is logged and turned into false, so no failure reaches the
     * calling screen.
     */
    private boolean start(ICatchStreamParam param, ICatchPreviewMode mode) {
        ICatchWificamPreview preview = CameraConnector.getPreview();
        if (preview == null) {
            return false;
        }
        try {
            return preview.start(param, mode, false);
        } catch (Exception e) {
            Log.e(TAG, "start stream: " + e);
            return false;
        }
    }

    public boolean startMediaStream(ICatchMJPGStreamParam param, ICatchPreviewMode mode) {
        return start(param, mode);
    }

    public boolean startMjpgStream(ICatchMJPGStreamParam param, ICatchPreviewMode mode) {
        return start(param, mode);
    }

    public boolean startH264Stream(ICatchH264StreamParam param, ICatchPreviewMode mode) {
        return start(param, mode);
    }

    public boolean startStream(ICatchH264StreamParam param, ICatchPreviewMode mode) {
        return start(param, mode);
    }

    /** Stops the stream; true also when none was running. */
    public boolean stopMediaStream() {
        // With no session there is nothing to stop, and the method still answers true.
        ICatchWificamPreview preview = CameraConnector.getPreview();
        if (preview != null) {
            preview.stop();
        }
        return true;
    }

    public boolean stopStream() {
        return stopMediaStream();
    }

    public int getVideoWidth() {
        ICatchWificamPreview preview = CameraConnector.getPreview();
        try {
            // An exception while reading the format counts like a missing session and gives 0.
            return preview == null ? 0 : preview.getVideoFormat().getVideoW();
        } catch (Exception e) {
            return 0;
        }
    }

    public int getVideoHeight() {
        ICatchWificamPreview preview = CameraConnector.getPreview();
        try {
            return preview == null ? 0 : preview.getVideoFormat().getVideoH();
        } catch (Exception e) {
            return 0;
        }
    }

    public boolean hasAudioStream() {
        ICatchWificamPreview preview = CameraConnector.getPreview();
        return preview != null && preview.containsAudioStream();
    }

    /** Reads the next audio frame (44.1 kHz stereo PCM16); false when there is none. */
    public boolean getNextAudioFrame(ICatchFrameBuffer buffer) {
        ICatchWificamPreview preview = CameraConnector.getPreview();
        try {
            // With no session it answers false and leaves the buffer as it was.
            return preview != null && preview.getNextAudioFrame(buffer);
        } catch (Exception e) {
            // The frame size is set to 0 on a failed read, so a caller that reads the buffer
            // anyway sees an empty frame, not the size of an earlier one.
            buffer.setFrameSize(0);
            return false;
        }
    }
}
