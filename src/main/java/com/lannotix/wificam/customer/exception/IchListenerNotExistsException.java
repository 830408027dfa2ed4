/*
 * Checked exception, distinct from com.evsalor.reliant's IchListenerNotExistsException; the
 * message is optional.
 */
package com.lannotix.wificam.customer.exception;

public class IchListenerNotExistsException extends Exception {
    public IchListenerNotExistsException() {
    }

    public IchListenerNotExistsException(String message) {
        super(message);
    }
}
