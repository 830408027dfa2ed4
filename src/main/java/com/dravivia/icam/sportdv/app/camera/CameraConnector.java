/*
 * Keeps one static session for the whole app, guarded by the class lock, and hands out its control
 * and preview clients to the camera classes. Other classes call getControl or getPreview on each
 * use instead of keeping a client, so they always reach whatever session is open now. Call connect
 * before anything else. With no session, or when the SDK throws IchInvalidSessionException, the
 * accessors answer null or false instead of throwing.
 */
package com.dravivia.icam.sportdv.app.camera;

import android.util.Log;

import com.lannotix.wificam.customer.ICatchWificamControl;
import com.lannotix.wificam.customer.ICatchWificamPreview;
import com.lannotix.wificam.customer.ICatchWificamSession;
import com.lannotix.wificam.customer.exception.IchInvalidSessionException;

/**
 * The one session to the Wi-Fi SDK camera, shared by every screen. The camera's address is the
 * setting "wificam.host" (a system property), 192.168.1.1 unless set.
 */
public class CameraConnector {
    private static final String TAG = "CameraConnector";
    public static final String HOST_PROPERTY = "wificam.host";
    public static final String DEFAULT_HOST = "192.168.1.1";
    private static ICatchWificamSession session;

    public static String getCameraHost() {
        return System.getProperty(HOST_PROPERTY, DEFAULT_HOST);
    }

    public static boolean connect() {
        return connect(getCameraHost());
    }

    /**
     * Any open session is closed before the new attempt, so a failed connect leaves no session at
     * all, not the old one.
     */
    public static synchronized boolean connect(String address) {
        if (session != null) {
            session.disconnect();
            session = null;
        }
        ICatchWificamSession s = new ICatchWificamSession();
        if (!s.connect(address)) {
            Log.e(TAG, "connect failed: " + address);
            return false;
        }
        // The session is stored only after the SDK connect succeeds, so getControl never returns a
        // client of a half-open session.
        session = s;
        return true;
    }

    public static synchronized boolean isConnected() {
        if (session == null) {
            return false;
        }
        try {
            // A session the SDK calls invalid counts as not connected, the same as having no
            // session.
            return session.checkConnection();
        } catch (IchInvalidSessionException e) {
            return false;
        }
    }

    public static boolean isSessionActive() {
        return isConnected();
    }

    /** Closes the session; true when no session is left open. */
    public static synchronized boolean disconnect() {
        if (session != null) {
            session.disconnect();
            session = null;
        }
        // Always true, whether or not a session was open, so callers can close more than once.
        return true;
    }

    public static boolean destroySession() {
        return disconnect();
    }

    public static boolean releaseSession() {
        return disconnect();
    }

    /**
     * Synchronized with connect and disconnect, so the client comes from the session as it stands,
     * not one being replaced.
     */
    public static synchronized ICatchWificamPreview getPreview() {
        try {
            return session == null ? null : session.getPreviewClient();
        } catch (IchInvalidSessionException e) {
            return null;
        }
    }

    public static synchronized ICatchWificamControl getControl() {
        try {
            return session == null ? null : session.getControlClient();
        } catch (IchInvalidSessionException e) {
            return null;
        }
    }
}
