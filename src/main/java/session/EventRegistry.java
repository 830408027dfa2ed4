/*
 * Routes the camera's events to a screen's Handler through one shared listener object. Each
 * subscribe adds that listener for one event id on whatever control CameraConnector returns at
 * that moment. Events arrive in eventNotify, messageFor maps the id, and the message is posted
 * with the event's two int values as arg1 and arg2. Unsubscribing passes the same listener object,
 * so removal only works on this instance.
 */
package session;

import android.os.Handler;
import android.util.Log;

import com.dravivia.icam.sportdv.app.camera.CameraConnector;
import com.lannotix.wificam.customer.ICatchWificamControl;
import com.lannotix.wificam.customer.ICatchWificamListener;
import com.lannotix.wificam.customer.type.ICatchEvent;

/**
 * Forwards the camera's events to a screen's Handler while the screen subscribes them. Event ids
 * become the screen messages: 1 SD card full (4098), 17 video off (4099), 33 capture done (4100),
 * 34 capture start (4101), 35 file added (4102), 36 video on (4103), 81 connection failure (4104),
 * 74 time-lapse stop (4105), 82 recording timer start (4107), 66 media stream closed (4108), and
 * property 20481 battery level (4097, arg1 = level). Every add / remove / register / unregister
 * name subscribes or unsubscribes one id.
 */
public class EventRegistry {
    private static final String TAG = "EventRegistry";
    private final Handler handler;
    /**
     * A single listener serves every subscribed id, so the id alone decides which message is sent.
     */
    private final ICatchWificamListener listener = new ICatchWificamListener() {
        @Override
        public void eventNotify(ICatchEvent event) {
            // Example: event id 35 maps to 4102, so the Handler receives message 4102 with the
            // event's first and second int values as arg1 and arg2.
            int what = messageFor(event.getEventID());
            // Zero marks an unmapped id; such events are dropped rather than posted as message 0.
            if (what != 0) {
                handler.obtainMessage(what, event.getIntValue1(), event.getIntValue2()).sendToTarget();
            }
        }
    };

    public EventRegistry(Handler handler) {
        this.handler = handler;
    }

    /**
     * Returns 0 for any id not listed here; no id produces 4106.
     */
    static int messageFor(int eventId) {
        switch (eventId) {
            case 20481:
                return 4097;
            case 1:
                return 4098;
            case 17:
                return 4099;
            case 33:
                return 4100;
            case 34:
                return 4101;
            case 35:
                return 4102;
            case 36:
                return 4103;
            case 81:
                return 4104;
            case 74:
                return 4105;
            case 82:
                return 4107;
            case 66:
                return 4108;
            default:
                return 0;
        }
    }

    /**
     * Returns false both when there is no camera control and when the SDK call throws; the
     * exception is logged, not rethrown.
     */
    private boolean subscribe(int eventId) {
        ICatchWificamControl c = CameraConnector.getControl();
        if (c == null) {
            return false;
        }
        try {
            c.addEventListener(eventId, listener);
            return true;
        } catch (Exception e) {
            Log.w(TAG, "add " + eventId + ": " + e);
            return false;
        }
    }

    /**
     * Mirrors subscribe and gives the same false results for a missing control or a thrown
     * exception.
     */
    private boolean unsubscribe(int eventId) {
        ICatchWificamControl c = CameraConnector.getControl();
        if (c == null) {
            return false;
        }
        try {
            c.delEventListener(eventId, listener);
            return true;
        } catch (Exception e) {
            Log.w(TAG, "remove " + eventId + ": " + e);
            return false;
        }
    }

    /**
     * Every public add/remove, register/unregister pair below only delegates to subscribe or
     * unsubscribe, so the name a caller picks does not change which events are forwarded.
     */
    public boolean addCustomEvent(int eventId) {
        return subscribe(eventId);
    }

    public boolean removeCustomEvent(int eventId) {
        return unsubscribe(eventId);
    }

    public boolean addEventListener(int eventId) {
        return subscribe(eventId);
    }

    public boolean removeEventListener(int eventId) {
        return unsubscribe(eventId);
    }

    public boolean addEvent(int eventId) {
        return subscribe(eventId);
    }

    public boolean removeEvent(int eventId) {
        return unsubscribe(eventId);
    }

    public boolean addPropertyListener(int eventId) {
        return subscribe(eventId);
    }

    public boolean removePropertyListener(int eventId) {
        return unsubscribe(eventId);
    }

    public boolean addCustomEventListener(int eventId) {
        return subscribe(eventId);
    }

    public boolean removeCustomEventListener(int eventId) {
        return unsubscribe(eventId);
    }

    public boolean register(int eventId) {
        return subscribe(eventId);
    }

    public boolean unregister(int eventId) {
        return unsubscribe(eventId);
    }

    public boolean registerStandard(int eventId) {
        return subscribe(eventId);
    }

    public boolean unregisterStandard(int eventId) {
        return unsubscribe(eventId);
    }
}
