package session;

import com.dravivia.icam.sportdv.app.camera.CameraConnector;
import com.lannotix.wificam.customer.ICatchWificamSession;

import app.camera.transport.IpTransport;
import app.logging.FileLogger;
import panorama.PanoramaSession;

/**
 * The current connection to the 360 camera, opened on first use: a camera session to the Wi-Fi
 * camera's address (setting "wificam.host") and a panorama session to the panorama camera's
 * (setting "pancam.camera.address"); opened again once the camera session is lost.
 */
public class SessionManager {
    private static final String TAG = "SessionManager";
    private static SessionManager instance;
    private SessionHolder currentSession;

    public static synchronized SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    /** The open connection; a lost one is closed and opened again. */
    public synchronized SessionHolder getCurrentSession() {
        // A failed open still gives a holder, one that reads as not connected, so the next call
        // tries again.
        if (currentSession == null || !currentSession.isConnected()) {
            if (currentSession != null) {
                currentSession.close();
            }
            currentSession = open();
        }
        return currentSession;
    }

    private SessionHolder open() {
        ICatchWificamSession cameraSession = new ICatchWificamSession();
        if (!cameraSession.connect(CameraConnector.getCameraHost())) {
            FileLogger.logError(TAG, "camera session not opened");
            // All null, so isConnected is false and no control or playback is reached through it.
            return new SessionHolder(null, null, null);
        }
        PanoramaSession panoramaSession = new PanoramaSession();
        // A panorama failure still keeps the camera session; the holder stays connected without a
        // panorama session and is not reopened for that.
        boolean prepared = panoramaSession.prepareSession(
                new IpTransport(System.getProperty("pancam.camera.address", "192.168.1.1")));
        FileLogger.logInfo(TAG, "panorama session prepared: " + prepared);
        return new SessionHolder(prepared ? panoramaSession : null, cameraSession,
                prepared ? panoramaSession.getSession() : null);
    }
}
