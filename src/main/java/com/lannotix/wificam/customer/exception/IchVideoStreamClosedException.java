/*
 * A checked exception, built empty or with a message, that any method throwing it must declare and
 * callers must handle.
 */
package com.lannotix.wificam.customer.exception;

public class IchVideoStreamClosedException extends Exception {
    public IchVideoStreamClosedException() {
    }

    public IchVideoStreamClosedException(String message) {
        super(message);
    }
}
