/*
 * Checked exception, a separate type from com.evsalor.reliant's class of this name.
 */
package com.lannotix.wificam.customer.exception;

public class IchBufferTooSmallException extends Exception {
    public IchBufferTooSmallException() {
    }

    public IchBufferTooSmallException(String message) {
        super(message);
    }
}
