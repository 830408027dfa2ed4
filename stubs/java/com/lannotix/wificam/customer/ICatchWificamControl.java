// Stand-in for the Wi-Fi camera SDK's control client: keeps the event listeners of a session
// (placeholder written for the panorama SDK; the Wi-Fi camera stand-in replaces it).
package com.lannotix.wificam.customer;

import com.lannotix.wificam.customer.exception.IchInvalidSessionException;
import com.lannotix.wificam.customer.exception.IchListenerExistsException;
import com.lannotix.wificam.customer.exception.IchListenerNotExistsException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ICatchWificamControl {
    private final Map<Integer, Set<ICatchWificamListener>> listeners = new HashMap<>();

    public synchronized void addEventListener(int eventId, ICatchWificamListener listener) throws IchInvalidSessionException, IchListenerExistsException {
        if (!listeners.computeIfAbsent(eventId, k -> new HashSet<>()).add(listener)) {
            throw new IchListenerExistsException("event " + eventId);
        }
    }

    public synchronized void delEventListener(int eventId, ICatchWificamListener listener) throws IchInvalidSessionException, IchListenerNotExistsException {
        Set<ICatchWificamListener> set = listeners.get(eventId);
        if (set == null || !set.remove(listener)) {
            throw new IchListenerNotExistsException("event " + eventId);
        }
    }
}
