/*
 * Keeps, for the whole process, a listener list per session and event id, and delivers pushed
 * events to those listeners. A session must be registered with addWatchedSession before any
 * listener can be added or removed or any event pushed for it; otherwise listenersOf throws
 * IchGLInvalidSessionException. Every access to the map holds the instance lock. pushEvent calls
 * the listeners on a copy after releasing that lock, so a listener may add or remove listeners
 * while it is being notified. Removing a session drops all its listeners at once.
 */
package com.evsalor.pancam.core.util.event;

import com.evsalor.pancam.customer.ICatchIPancamListener;
import com.evsalor.pancam.customer.exception.IchGLInvalidSessionException;
import com.evsalor.pancam.customer.exception.IchGLListenerExistsException;
import com.evsalor.pancam.customer.exception.IchGLListenerNotExistsException;
import com.evsalor.pancam.customer.type.ICatchGLEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Delivers the events of the watched (prepared) sessions to the listeners registered per session
 * and event id.
 */
public class SDKEventHandleAPI {
    private static final SDKEventHandleAPI instance = new SDKEventHandleAPI();

    /**
     * Maps sessionID to eventID to listeners kept in the order they were added; delivery follows
     * that order.
     */
    private final Map<Integer, Map<Integer, List<ICatchIPancamListener>>> sessions = new HashMap<>();

    private SDKEventHandleAPI() {
    }

    public static SDKEventHandleAPI getInstance() {
        return instance;
    }

    public synchronized void addWatchedSession(int sessionID) {
        // Registering a session again keeps the listeners already added.
        if (!sessions.containsKey(sessionID)) {
            sessions.put(sessionID, new HashMap<Integer, List<ICatchIPancamListener>>());
        }
    }

    public synchronized void removeWatchedSession(int sessionID) {
        sessions.remove(sessionID);
    }

    public synchronized void addStandardEventListener(int eventID, int sessionID, ICatchIPancamListener listener)
            throws IchGLInvalidSessionException, IchGLListenerExistsException {
        List<ICatchIPancamListener> listeners = listenersOf(sessionID, eventID, true);
        // The check uses equals, so the same listener is refused twice for one event, while one
        // listener may still serve several events.
        if (listeners.contains(listener)) {
            throw new IchGLListenerExistsException("Listener already added for event " + eventID);
        }
        listeners.add(listener);
    }

    public synchronized void removeStandardEventListener(int eventID, int sessionID, ICatchIPancamListener listener)
            throws IchGLInvalidSessionException, IchGLListenerNotExistsException {
        List<ICatchIPancamListener> listeners = listenersOf(sessionID, eventID, false);
        // The list is null when nothing was ever added for this event; a list emptied by removals
        // stays in the map.
        if (listeners == null || !listeners.remove(listener)) {
            throw new IchGLListenerNotExistsException("No such listener for event " + eventID);
        }
    }

    public void pushEvent(int sessionID, ICatchGLEvent event) throws IchGLInvalidSessionException {
        List<ICatchIPancamListener> copy;
        synchronized (this) {
            List<ICatchIPancamListener> listeners = listenersOf(sessionID, event.getEventID(), false);
            // An event that no one listens to is dropped silently, but for an unregistered session
            // the call throws.
            copy = listeners == null ? new ArrayList<ICatchIPancamListener>() : new ArrayList<>(listeners);
        }
        for (ICatchIPancamListener listener : copy) {
            listener.eventNotify(event);
        }
    }

    private List<ICatchIPancamListener> listenersOf(int sessionID, int eventID, boolean create)
            throws IchGLInvalidSessionException {
        Map<Integer, List<ICatchIPancamListener>> events = sessions.get(sessionID);
        if (events == null) {
            throw new IchGLInvalidSessionException("Session " + sessionID + " is not prepared.");
        }
        List<ICatchIPancamListener> listeners = events.get(eventID);
        // Only adding creates the list, so removing or pushing leaves no empty entries behind.
        if (listeners == null && create) {
            listeners = new ArrayList<>();
            events.put(eventID, listeners);
        }
        return listeners;
    }
}
