/*
 * Subscribes listeners to one event id of a session. The declared exceptions match what
 * SDKEventHandleAPI throws for an unprepared session, for a listener added twice and for removing
 * one that was never added.
 */
package com.evsalor.pancam.customer;

import com.evsalor.pancam.customer.exception.IchGLInvalidSessionException;
import com.evsalor.pancam.customer.exception.IchGLListenerExistsException;
import com.evsalor.pancam.customer.exception.IchGLListenerNotExistsException;

/**
 * Event subscription of a session.
 */
public interface ICatchIPancamControl {
    void addEventListener(int eventId, ICatchIPancamListener listener)
            throws IchGLInvalidSessionException, IchGLListenerExistsException;

    void removeEventListener(int eventId, ICatchIPancamListener listener)
            throws IchGLInvalidSessionException, IchGLListenerNotExistsException;
}
