/*
 * Forwards camera events to one Handler. register() adds a listener to the camera control for an
 * event id and records it in listeners, and unregister() takes it off again. The first
 * registration also hooks the playback listener to the current panorama session for its events 0
 * and 1, and emptying the map unhooks it; panorama holds the control the hook was put on. Both
 * public methods are synchronized over the shared map and panorama.
 */
package app.property;

import android.os.Handler;

import com.dravivia.icam.sportdv.app.camera.CameraConnector;
import com.evsalor.pancam.customer.ICatchIPancamControl;
import com.evsalor.pancam.customer.ICatchIPancamListener;
import com.evsalor.pancam.customer.ICatchPancamSession;
import com.evsalor.pancam.customer.exception.IchGLInvalidSessionException;
import com.evsalor.pancam.customer.exception.IchGLListenerExistsException;
import com.evsalor.pancam.customer.exception.IchGLListenerNotExistsException;
import com.evsalor.pancam.customer.type.ICatchGLEvent;
import com.lannotix.wificam.customer.ICatchWificamControl;
import com.lannotix.wificam.customer.ICatchWificamListener;
import com.lannotix.wificam.customer.exception.IchListenerExistsException;
import com.lannotix.wificam.customer.exception.IchListenerNotExistsException;
import com.lannotix.wificam.customer.type.ICatchEvent;

import java.util.HashMap;
import java.util.Map;

import session.SessionManager;

/**
 * Hands the camera's events of the registered ids to a Handler, as messages whose what is the
 * event id (arg1, arg2: the event's first two int values; obj: its first double value). While any
 * id is registered it also hands on the panorama SDK's playback events: a rendered frame (event 0,
 * its position in seconds) as 1537 with arg1 1 (playing), 1538 (arg1 and arg2 the position in
 * hundredths of a second) and 23 (obj the position); the end (event 1) as 1537 with arg1 2
 * (stopped) and 24.
 */
public class RemoteKeyManager {
    private final Handler handler;
    private final Map<Integer, ICatchWificamListener> listeners = new HashMap<Integer, ICatchWificamListener>();
    private final ICatchIPancamListener playback = new ICatchIPancamListener() {
        @Override
        public void eventNotify(ICatchGLEvent event) {
            boolean frame = event.getEventID() == 0;
            // Any event id other than 0 is handled as the end.
            handler.obtainMessage(1537, frame ? 1 : 2, 0).sendToTarget();
            if (frame) {
                // Seconds become hundredths, truncated: 12.345 s gives 1234, sent as both arg1 and
                // arg2.
                int position = (int) (event.getDoubleValue1() * 100);
                handler.obtainMessage(1538, position, position).sendToTarget();
                handler.obtainMessage(23, event.getDoubleValue1()).sendToTarget();
            } else {
                handler.sendEmptyMessage(24);
            }
        }
    };
    /** The panorama session's events while playback events are handed on, else null. */
    private ICatchIPancamControl panorama;

    public RemoteKeyManager(Handler handler) {
        this.handler = handler;
    }

    public synchronized void register(int eventId) {
        // Playback is hooked before the control check, so it starts even with no camera control or
        // an id already registered.
        watchPlayback(true);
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
            // Stored only after the add succeeded; if the control already had a listener for the
            // id, that one is not kept here and unregister() will not remove it.
            listeners.put(eventId, listener);
        } catch (IchListenerExistsException e) {
            // already handed on
        }
    }

    public synchronized void unregister(int eventId) {
        ICatchWificamListener listener = listeners.remove(eventId);
        // Unhooks playback whenever the map is empty, even if eventId was never registered.
        if (listeners.isEmpty()) {
            watchPlayback(false);
        }
        ICatchWificamControl control = CameraConnector.getControl();
        // With no camera control the listener is still dropped from the map and is not removed
        // from the camera.
        if (listener == null || control == null) {
            return;
        }
        try {
            control.delEventListener(eventId, listener);
        } catch (IchListenerNotExistsException e) {
            // already gone
        }
    }

    /** Starts or stops handing on the panorama session's playback events (see above). */
    private void watchPlayback(boolean watch) {
        if (watch == (panorama != null)) {
            return;
        }
        ICatchIPancamControl control = panorama;
        if (watch) {
            ICatchPancamSession session = SessionManager.getInstance().getCurrentSession().getPanoramaSession();
            // No panorama session: it stays unhooked, and the next register() tries again.
            if (session == null) {
                return;
            }
            control = session.getControl();
        }
        try {
            for (int eventId = 0; eventId <= 1; eventId++) {
                if (watch) {
                    control.addEventListener(eventId, playback);
                } else {
                    control.removeEventListener(eventId, playback);
                }
            }
        } catch (IchGLInvalidSessionException | IchGLListenerExistsException | IchGLListenerNotExistsException e) {
            // the session is gone, or the listener already is where it should be
        }
        // Set whatever happened in the loop, so a swallowed exception still counts as done and is
        // not retried.
        panorama = watch ? control : null;
    }
}
