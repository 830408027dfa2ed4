package com.lannotix.wificam.customer.exception;

/**
 * Checked exception of the Wi-Fi camera SDK.
 */
public class IchInvalidSessionException extends Exception {

	public IchInvalidSessionException() {
		super();
	}

	public IchInvalidSessionException(String message) {
		super(message);
	}
}
