/*
 * Checked exception, distinct from com.evsalor.reliant's IchInvalidSessionException; message
 * optional.
 */
package com.lannotix.wificam.customer.exception;

public class IchInvalidSessionException extends Exception {
    public IchInvalidSessionException() {
    }

    public IchInvalidSessionException(String message) {
        super(message);
    }
}
