/*
 * Checked exception; the no-argument form leaves its message null.
 */
package com.lannotix.wificam.customer.exception;

public class IchSocketException extends Exception {
    public IchSocketException() {
    }

    public IchSocketException(String message) {
        super(message);
    }
}
