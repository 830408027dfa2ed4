/*
 * Checked exception, distinct from com.evsalor.reliant's IchStreamNotRunningException; message
 * optional.
 */
package com.lannotix.wificam.customer.exception;

public class IchStreamNotRunningException extends Exception {
    public IchStreamNotRunningException() {
    }

    public IchStreamNotRunningException(String message) {
        super(message);
    }
}
