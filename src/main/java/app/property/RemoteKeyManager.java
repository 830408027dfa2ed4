package app.property;

import android.os.Handler;

import com.dravivia.icam.sportdv.app.camera.CameraConnector;
import com.lannotix.wificam.customer.ICatchWificamControl;
import com.lannotix.wificam.customer.ICatchWificamListener;
import com.lannotix.wificam.customer.exception.IchListenerExistsException;
import com.lannotix.wificam.customer.exception.IchListenerNotExistsException;
import com.lannotix.wificam.customer.type.ICatchEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands the camera's events of the registered ids to a Handler, as messages whose what is the
 * event id (arg1, arg2: the event's first two int values; obj: its first double value).
 */
public class RemoteKeyManager {
    private final Handler handler;
    private final Map<Integer, ICatchWificamListener> listeners = new HashMap<Integer, ICatchWificamListener>();

    public RemoteKeyManager(Handler handler) {
        this.handler = handler;
    }

    public synchronized void register(int eventId) {
        ICatchWificamControl control = CameraConnector.getControl();
        if (control == null || listeners.containsKey(eventId)) {
            return;
        }
        ICatchWificamListener listener = new ICatchWificamListener() {
            @Override
            public void eventNotify(ICatchEvent event) {
                handler.obtainMessage(event.getEventID(), event.getIntValue1(), event.getIntValue2(),
                        event.getDoubleValue1()).sendToTarget();
            }
        };
        try {
            control.addEventListener(eventId, listener);
            listeners.put(eventId, listener);
        } catch (IchListenerExistsException e) {
            // already handed on
        }
    }

    public synchronized void unregister(int eventId) {
        ICatchWificamListener listener = listeners.remove(eventId);
        ICatchWificamControl control = CameraConnector.getControl();
        if (listener == null || control == null) {
            return;
        }
        try {
            control.delEventListener(eventId, listener);
        } catch (IchListenerNotExistsException e) {
            // already gone
        }
    }
}
