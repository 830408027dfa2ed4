package com.lannotix.wificam.customer.exception;

/**
 * Checked exception of the Wi-Fi camera SDK.
 */
public class IchSocketException extends Exception {

	public IchSocketException() {
		super();
	}

	public IchSocketException(String message) {
		super(message);
	}
}
