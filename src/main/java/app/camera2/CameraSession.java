/*
 * Wraps a native camera session handle. The constructor obtains the handle. open connects it over
 * an IP, BLE or USB transport and, on success, registers the handle with ListenerRegistry and
 * builds the control, info, state, property and playback helpers, all on that handle. close ends
 * the native session and unregisters it. The getters check only that the handle is non-negative,
 * so before a successful open they return null.
 */
package app.camera2;

import com.evsalor.control.core.jni.JCameraSession;
import com.evsalor.reliant.customer.exception.IchInvalidArgumentException;
import com.evsalor.reliant.customer.exception.IchInvalidSessionException;
import com.evsalor.reliant.customer.exception.IchTransportException;

import app.camera.sdk.CameraControl;
import app.camera.sdk.CameraInfo;
import app.camera.sdk.CameraPlayback;
import app.camera.sdk.CameraProperty;
import app.camera.sdk.CameraState;
import app.camera.sdk.TransportFactory;
import app.listener.ListenerRegistry;
import app.camera.transport.BleTransport;
import app.camera.transport.IpTransport;
import app.camera.transport.Transport;
import app.camera.transport.UsbTransport;

public class CameraSession {
    private int handle;
    private CameraControlApi cameraControl;
    private CameraInfoApi mediaControl;
    private PlaybackApi storageManager;
    private PropertyApi infoProvider;
    private StateApi sessionControl;

    public static CameraSession create() {
        return new CameraSession();
    }

    public CameraSession() {
        super();
        // A negative handle from the native allocator marks the session invalid; checkValid and
        // close both test for it.
        this.handle = JCameraSession.a();
    }

    private void checkValid() throws IchInvalidSessionException {
        if (handle < 0) {
            throw new IchInvalidSessionException();
        }
    }

    /**
     * A negative native connect result returns false and leaves the helpers unset; an unknown
     * transport type throws instead.
     */
    public boolean open(Transport transport) throws IchTransportException {
        if (transport instanceof IpTransport) {
            String tcpTransportString = ((IpTransport) transport).getAddress();

            if (JCameraSession.c(handle, tcpTransportString, "", "") < 0) {
                return false;
            }
        }
        else if (transport instanceof BleTransport) {
            // BLE has no USB descriptor, so it passes true with -1 for the file descriptor, bus
            // and device numbers; the USB branch passes false with real values.
            if (JCameraSession.d(handle, true,-1,-1,-1) < 0) {
                return false;
            }
        }
        else if (transport instanceof UsbTransport) {
            UsbTransport usbTransport = (UsbTransport) transport;
            if (JCameraSession.d(handle, false,usbTransport.getFileDescriptor(),
                    usbTransport.getBusNumber(),usbTransport.getDeviceNumber()) < 0) {
                return false;
            }
        }
        else {
            throw new IchTransportException("Transport not supported [" + transport + "]");
        }
        // This runs only after the native connect succeeded, and every helper below shares the
        // same handle.
        ListenerRegistry listenerRegistry = ListenerRegistry.getInstance();
        listenerRegistry.registerSession(handle);
        mediaControl = new CameraInfo(handle);
        sessionControl = new CameraState(handle);
        cameraControl = new CameraControl(handle,transport);
        infoProvider = new CameraProperty(handle);
        storageManager = new CameraPlayback(handle);
        return true;
    }

    /**
     * A negative handle was never allocated, so close reports success without a native call; the
     * handle field keeps its value after close.
     */
    public boolean close() {
        if (handle < 0) {
            return true;
        }
        boolean result = JCameraSession.b(handle);

        ListenerRegistry listenerRegistry = ListenerRegistry.getInstance();
        listenerRegistry.unregisterSession(handle);

        return result;
    }

    /**
     * Asks TransportFactory for the AssistApi that matches the transport; no session instance is
     * needed.
     */
    public static AssistApi createListenerRegistry(Transport transport) throws IchInvalidArgumentException {
        return TransportFactory.getInstance().getAssistTransport(transport);
    }

    public static ConfigApi createSessionControl(Transport transport) throws IchInvalidArgumentException {

        return TransportFactory.getInstance().getConfigTransport(transport);
    }

    public CameraControlApi getCameraControl() throws IchInvalidSessionException {
        checkValid();

        return cameraControl;
    }

    public CameraInfoApi getMediaControl() throws IchInvalidSessionException {
        checkValid();

        return mediaControl;
    }

    public PlaybackApi getStorageManager() throws IchInvalidSessionException {
        checkValid();

        return storageManager;
    }

    public PropertyApi getInfoProvider() throws IchInvalidSessionException {
        checkValid();

        return infoProvider;
    }

    public int getHandle() {
        return handle;
    }

    /**
     * Returns the CameraState-backed StateApi built in open.
     */
    public StateApi getPropertyControl() throws IchInvalidSessionException {
        checkValid();

        return sessionControl;
    }
}
