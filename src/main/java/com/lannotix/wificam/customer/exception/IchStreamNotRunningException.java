package com.lannotix.wificam.customer.exception;

/**
 * Checked exception of the Wi-Fi camera SDK.
 */
public class IchStreamNotRunningException extends Exception {

	public IchStreamNotRunningException() {
		super();
	}

	public IchStreamNotRunningException(String message) {
		super(message);
	}
}
