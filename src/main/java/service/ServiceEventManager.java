/*
 * Keeps screens and their listeners in two lists matched by index, so owners entry i goes with
 * listeners entry i; both change together under the instance lock.
 */
package service;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands service events (an event type and its data) to the screens that registered for them.
 * Reached as ServiceEventManager.Companion.getInstance(), the form its Kotlin callers use.
 */
public class ServiceEventManager {
    /**
     * Both Companion.getInstance() and the private field lead to the one instance.
     */
    public static final ServiceEventManager.Companion Companion = new ServiceEventManager.Companion();
    private static final ServiceEventManager instance = new ServiceEventManager();

    /** Receives one event. */
    public interface Listener {
        void onServiceEvent(int eventType, Object data);
    }

    public static final class Companion {
        private Companion() {
        }

        public ServiceEventManager getInstance() {
            return instance;
        }
    }

    private final List<Activity> owners = new ArrayList<>();
    private final List<Listener> listeners = new ArrayList<>();

    /** Adds the screen's listener; a screen registered again replaces its listener. */
    public synchronized void register(Activity owner, Listener listener) {
        // Walks backwards so removals do not shift entries still to be checked; destroyed screens
        // and their listeners are dropped first.
        for (int j = owners.size() - 1; j >= 0; j--) {
            if (owners.get(j).isDestroyed()) {
                owners.remove(j);
                listeners.remove(j);
            }
        }
        int i = owners.indexOf(owner);
        if (i >= 0) {
            listeners.set(i, listener);
        } else {
            owners.add(owner);
            listeners.add(listener);
        }
    }
}
