package session;

import com.evsalor.pancam.customer.ICatchPancamSession;
import com.evsalor.pancam.customer.ICatchPancamVideoPlayback;
import com.lannotix.wificam.customer.ICatchWificamSession;
import com.lannotix.wificam.customer.exception.IchInvalidSessionException;

import camera.DeviceSession;
import panorama.PanoramaSession;
import camera.PlaybackControl;

/**
 * One connection to the 360 camera: its panorama SDK session (rendering) and its camera session
 * (files and streams), with the playback control and file access over them.
 */
public class SessionHolder {
    private final PanoramaSession panorama;
    private final ICatchPancamSession panoramaSession;
    private final ICatchWificamSession cameraSession;
    private PlaybackControl playbackControl;
    private DeviceSession deviceSession;

    public SessionHolder(PanoramaSession panorama, ICatchWificamSession cameraSession, ICatchPancamSession panoramaSession) {
        this.panorama = panorama;
        this.panoramaSession = panoramaSession;
        this.cameraSession = cameraSession;
    }

    /** Whether the camera session is open. */
    public boolean isConnected() {
        try {
            // A null camera session, as in a holder from a failed open, reads as not connected.
            return cameraSession != null && cameraSession.checkConnection();
        } catch (IchInvalidSessionException e) {
            return false;
        }
    }

    /**
     * Made once per holder and reused; its playback is null when no panorama session was prepared.
     */
    public synchronized PlaybackControl getPlaybackControl() {
        if (playbackControl == null) {
            ICatchPancamVideoPlayback playback = panoramaSession == null ? null
                    : (ICatchPancamVideoPlayback) panoramaSession.getVideoPlayback();
            playbackControl = new PlaybackControl(playback, cameraSession);
        }
        return playbackControl;
    }

    /**
     * Made once per holder and reused.
     */
    public synchronized DeviceSession getDeviceSession() {
        if (deviceSession == null) {
            deviceSession = new DeviceSession(cameraSession);
        }
        return deviceSession;
    }

    /** Ends both sessions. */
    public synchronized void close() {
        // Each part is skipped when null, as in a holder from a failed open.
        if (panorama != null) {
            panorama.destroySession();
        }
        if (cameraSession != null) {
            cameraSession.disconnect();
        }
    }

    /** The camera session, for the live preview's stream and the camera's commands. */
    public ICatchWificamSession getCameraSession() {
        return cameraSession;
    }

    /** The panorama SDK session the live preview renders in; null when it was not prepared. */
    public ICatchPancamSession getPanoramaSession() {
        return panoramaSession;
    }
}
