/*
 * Checked exception, distinct from com.evsalor.reliant's IchInvalidArgumentException; message
 * optional.
 */
package com.lannotix.wificam.customer.exception;

public class IchInvalidArgumentException extends Exception {
    public IchInvalidArgumentException() {
    }

    public IchInvalidArgumentException(String message) {
        super(message);
    }
}
