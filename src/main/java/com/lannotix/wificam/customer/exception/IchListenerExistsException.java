package com.lannotix.wificam.customer.exception;

/**
 * Checked exception of the Wi-Fi camera SDK.
 */
public class IchListenerExistsException extends Exception {

	public IchListenerExistsException() {
		super();
	}

	public IchListenerExistsException(String message) {
		super(message);
	}
}
