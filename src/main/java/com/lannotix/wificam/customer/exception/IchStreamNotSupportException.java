package com.lannotix.wificam.customer.exception;

/**
 * Checked exception of the Wi-Fi camera SDK.
 */
public class IchStreamNotSupportException extends Exception {

	public IchStreamNotSupportException() {
		super();
	}

	public IchStreamNotSupportException(String message) {
		super(message);
	}
}
