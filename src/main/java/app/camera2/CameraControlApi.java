/*
 * Contract for controlling a connected camera. It covers listener registration keyed by event or
 * state codes, queries of state, pause, capture, focus, zoom, mute, mode, battery and file
 * handles, and commands such as zooming and stopping a movie recording. Each registration method
 * declares the Ich exceptions for an invalid session and for a duplicate or missing listener.
 */
package app.camera2;

import com.evsalor.reliant.customer.exception.IchInvalidSessionException;
import com.evsalor.reliant.customer.exception.IchListenerExistsException;
import com.evsalor.reliant.customer.exception.IchListenerNotExistsException;

import java.util.List;

public interface CameraControlApi {
    boolean addEventListener(int event, ControlListener listener) throws
            IchInvalidSessionException,
            IchListenerExistsException;

    boolean removeEventListener(int event, ControlListener listener) throws
            IchInvalidSessionException,
            IchListenerNotExistsException;

    /**
     * State listeners are keyed by an integer state code, separately from the event codes above.
     */
    boolean addStateListener(int state, ControlListener listener)
            throws IchInvalidSessionException,
            IchListenerExistsException;

    boolean removeStateListener(int state, ControlListener listener)
            throws IchInvalidSessionException,
            IchListenerNotExistsException;

    int getCameraState();

    boolean isSupported(int operation);
    boolean isPaused();
    boolean isCapturing();
    boolean isFocusing();
    boolean isZoomed();
    boolean isMuted();
    boolean zoomIn();
    boolean zoomOut();
    int stopMovieRecord();
    int getZoomLevel();
    int getCurrentZoom();
    List<Integer> getFileHandles();
    int getMode();
    int getBatteryLevel();
}
