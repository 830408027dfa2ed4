package com.evsalor.pancam.customer;

import com.evsalor.pancam.customer.type.ICatchGLEvent;

/**
 * Receives the events of a session (see ICatchGLEvent).
 */
public interface ICatchIPancamListener {
    /**
     * SDKEventHandleAPI calls this outside its lock, on the thread that pushed the event.
     */
    void eventNotify(ICatchGLEvent event);
}
