/*
 * A checked exception with an optional message; being checked, callers must handle or declare it.
 */
package com.lannotix.wificam.customer.exception;

public class IchTryAgainException extends Exception {
    public IchTryAgainException() {
    }

    public IchTryAgainException(String message) {
        super(message);
    }
}
