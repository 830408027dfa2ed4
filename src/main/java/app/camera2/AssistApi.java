/*
 * Abstract base for connecting a CameraSession, plus static helpers that add or remove a
 * ControlListener in the shared ListenerRegistry. The camera handle is used directly as the
 * session handle, and the subListener flag picks key -2 instead of -1.
 */
package app.camera2;

import com.evsalor.reliant.customer.exception.IchInvalidSessionException;
import com.evsalor.reliant.customer.exception.IchListenerExistsException;
import com.evsalor.reliant.customer.exception.IchListenerNotExistsException;

import app.listener.ListenerRegistry;

public abstract class AssistApi {
    public abstract boolean connect(CameraSession session, String thumbnailScale) ;

    /**
     * An IchInvalidSessionException from the registry is printed and swallowed, so this returns
     * true even for an unregistered handle; only IchListenerExistsException reaches the caller.
     */
    public static boolean addListener(int cameraHandle, ControlListener listener, boolean subListener) throws IchListenerExistsException {
        int sessionHandle = cameraHandle;
        try {
            ListenerRegistry.getInstance().addListener(sessionHandle,subListener? -2:-1,listener);
        } catch (IchInvalidSessionException ichCante) {
            ichCante.printStackTrace();
        }
        return true;
    }

    /**
     * Mirrors addListener: the same -2/-1 key choice, the same swallowed session exception, and
     * always true unless IchListenerNotExistsException is thrown.
     */
    public static boolean removeListener(int cameraHandle, ControlListener listener,boolean subListener) throws IchListenerNotExistsException {
        int sessionHandle = cameraHandle;
        try {
            ListenerRegistry.getInstance().removeListener(sessionHandle,subListener? -2:-1,listener);
        } catch (IchInvalidSessionException ichCante) {
            ichCante.printStackTrace();
        }
        return true;
    }
}
