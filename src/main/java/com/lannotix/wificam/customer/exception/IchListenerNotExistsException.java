package com.lannotix.wificam.customer.exception;

/**
 * Checked exception of the Wi-Fi camera SDK.
 */
public class IchListenerNotExistsException extends Exception {

	public IchListenerNotExistsException() {
		super();
	}

	public IchListenerNotExistsException(String message) {
		super(message);
	}
}
