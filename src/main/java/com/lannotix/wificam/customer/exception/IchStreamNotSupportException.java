/*
 * A checked exception, built with or without a message, that callers must catch or declare.
 */
package com.lannotix.wificam.customer.exception;

public class IchStreamNotSupportException extends Exception {
    public IchStreamNotSupportException() {
    }

    public IchStreamNotSupportException(String message) {
        super(message);
    }
}
