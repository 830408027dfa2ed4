/*
 * Checked exception, distinct from com.evsalor.reliant's IchListenerExistsException; message
 * optional.
 */
package com.lannotix.wificam.customer.exception;

public class IchListenerExistsException extends Exception {
    public IchListenerExistsException() {
    }

    public IchListenerExistsException(String message) {
        super(message);
    }
}
