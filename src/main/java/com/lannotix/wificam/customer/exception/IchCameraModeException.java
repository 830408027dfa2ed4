/*
 * Checked exception with an optional message; without one, getMessage returns null.
 */
package com.lannotix.wificam.customer.exception;

public class IchCameraModeException extends Exception {
    public IchCameraModeException() {
    }

    public IchCameraModeException(String message) {
        super(message);
    }
}
