/*
 * Controls one camera identified by an integer handle. Each command or query passes that handle to
 * a static JCameraControl call and returns the result as is, except that list results go through
 * Converters.toIntegerList. The listener methods also keep ListenerRegistry, a shared singleton,
 * in step with the camera, keyed by eventId and handle. addListener pairs with removeListener, and
 * addStateListener pairs with unregisterListener.
 */
package app.camera.sdk;

import com.evsalor.control.core.jni.JCameraControl;
import com.evsalor.reliant.customer.exception.IchInvalidSessionException;
import com.evsalor.reliant.customer.exception.IchListenerExistsException;
import com.evsalor.reliant.customer.exception.IchListenerNotExistsException;

import app.core.Converters;
import app.camera.event.ListenerRegistry;
import app.camera.api.CameraControlApi;
import app.camera.api.ControlListener;
import app.camera.transport.Transport;

import java.util.List;

public class CameraControl implements CameraControlApi {
    // -------------------------------------------------------------------------
    // ATTRIBUTES
    // -------------------------------------------------------------------------
    private int cameraHandle;
    private Transport transport;

    // -------------------------------------------------------------------------
    // CONSTRUCTORS
    // -------------------------------------------------------------------------
    public CameraControl(int cameraHandle, Transport transport) {
        // The handle is not checked. It is used unchanged in every later call.
        this.cameraHandle = cameraHandle;
        this.transport = transport;
    }

    // -------------------------------------------------------------------------
    // COMMANDS
    // -------------------------------------------------------------------------
    @Override
    public boolean addListener(int eventId, ControlListener listener) throws IchInvalidSessionException, IchListenerExistsException {

        // This call runs before the registry add. If it throws, the listener is never recorded.
        JCameraControl.a(cameraHandle, eventId);
        ListenerRegistry.getInstance().addListener(eventId, cameraHandle, listener);
        // The method always returns true. Failure shows up only as one of the declared exceptions.
        return true;
    }

    @Override
    public boolean addStateListener(int eventId, ControlListener stateListener) throws IchInvalidSessionException, IchListenerExistsException {
        // State listeners are kept only in the registry. No JCameraControl call is made for them.
        ListenerRegistry.getInstance().addStateListener(eventId, cameraHandle, stateListener);
        return true;
    }


    @Override
    public int stopMovieRecord() {
        return JCameraControl.m(cameraHandle);
    }

    @Override
    public boolean zoomIn() {
        return JCameraControl.p(cameraHandle);
    }

    @Override
    public boolean zoomOut() {
        return JCameraControl.q(cameraHandle);
    }

    @Override
    public List<Integer> listSupportedModes() {
        // The result from JCameraControl.i is wrapped into a List<Integer> for callers.
        return Converters.toIntegerList(JCameraControl.i(cameraHandle));
    }

    @Override
    public int getMode() {
        return JCameraControl.e(cameraHandle);
    }

    @Override
    public int getStatus() {
        return JCameraControl.f(cameraHandle);
    }

    @Override
    public boolean setFlag(int flagId) {
        return JCameraControl.c(cameraHandle, flagId);
    }

    @Override
    public int getFormat() {
        return JCameraControl.h(cameraHandle);
    }

    @Override
    public int getResolution() {
        return JCameraControl.k(cameraHandle);
    }

    @Override
    public int getMaxZoom() {
        return JCameraControl.g(cameraHandle);
    }


    @Override
    public boolean unregisterListener(int eventId,
                                      ControlListener listener) throws IchInvalidSessionException, IchListenerNotExistsException {
        // This removes from the state-listener table, so it undoes addStateListener and not
        // addListener. No JCameraControl call is made.
        ListenerRegistry.getInstance().removeStateListener(eventId, cameraHandle, listener);
        return true;
    }

    // -------------------------------------------------------------------------
    // QUERIES
    // -------------------------------------------------------------------------
    @Override
    public boolean isReady() {
        return JCameraControl.b(cameraHandle);
    }

    @Override
    public boolean isConnected() {
        return JCameraControl.l(cameraHandle);
    }

    @Override
    public boolean isBusy() {
        return JCameraControl.n(cameraHandle);
    }

    @Override
    public boolean isRecording() {
        return JCameraControl.o(cameraHandle);
    }

    @Override
    public boolean isPaused() {
        return JCameraControl.j(cameraHandle);
    }

    @Override
    public boolean removeListener(int eventId, ControlListener listener) throws IchInvalidSessionException, IchListenerNotExistsException {
        // This mirrors addListener: the JCameraControl call runs first, then the registry removal.
        // An exception from the call leaves the registry entry in place.
        JCameraControl.d(cameraHandle, eventId);
        ListenerRegistry.getInstance().removeListener(eventId, cameraHandle, listener);
        return true;
    }

}
