package com.evsalor.pancam.customer;

import android.os.Build;

import com.evsalor.pancam.core.jni.JPancamSession;
import com.evsalor.pancam.core.util.VrLogger;
import com.evsalor.pancam.core.util.event.SDKEventHandleAPI;
import com.evsalor.pancam.customer.type.ICatchGLColor;
import com.evsalor.pancam.customer.type.ICatchGLDisplayPPI;
import com.evsalor.reliant.customer.exception.IchInvalidSessionException;
import com.evsalor.reliant.customer.exception.IchTransportException;

import app.camera.transport.BleTransport;
import app.camera.transport.IpTransport;
import app.camera.transport.Transport;
import app.camera.transport.UsbTransport;

/**
 * Owns one native session id. The feature objects are null until prepareSession succeeds and again
 * after destroySession, so every getter can return null outside that window.
 */
public final class ICatchPancamSession {
    private int sessionID = 0;

    private ICatchPancamInfo info;
    private ICatchIPancamControl control;
    private ICatchPancamImage image;
    private ICatchPancamPreview preview;
    private ICatchPancamVideoPlayback videoPlayback;

    private ICatchPancamSession() {
        // The native session is created in the constructor, so every instance holds a native id
        // even if prepareSession is never called.
        sessionID = JPancamSession.createSession_Jni();
    }

    /**
     * Create a session for pancam.
     *
     * @return new session
     */
    public static ICatchPancamSession createSession() {
        return new ICatchPancamSession();
    }

    /*
     * Destroy current pancam session, cleans up all session resources.
     *
     * @return "true" or "false"
     */

    public boolean destroySession() throws IchInvalidSessionException {
        // The order matters: feature objects release their resources first, then event watching
        // stops, and only then is the native session destroyed, so nothing still refers to the id
        // once it is gone.
        info = null;
        control = null;
        if (image != null){
            image.release();
            image = null;
        }
        if (preview != null){
            preview.release();
            preview = null;
        }
        if (videoPlayback != null){
            videoPlayback.release();
            videoPlayback = null;
        }
        // This undoes the addWatchedSession in prepareSession. It runs even if prepare never
        // succeeded.
        SDKEventHandleAPI.getInstance().removeWatchedSession(sessionID);
        JPancamSession.destroySession_Jni(sessionID);
        // Always returns true. A native failure is not reported.
        return true;
    }

    @Override
    public void finalize() {
        try {
            super.finalize();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        // This runs on GC even after destroySession. It uses deleteSession_Jni, a different call
        // from destroySession_Jni, so the native side may see both calls for the same id.
        JPancamSession.deleteSession_Jni(sessionID);
    }

    /**
     * Get camera control interface.
     *
     * @return control interface
     */
    public ICatchIPancamControl getControl() {
        return control;
    }

    /**
     * Get camera image interface.
     *
     * @return image interface
     */
    public ICatchIPancamImage getImage() {
        return this.image;
    }

    /**
     * Get a information instance to get sdk information from the device.
     *
     * @return information instance
     */
    public ICatchPancamInfo getInfo() {
        return info;
    }

    /**
     * Get a preview instance to interact preview from the device.
     *
     * @return preview instance
     */
    public ICatchIPancamPreview getPreview() {
        return preview;
    }

    /**
     * Get the native session id.
     *
     * @return session id
     */
    @Deprecated
    public int getSessionID() {
        return this.sessionID;
    }

    /**
     * Get a video playback instance to interact video from the device.
     *
     * @return video playback instance
     */
    public ICatchIPancamVideoPlayback getVideoPlayback() {
        return this.videoPlayback;
    }

    /*
     * Prepare pancam session, perform initial handshake with connected camera.
     *
     * @param transport See {@link Transport}
     * @param color     See {@link ICatchGLColor}
     * @param ppi       See {@link ICatchGLDisplayPPI}
     * @return "true" or "false"
     * @throws IchTransportException if the transport type is not supported
     */
    public boolean prepareSession(Transport transport, ICatchGLColor color, ICatchGLDisplayPPI ppi) throws IchTransportException {
        // Device details are logged before any transport handling, so they are logged even when
        // the transport is unsupported.
        VrLogger.logI("SystemInfo", "Model: " + Build.MODEL);
        VrLogger.logI("SystemInfo", "API level: " + Build.VERSION.SDK_INT);
        VrLogger.logI("SystemInfo", "Android version: " + Build.VERSION.RELEASE);
        boolean ret;
        if (transport instanceof IpTransport) {
            String ip = ((IpTransport) transport).getIpAddress();
            ret = JPancamSession.prepareSession_Jni(sessionID, ip, color, ppi);
            if (!ret) {
                return false;
            }
        } else if (transport instanceof BleTransport) {
            // For BLE, the first flag is true and the fd, vendor and product slots are filled with
            // -1, since there is no USB handle to pass.
            ret = JPancamSession.prepareSession_Jni(sessionID, true, -1, -1, -1, color, ppi);
            if (!ret) {
                return false;
            }
        } else if (transport instanceof UsbTransport) {
            UsbTransport tmp = (UsbTransport) transport;
            // For USB, the same native overload is used with the flag false and the real fd,
            // vendor and product ids taken from the transport.
            ret = JPancamSession.prepareSession_Jni(sessionID, false, tmp.getFileDescriptor(), tmp.getVendorId(), tmp.getProductId(), color, ppi);
            if (!ret) {
                return false;
            }
        } else {
            // Any other transport, including null, since instanceof is false for null, ends up
            // here.
            throw new IchTransportException("Transport not supported [" + transport + "]");
        }
        // Feature objects are created only after the native prepare succeeds. On failure the
        // earlier objects are left as they were.
        info = new ICatchPancamInfo(sessionID);
        control = new ICatchPancamControl(sessionID);
        image = new ICatchPancamImage(sessionID);
        // Preview and playback also receive the transport, unlike info, control and image, which
        // only get the session id.
        preview = new ICatchPancamPreview(sessionID, transport);
        videoPlayback = new ICatchPancamVideoPlayback(sessionID, transport);
        // Calling prepareSession again on the same session replaces the feature objects without
        // releasing the old ones and adds the session to the watch list again.
        SDKEventHandleAPI.getInstance().addWatchedSession(sessionID);
        return true;
    }
}
